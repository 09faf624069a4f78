package com.im.commons.db.columnhandling.impl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** Stand-in for the host's default String handler: plain JDBC strings, quoted literals. */
public class DefaultStringColumnHandler extends DefaultColumnHandler<String> {

    /** The global setting that makes RAW values travel as hex text. */
    public static final String HEX_TO_RAW_GSK = "ijc.hextoraw";

    /** Read on every call. */
    public static boolean isHexToRawGSK() {
        return Boolean.getBoolean(HEX_TO_RAW_GSK);
    }

    @Override
    public String defaultMapRow(ResultSet rs) throws SQLException {
        return rs.getString(getColumnName());
    }

    @Override
    protected void defaultBindValue(PreparedStatement stmt, int index, String value) throws SQLException {
        stmt.setString(index, value);
    }

    @Override
    protected String defaultWriteValue(String value) {
        return "'" + value.replace("'", "''") + "'";
    }
}
