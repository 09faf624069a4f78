package com.chemaxon.dif.query.spi.inlist;

import com.im.df.api.ddl.DFField;

import java.sql.Types;

/** Stand-in for the host's kinds of in-list values, each with its own temporary table. */
public enum FieldType {
    INTEGER, ROWID, TEXT;

    /** The kind of the field's JDBC type; an other type throws when strict, else gives null. */
    public static FieldType getType(DFField field, boolean strict) {
        switch (field.getJdbcType()) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.NUMERIC:
            case Types.DECIMAL:
                return INTEGER;
            case Types.ROWID:
                return ROWID;
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
                return TEXT;
            default:
                if (strict) {
                    throw new IllegalArgumentException("No in-list type for field " + field.getColumn());
                }
                return null;
        }
    }

    public static String getTableName(FieldType type) {
        return "DIF_INLIST_" + type.name();
    }
}
