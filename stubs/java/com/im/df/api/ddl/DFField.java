package com.im.df.api.ddl;

import java.sql.JDBCType;
import java.sql.Types;

/** Stand-in for the host's field: a column of an entity's table. */
public final class DFField {

    private final DFEntity entity;
    private final String column;

    public DFField(DFEntity entity, String column) {
        this.entity = entity;
        this.column = column;
    }

    public DFEntity getEntity() {
        return entity;
    }

    public String getColumn() {
        return column;
    }

    /** The JDBC type that the column's metadata names, OTHER where JDBC has no such name. */
    public int getJdbcType() {
        String name = entity.getTableInfo().getColumn(column).getNativeType().getColumnType().name();
        try {
            return JDBCType.valueOf(name).getVendorTypeNumber();
        } catch (IllegalArgumentException ex) {
            return Types.OTHER;
        }
    }
}
