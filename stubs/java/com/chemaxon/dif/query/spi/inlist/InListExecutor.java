package com.chemaxon.dif.query.spi.inlist;

import com.chemaxon.dif.query.spi.executor.ExecutorContext;
import com.chemaxon.dif.query.spi.executor.QueryExecutor;
import com.google.common.base.Preconditions;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.support.SortDirective;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host's executor of a large in-list through a temporary table. */
public abstract class InListExecutor implements QueryExecutor {

    protected final InListNonSqlQueryDefinition queryDef;
    protected final DFField field;
    protected final DFEntity masterVertex;
    protected final SortDirective sort;

    protected InListExecutor(ExecutorContext context) {
        this.queryDef = (InListNonSqlQueryDefinition) context.getQueryDefinition();
        this.field = queryDef.getField();
        this.masterVertex = context.getMasterEntity();
        this.sort = context.getSort();
    }

    /** In one transaction: creates the table, inserts the values, runs the query, cleans the table. */
    @Override
    public List<Object> execute() throws SQLException {
        FieldType type = FieldType.getType(field, true);
        String tableName = FieldType.getTableName(type);
        try (Connection connection = getConnection()) {
            connection.setAutoCommit(false);
            Preconditions.checkState(createTempTable(connection, type, tableName), "No temporary table %s", tableName);
            insertData(connection, tableName);
            List<Object> ids = new ArrayList<>();
            try (ResultSet rs = executeQuery(connection)) {
                while (rs.next()) {
                    ids.add(rs.getObject(1));
                }
            }
            cleanTempTable(connection, tableName);
            return ids;
        }
    }

    protected abstract Connection getConnection() throws SQLException;

    protected abstract boolean createTempTable(Connection connection, FieldType type, String tableName);

    protected abstract void insertData(Connection connection, String tableName) throws SQLException;

    protected abstract ResultSet executeQuery(Connection connection) throws SQLException;

    protected abstract void cleanTempTable(Connection connection, String tableName) throws SQLException;
}
