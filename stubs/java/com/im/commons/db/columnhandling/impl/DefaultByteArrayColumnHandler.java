package com.im.commons.db.columnhandling.impl;

import com.chemaxon.ijc.data.convertors.DataConvertorUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** Stand-in for the host's default byte[] handler: plain JDBC bytes, hex literals. */
public class DefaultByteArrayColumnHandler extends DefaultColumnHandler<byte[]> {

    @Override
    public byte[] defaultMapRow(ResultSet rs) throws SQLException {
        return rs.getBytes(getColumnName());
    }

    @Override
    protected void defaultBindValue(PreparedStatement stmt, int index, byte[] value) throws SQLException {
        stmt.setBytes(index, value);
    }

    @Override
    protected String defaultWriteValue(byte[] value) {
        return "X'" + DataConvertorUtils.encodeHex(value) + "'";
    }
}
