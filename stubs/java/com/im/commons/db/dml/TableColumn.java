package com.im.commons.db.dml;

import com.im.commons.db.ddl.DBTableInfo;

/** Stand-in for the host's column of a table with its JDBC type. */
public final class TableColumn {

    private final DBTableInfo table;
    private final String column;
    private final int jdbcType;

    public TableColumn(DBTableInfo table, String column, int jdbcType) {
        this.table = table;
        this.column = column;
        this.jdbcType = jdbcType;
    }

    public DBTableInfo getTable() {
        return table;
    }

    public String getColumn() {
        return column;
    }

    public int getJdbcType() {
        return jdbcType;
    }
}
