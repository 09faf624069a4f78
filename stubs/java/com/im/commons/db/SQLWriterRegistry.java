package com.im.commons.db;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Stand-in for the host's registry of the common SQL literal writers. */
public final class SQLWriterRegistry {

    /** Writes a quoted literal, quotes doubled. */
    public static final SQLWriter.SQLValueWriter DEFAULT_STRING_WRITER =
            value -> "'" + String.valueOf(value).replace("'", "''") + "'";

    private SQLWriterRegistry() {
    }

    /** Puts the value into the message format as {0}. */
    public static class SQLMessageFormatWriter implements SQLWriter.SQLValueWriter {

        private final String messageFormat;

        public SQLMessageFormatWriter(String messageFormat) {
            this.messageFormat = messageFormat;
        }

        @Override
        public String writeValueToSQL(Object value) {
            return MessageFormat.format(messageFormat, String.valueOf(value));
        }
    }

    /** Formats a date with the pattern (English month names) into the message format. */
    public static final class SQLDateWriter extends SQLMessageFormatWriter {

        private final String datePattern;

        public SQLDateWriter(String messageFormat, String datePattern) {
            super(messageFormat);
            this.datePattern = datePattern;
        }

        @Override
        public String writeValueToSQL(Object value) {
            return super.writeValueToSQL(new SimpleDateFormat(datePattern, Locale.ENGLISH).format(value));
        }
    }
}
