/*
 * Runs large in-list queries on Oracle by loading the list values into a global temporary table
 * instead of writing them into the SQL text. The overridden hooks get a connection from the
 * field's schema data source, create the table if it is missing, batch-insert the query values,
 * build and run the select through an Oracle in-list statement wrapper, and commit to empty the
 * table. The table is declared ON COMMIT DELETE ROWS, so the inserted rows last only until the
 * transaction commits, and the select must read them before that. The static connection and
 * table-creation helpers are also called by the SQL translator when it probes whether this path
 * can be used. The nested provider returns this executor only for in-list definitions whose schema
 * is Oracle.
 */
package com.im.df.core.oracle.query.inlist;

import com.chemaxon.dif.db.api.schema.DBSchemaImpl;
import com.chemaxon.dif.query.api.QueryDefinition;
import com.chemaxon.dif.query.api.SQLSelectStatements;
import com.chemaxon.dif.query.api.SelectBuilder;
import com.chemaxon.dif.query.appender.AppenderFactoryRegistry;
import com.chemaxon.dif.query.builders.SelectBuilders;
import com.chemaxon.dif.query.spi.SQLSelectStatement;
import com.chemaxon.dif.query.spi.executor.ExecutorContext;
import com.chemaxon.dif.query.spi.executor.QueryExecutor;
import com.chemaxon.dif.query.spi.executor.QueryExecutorProvider;
import com.chemaxon.dif.query.spi.inlist.FieldType;
import com.chemaxon.dif.query.spi.inlist.InListExecutor;
import com.chemaxon.dif.query.spi.inlist.InListNonSqlQueryDefinition;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.im.commons.db.DBType;
import com.im.commons.db.ddl.DBDatabaseInfo;
import com.im.df.api.dml.DFTermExpression;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

final class OracleInListExecutor extends InListExecutor {

    private static final Logger LOG = Logger.getLogger(OracleInListExecutor.class.getName());
    /**
     * Field initializers run after super(context) returns, so the inherited field is already set
     * here. The cast expects a DBSchemaImpl, and the provider checks for one before it constructs
     * this executor.
     */
    private final DBSchemaImpl dbSchema = (DBSchemaImpl) field.getEntity().getSchema();

    public OracleInListExecutor(ExecutorContext context) {
        super(context);
    }

    @Override
    protected Connection getConnection() throws SQLException {
        return getConnectionImpl(dbSchema);
    }

    /**
     * Static so the translator can open a connection without an executor; the caller owns the
     * connection and must close it.
     */
    static Connection getConnectionImpl(DBSchemaImpl dbSchema) throws SQLException {
        return dbSchema.getDatabasePlatform().getDataSource().getConnection();
    }

    @Override
    protected boolean createTempTable(Connection connection, FieldType type, String tableName) {
        return createTempTableImpl(connection, type, tableName);
    }

    /**
     * Returns true if the table already exists or was just created, and false after logging any
     * lookup or creation error. The lookup matches the name case-insensitively against every table
     * visible in ALL_TABLES, not only the current schema's.
     */
    static boolean createTempTableImpl(Connection connection, FieldType type, String tableName) {
        boolean tableExists = false;
        final String sql = "SELECT COUNT(*) FROM ALL_TABLES WHERE UPPER(TABLE_NAME) = UPPER(?)";

        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, tableName);
            try (ResultSet rs = statement.executeQuery()) {
                if (rs.next()) {
                    int count = rs.getInt(1);
                    // Only a count of exactly 1 counts as existing. If two visible schemas each
                    // hold the name, the count is 2 and creation is still tried; that either
                    // succeeds in the current schema or fails with ORA-00955, which is treated as
                    // success.
                    tableExists = (count == 1);
                }
            }
        } catch (SQLException ex) {
            LOG.log(Level.SEVERE, "Error during temporary table lookup", ex);
            return false;
        }

        if (!tableExists) {
            try {
                String columnType = getColumnType(type);
                // DDL cannot take bind parameters, so the name is concatenated into the statement.
                // A global temporary table keeps each session's rows private, and ON COMMIT DELETE
                // ROWS clears them at every commit.
                String createTempTable =
                    "CREATE GLOBAL TEMPORARY TABLE " + tableName + "(ID " + columnType + ") ON COMMIT DELETE ROWS";                

                try ( Statement statement = connection.createStatement()) {
                    statement.execute(createTempTable);
                }
            } catch (SQLException ex) {
                // ORA-00955 means the name is already taken, for example when another session
                // created the table between the lookup and this statement, so the table is usable.
                if (ex.getMessage().contains("ORA-00955")) {
                    return true; // name already used, i.e. the temporary table already exists
                }
                LOG.log(Level.SEVERE, "Temporary table " + tableName + " could not be created", ex);
                return false;
            }
        }
        return true;
    }

    /**
     * Maps each field type to the column type of the temporary table; TEXT values are limited to
     * 4000 characters by VARCHAR2(4000).
     */
    private static String getColumnType(FieldType type) {
        switch (type) {
            case INTEGER:
                return "INTEGER";
            case ROWID:
                return "ROWID";
            case TEXT:
                return "VARCHAR2(4000)";
            default:
                throw new IllegalArgumentException("Not supported field type " + type);
        }
    }

    @Override
    protected void insertData(Connection connection, String tableName) throws SQLException {
        // Lists.partition splits the values into consecutive chunks of at most 100000, and each
        // chunk is sent as one batch: 250000 values give batches of 100000, 100000 and 50000. An
        // empty list gives no chunks and inserts nothing. The JDBC batch is reset after each
        // executeBatch, so chunks never accumulate.
        final int batchSize = 100000;
        final String insertSQL = "INSERT INTO " + tableName + "(ID) VALUES (?)";
        final List<Object> values = queryDef.getValues();

        try ( PreparedStatement ps = connection.prepareStatement(insertSQL)) {
            for (List<Object> subList : Lists.partition(values, batchSize)) {
                for (Object value : subList) {
                    ps.setObject(1, value);
                    ps.addBatch();
                }
                ps.executeBatch();
            }
        }
    }

    @Override
    protected ResultSet executeQuery(Connection connection) throws SQLException {        
        // The builder selects the id field of the field's entity from masterVertex. It writes
        // through the Oracle wrapper, and the SQL text is then read from the underlying statement
        // that the wrapper was given.
        final DBDatabaseInfo dbInfo = dbSchema.getDBInfo();
        final AppenderFactoryRegistry appenderFactory = AppenderFactoryRegistry.create(dbInfo);
        final SelectBuilder selectBuilder = SelectBuilders.create(masterVertex, field.getEntity().getIdField(), appenderFactory, ImmutableMap.of());
        final SQLSelectStatement select = SQLSelectStatements.create(dbInfo);
        select.forbidDistinct(true);
        final SQLSelectStatement wrapped = new OracleInListSelectStatement(select, appenderFactory, field);
        selectBuilder.build(wrapped, DFTermExpression.ALL_DATA, sort);
        
        final String sql = select.build();
        // The Statement is not closed here because closing it would also close the ResultSet that
        // is returned.
        final Statement statement = connection.createStatement();

        return statement.executeQuery(sql);
    }

    @Override
    protected void cleanTempTable(Connection connection, String tableName) throws SQLException {
        // The commit fires ON COMMIT DELETE ROWS, which empties this session's temporary table.
        // With auto-commit on, each statement has already committed, so there is nothing left to
        // clear.
        if (!connection.getAutoCommit()) {
            connection.commit();
        }        
    }

    public static final class ExecutorProvider implements QueryExecutorProvider {

        @Override
        public QueryExecutor getExecutor(ExecutorContext ctx) {
            final QueryDefinition query = ctx.getQueryDefinition();
            if (query instanceof InListNonSqlQueryDefinition) {
                InListNonSqlQueryDefinition inListQuery = (InListNonSqlQueryDefinition) query;
                final DBSchemaImpl dbSchema = (DBSchemaImpl) inListQuery.getField().getEntity().getSchema();
                if (DBType.ORACLE.equals(dbSchema.getDatabaseType())) {
                    return new OracleInListExecutor(ctx);
                }
            }
            return null;
        }
    }
}
