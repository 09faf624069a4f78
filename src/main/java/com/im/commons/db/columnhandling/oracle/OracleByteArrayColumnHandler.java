/*
 * Maps Oracle RAW, VARBINARY, CLOB and BLOB columns to and from Java byte arrays, and defers every
 * other column to the default byte-array handler. Each override first asks ColumnTypes.canBeRAW
 * about the column's SQL type. Reading, placeholder, binding and literal writing must agree on one
 * text form. In hex mode (isHexToRawGSK() true) that form is hex text passed through hextoraw.
 * Otherwise the bytes are decoded as text and passed through utl_raw.cast_to_raw.
 */
package com.im.commons.db.columnhandling.oracle;

import com.chemaxon.ijc.data.convertors.DataConvertorUtils;
import com.im.commons.db.columnhandling.impl.DefaultByteArrayColumnHandler;
import com.im.commons.db.columnhandling.impl.DefaultStringColumnHandler;
import com.im.commons.db.ddl.DBDatabaseInfo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public final class OracleByteArrayColumnHandler extends DefaultByteArrayColumnHandler {

    @Override
    public byte[] defaultMapRow(ResultSet rs) throws SQLException {
        // Raw columns never reach the CLOB branch or the superclass read.
        if (ColumnTypes.canBeRAW(getSqlType())) {
            if (DefaultStringColumnHandler.isHexToRawGSK()) {
                byte[] raw = rs.getBytes(getColumnName());
                // In hex mode the raw bytes come back as the bytes of their hex text, the same
                // form defaultWriteValue and the hextoraw placeholder expect back. A null hex
                // result maps to a null column value.
                String hex = DataConvertorUtils.encodeHex(raw);
                return hex == null ? null : hex.getBytes();
            } else {
                return rs.getBytes(getColumnName());
            }
        }

        // For CLOB columns a non-null value in the companion varchar column wins. Only when that
        // is null or absent does the default read run.
        if (Types.CLOB == getJdbcType()) {
            String result = OracleStringColumnHandler.getClobFromVarchar(rs, getColumnName());
            if (result != null) {
                return result.getBytes();
            }
            return super.defaultMapRow(rs);
        }

        return super.defaultMapRow(rs);
    }

    @Override
    protected String defaultCreatePlaceHolder() {
        if (ColumnTypes.canBeRAW(getSqlType())) {
            if (DefaultStringColumnHandler.isHexToRawGSK()) {
                // The bound value is text, so Oracle converts it to RAW inside the statement; see
                // defaultBindValue.
                return "hextoraw(?)";
            } else {
                return "utl_raw.cast_to_raw(?)";
            }
        } else {
            return super.defaultCreatePlaceHolder();
        }
    }

    @Override
    protected void defaultBindValue(PreparedStatement stmt, int index, byte[] value) throws SQLException {
        if (ColumnTypes.canBeRAW(getSqlType())) {
            // Raw columns are bound as a string decoded with the platform charset, which the
            // placeholder function then converts.
            stmt.setString(index, new String(value));
        } else {
            super.defaultBindValue(stmt, index, value);
        }
    }

    @Override
    protected String defaultWriteValue(byte[] value) {
        if (ColumnTypes.canBeRAW(getSqlType())) {
            if (DefaultStringColumnHandler.isHexToRawGSK()) {
                // In hex mode the bytes are already hex text, as when bound.
                String s = new String(value);
                // Single quotes are doubled so the value stays one SQL string literal, e.g. ab'c
                // becomes hextoraw('ab''c').
                return "hextoraw('" + s.replaceAll("'", "''") + "')";
            } else {
                String s = new String(value);
                return "utl_raw.cast_to_raw('" + s.replaceAll("'", "''") + "')";
            }
        } else if (DBDatabaseInfo.ColumnSQLType.BLOB == getSqlType()) {
            String s = new String(value);
            return "utl_raw.cast_to_raw('" + s.replaceAll("'", "''") + "')";
        } else {
            return super.defaultWriteValue(value);
        }
    }

}
