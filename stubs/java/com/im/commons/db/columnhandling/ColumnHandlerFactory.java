package com.im.commons.db.columnhandling;

import com.im.commons.db.ddl.DBDatabaseInfo.ColumnSQLType;

/** Stand-in for the host's column handler factory, found through its service registrations. */
public interface ColumnHandlerFactory {

    <T> ColumnHandler<T> getColumnHandler(Context<T> context);

    /** The Java type asked for and the column it is read from. */
    final class Context<T> {

        private final Class<T> type;
        private final String columnName;
        private final ColumnSQLType sqlType;
        private final int jdbcType;

        public Context(Class<T> type, String columnName, ColumnSQLType sqlType, int jdbcType) {
            this.type = type;
            this.columnName = columnName;
            this.sqlType = sqlType;
            this.jdbcType = jdbcType;
        }

        public Class<T> getType() {
            return type;
        }

        public String getColumnName() {
            return columnName;
        }

        public ColumnSQLType getSqlType() {
            return sqlType;
        }

        public int getJdbcType() {
            return jdbcType;
        }
    }
}
