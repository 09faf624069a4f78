package com.im.commons.db.ddl;

/** Stand-in for the host's database info interface. */
public interface DBDatabaseInfo {

    /** The JDBC type names that nativeType can yield, plus RAW and ROWID. */
    enum ColumnSQLType {
        BIT, TINYINT, SMALLINT, INTEGER, BIGINT, FLOAT, REAL, DOUBLE, NUMERIC, DECIMAL,
        CHAR, VARCHAR, LONGVARCHAR, NCHAR, NVARCHAR, LONGNVARCHAR, DATE, TIME, TIMESTAMP,
        TIME_WITH_TIMEZONE, TIMESTAMP_WITH_TIMEZONE, BINARY, VARBINARY, LONGVARBINARY, NULL, OTHER,
        JAVA_OBJECT, DISTINCT, STRUCT, ARRAY, BLOB, CLOB, NCLOB, REF, REF_CURSOR, DATALINK, BOOLEAN,
        SQLXML, RAW, ROWID
    }

    enum DatabaseOperation {
        AUTOINCREMENT, BOOLEAN_COLUMN_TYPE, SELECT_DISTINCT_WITH_ORDER_BY_WHEN_COLUMN_NOT_AMONG_SELECT_COLS,
        LOB_PREFETCH
    }

    /** A column's type as the database names it. */
    final class NativeType {

        private final ColumnSQLType columnType;
        private final String typeName;
        private final int size;
        private final int scale;

        public NativeType(ColumnSQLType columnType, String typeName, int size, int scale) {
            this.columnType = columnType;
            this.typeName = typeName;
            this.size = size;
            this.scale = scale;
        }

        public ColumnSQLType getColumnType() {
            return columnType;
        }

        public String getTypeName() {
            return typeName;
        }

        public int getSize() {
            return size;
        }

        public int getScale() {
            return scale;
        }
    }

    NativeType nativeType(int jdbcType, String jdbcTypeName, int size, int decimalDigits);

    String fixNativeType(String typeName);

    String prepareDefaultFromDatabaseMetadata(String value, ColumnSQLType sqlType);

    String convertAndWriteVariable(String className, ColumnSQLType type, String text);
}
