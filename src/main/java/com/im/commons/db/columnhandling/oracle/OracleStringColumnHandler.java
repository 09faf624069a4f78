/*
 * Handles Oracle string columns. Raw columns are bound as text through hextoraw or
 * utl_raw.cast_to_raw, depending on isHexToRawGSK(). CLOB reads prefer a companion varchar column
 * that directly follows the CLOB column in the result set. The byte-array handler reuses that
 * companion lookup. Column positions are resolved through a static cache of names and labels per
 * result set that all threads share, so lookups hold its lock.
 */
package com.im.commons.db.columnhandling.oracle;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.im.commons.db.columnhandling.impl.DefaultStringColumnHandler;
import com.im.commons.db.ddl.DBDatabaseInfo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

public final class OracleStringColumnHandler extends DefaultStringColumnHandler {

    @Override
    public String defaultMapRow(ResultSet rs) throws SQLException {
        // Only raw columns in hex mode are read as a plain string here. Raw columns outside hex
        // mode fall through to the default read.
        if (ColumnTypes.canBeRAW(getSqlType()) && isHexToRawGSK()) {
            return rs.getString(getColumnName());
        }
        if (Types.CLOB == getJdbcType()) {
            String result = getClobFromVarchar(rs, getColumnName());
            if (result != null) {
                return result;
            }
            return super.defaultMapRow(rs);
        }
        return super.defaultMapRow(rs);
    }

    @Override
    protected void defaultBindValue(PreparedStatement stmt, int idx, String value) throws SQLException {
        if (ColumnTypes.canBeRAW(getSqlType())) {
            // Raw columns get the string as is, because the placeholder function does the
            // conversion on the database side.
            stmt.setString(idx, value);
        } else {
            super.defaultBindValue(stmt, idx, value);
        }
    }

    @Override
    protected String defaultCreatePlaceHolder() {
        if (ColumnTypes.canBeRAW(getSqlType())) {
            if (isHexToRawGSK()) {
                return "hextoraw(?)";
            } else {
                return "utl_raw.cast_to_raw(?)";
            }
        } else {
            return super.defaultCreatePlaceHolder();
        }
    }

    @Override
    protected String defaultWriteValue(String value) {
        if (ColumnTypes.canBeRAW(getSqlType())) {
            // Converted by the same function as the placeholder for the hex mode.
            return (isHexToRawGSK() ? "hextoraw('" : "utl_raw.cast_to_raw('") + value.replaceAll("'", "''") + "')";
        } else if (DBDatabaseInfo.ColumnSQLType.BLOB == getSqlType()) {
            // Doubling single quotes keeps the value a single literal, e.g. it's becomes 'it''s'.
            return "utl_raw.cast_to_raw('" + value.replaceAll("'", "''") + "')";
        } else {
            return super.defaultWriteValue(value);
        }
    }

    /**
     * Matches a name that ends in an underscore followed by at least four hex digits, e.g.
     * NOTES_1A2B, which marks the column after a CLOB as its varchar companion.
     */
    private static final Pattern PATTERN = Pattern.compile("^(.)+_[0-9a-fA-F]{4,}$");

    // Caches column indices per result set
    private static final Map<ResultSet, Map<String, Integer>> COLUMN_IDX_CACHE = new WeakHashMap<>();

    // Reads the varchar companion column that directly follows the CLOB column, if present
    static String getClobFromVarchar(ResultSet rs, String columnName) throws SQLException {
        // An index of 0 means not found, and the range check rejects it. The upper bound ensures a
        // following column exists: with 5 columns, only indices 1 to 4 qualify.
        int columnIdx = findColumnByName(rs, columnName);
        if (columnIdx > 0 && columnIdx < rs.getMetaData().getColumnCount()
                && (PATTERN.matcher(rs.getMetaData().getColumnName(columnIdx + 1)).matches())) {
            String varcharVariant = rs.getString(columnIdx + 1);
            if (varcharVariant != null) {
                return varcharVariant;
            }
        }
        return null;
    }

    private static int findColumnByName(ResultSet rs, String name) throws SQLException {
        // The whole lookup runs under the cache lock, because the map is static and not
        // thread-safe.
        synchronized (COLUMN_IDX_CACHE) {
            Map<String, Integer> indices = COLUMN_IDX_CACHE.get(rs);
            if (indices == null) {
                indices = Maps.newHashMap();
                // JDBC columns are 1-based. Names and labels share one map, so a label overwrites
                // an equal name, and a later column overwrites an earlier one with the same key.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    String columnName = rs.getMetaData().getColumnName(i);
                    if (!Strings.isNullOrEmpty(columnName)) {
                        indices.put(columnName, i);
                    }
                    String columnLabel = rs.getMetaData().getColumnLabel(i);
                    if (!Strings.isNullOrEmpty(columnLabel)) {
                        indices.put(columnLabel, i);
                    }
                }
                COLUMN_IDX_CACHE.put(rs, indices);
            }

            Integer index = indices.get(name);
            return index == null ? 0 : index.intValue();
        }
    }

}
