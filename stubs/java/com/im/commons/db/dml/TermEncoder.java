package com.im.commons.db.dml;

/** Stand-in for the host's literal encoder: numbers as they are, anything else quoted. */
public class TermEncoder {

    public String encodeLiteral(Object value, int jdbcType) {
        if (value instanceof Number) {
            return value.toString();
        }
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }
}
