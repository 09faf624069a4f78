package com.im.commons.db;

import com.google.common.base.Preconditions;
import com.im.commons.db.datasource.BaseDataSource;
import com.im.commons.db.ddl.DBColInfo;
import com.im.commons.db.ddl.DBConstraintInfo;
import com.im.commons.db.ddl.DBDatabaseInfo;
import com.im.commons.db.ddl.DBSequenceInfo;
import com.im.commons.db.impl.DBConstraintInfoReader;
import com.im.commons.db.util.SchemaQualifiedName;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.sql.DataSource;

import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Stand-in for the host's base platform: it keeps the data source and a JdbcTemplate on it, and
 * builds the database info on first use.
 */
public abstract class AbstractDatabasePlatform implements DatabasePlatform {

    private final BaseDataSource dataSource;
    private final JdbcTemplate jdbcTemplate;
    private DBDatabaseInfo dbInfo;

    protected AbstractDatabasePlatform(BaseDataSource dataSource) {
        this.dataSource = dataSource;
        this.jdbcTemplate = new JdbcTemplate(dataSource);
    }

    @Override
    public DataSource getDataSource() {
        return dataSource;
    }

    protected JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    public String getDefaultSchemaName() {
        return dataSource.getSchema();
    }

    @Override
    public synchronized DBDatabaseInfo getDBInfo() {
        if (dbInfo == null) {
            preInitValidate();
            String quote = jdbcTemplate.execute(
                    (ConnectionCallback<String>) con -> con.getMetaData().getIdentifierQuoteString());
            dbInfo = createDatabaseInfo(quote);
        }
        return dbInfo;
    }

    /** Refuses a data source without url. */
    protected void preInitValidate() {
        Preconditions.checkState(dataSource.getUrl() != null, "Database url not specified");
    }

    protected abstract DBDatabaseInfo createDatabaseInfo(String dbIdentifierQuoteString);

    /** The primary key's columns in key order. */
    protected String[] findPrimaryKeyColumnNames(DatabaseMetaData meta, String schema, String table, boolean useCache)
            throws SQLException {
        TreeMap<Short, String> columns = new TreeMap<>();
        try (ResultSet rs = meta.getPrimaryKeys(null, schema, table)) {
            while (rs.next()) {
                columns.put(rs.getShort("KEY_SEQ"), rs.getString("COLUMN_NAME"));
            }
        }
        return columns.values().toArray(new String[0]);
    }

    /** Adds SCHEMA.TABLE of each row. */
    protected void readPropertyTablesWithSchema(Set<String> tables, ResultSet rs) throws SQLException {
        while (rs.next()) {
            tables.add(SchemaQualifiedName.schemaPlusTable(rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME")).toString());
        }
    }

    protected List<DBConstraintInfo> buildConstraintInfosImpl(String dbSchemaName, String tableName,
            List<DBColInfo> collsInTable, boolean useCache) {
        Map<String, List<DBConstraintInfo>> all = new DBConstraintInfoReader(jdbcTemplate, getDBInfo())
                .build(dbSchemaName, tableName, EnumSet.allOf(DBConstraintInfo.Type.class), useCache);
        return all.getOrDefault(tableName, new ArrayList<>());
    }

    protected abstract void readPropertyTables(Set<String> tables, ResultSet rs) throws SQLException;

    protected abstract Map<String, String> readDatabaseViewDefinitions(String catalog, String dbSchemaName,
            String viewName) throws SQLException;

    protected abstract Map<String, List<DBColInfo>> doBuildColumnInfosImpl(String dbSchemaName, String tableName,
            String columnName);

    protected abstract String buildWhereClauseForTables(Collection<String> tableNames);

    public abstract List<DBConstraintInfo> buildConstraintInfosForTable(String dbSchemaName, String tableName,
            List<DBColInfo> collsInTable, boolean useCache);

    public abstract List<DBSequenceInfo> buildSequenceInfo(String schema);

    public abstract DBSequenceInfo buildSequenceInfo(String schema, String seqName);

    public abstract String sqlAddColumn(String schemaPlusTable, String colName, String colClass, String nativeType,
            String columnDefinition, String defaultValue, boolean isNotNull);

    public abstract String sqlAlterColumnDefault(SchemaQualifiedName schemaPlusTable, String columnName, Class colClass,
            String nativeType, String columnDefinition, String defaultValue, boolean required);

    public abstract String sqlAlterColumnDefault(String schemaPlusTable, String columnName, String nativeType,
            String columnDefinition, String defaultValue, boolean required);

    public abstract String sqlAlterColumnRequired(String schemaPlusTable, String columnName, String nativeType,
            String columnDefinition, String defaultValue, boolean required);

    public abstract String[] sqlUpdateIJCViewsTable();

    public abstract String[] sqlCreateIJCInvocationLogTable();

    public abstract String[] sqlCreateIJCChangesLogTable();

    public abstract String sqlNow();

    public abstract String sqlRebuildIndex(String schemaPlusTable, String indexName);

    public abstract String sqlDataColumn();
}
