package com.im.commons.db.columnhandling.impl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/** Stand-in for the host's default Date handler: plain JDBC timestamps, timestamp literals. */
public class DefaultDateColumnHandler extends DefaultColumnHandler<Date> {

    @Override
    public Date defaultMapRow(ResultSet rs) throws SQLException {
        Timestamp timestamp = rs.getTimestamp(getColumnName());
        return timestamp == null ? null : new Date(timestamp.getTime());
    }

    @Override
    protected void defaultBindValue(PreparedStatement stmt, int index, Date value) throws SQLException {
        stmt.setTimestamp(index, value == null ? null : new Timestamp(value.getTime()));
    }

    @Override
    protected String defaultWriteValue(Date value) {
        return "TIMESTAMP '" + new Timestamp(value.getTime()) + "'";
    }
}
