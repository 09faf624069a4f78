package com.im.commons.db.ddl;

import com.im.commons.db.util.SchemaQualifiedName;

import java.util.List;

/** Stand-in for the host's table info: its name and column infos. */
public final class DBTableInfo {

    private final SchemaQualifiedName name;
    private final List<DBColInfo> columns;

    public DBTableInfo(SchemaQualifiedName name, List<DBColInfo> columns) {
        this.name = name;
        this.columns = columns;
    }

    public SchemaQualifiedName getName() {
        return name;
    }

    /** The column of this name, in any case, or null. */
    public DBColInfo getColumn(String columnName) {
        for (DBColInfo column : columns) {
            if (column.getColumnName().equalsIgnoreCase(columnName)) {
                return column;
            }
        }
        return null;
    }
}
