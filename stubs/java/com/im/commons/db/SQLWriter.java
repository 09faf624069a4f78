package com.im.commons.db;

/** Stand-in for the host's SQL literal writers. */
public interface SQLWriter {

    interface SQLValueWriter extends SQLWriter {
        String writeValueToSQL(Object value);
    }

    interface SQLPlaceholderWriter extends SQLWriter {
        String writePlaceholderToSQL();
    }
}
