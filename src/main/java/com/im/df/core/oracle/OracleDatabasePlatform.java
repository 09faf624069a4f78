/*
 * Supplies the Oracle-specific behaviour of the database platform: probing the server for
 * chemistry cartridges, reading view, column, sequence and primary-key metadata from Oracle
 * dictionary views, and generating Oracle DDL and SQL fragments. createDatabaseInfo runs once per
 * platform and chains the cartridge probes into an OracleDBInfo, which later calls use through
 * getDBInfo() to build native types and format defaults. Column reading streams one ordered
 * dictionary query through an extractor that groups rows by table and then appends a ROWID pseudo
 * column to each table. View reading is two-pass: short definitions come from a first query, and a
 * second query is run only when the first skipped long ones.
 */
package com.im.df.core.oracle;

import com.chemaxon.api.ijc.db.DbHandle;
import com.chemaxon.api.ijc.db.SqlTemplates;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.im.commons.db.AbstractDatabasePlatform;
import com.im.commons.db.datasource.BaseDataSource;
import com.im.commons.db.ddl.DBColInfo;
import com.im.commons.db.ddl.DBConstraintInfo;
import com.im.commons.db.ddl.DBDatabaseInfo;
import com.im.commons.db.ddl.DBSequenceInfo;
import com.im.commons.db.impl.DBConstraintInfoReader;
import com.im.commons.db.util.DBUtils;
import com.im.commons.db.util.SchemaQualifiedName;
import com.im.commons.util.CaseInsensitiveMap;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.jdbc.OracleStatement;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

/**
 * Oracle database platform.
 */
public final class OracleDatabasePlatform extends AbstractDatabasePlatform {

    private static final Logger LOG = Logger.getLogger(OracleDatabasePlatform.class.getName());
    /**
     * Maps Oracle type names plus precision and scale to java.sql.Types codes; built in the
     * constructor from the inherited template and used only through findJdbcType.
     */
    private final JdbcTypeSupport jdbcTypeSupport;

    public OracleDatabasePlatform(BaseDataSource dds) {
        super(dds);

        // Created after super(dds) because the base constructor provides the JdbcTemplate this
        // helper queries with.
        this.jdbcTypeSupport = new JdbcTypeSupport(getJdbcTemplate());
    }

    /**
     * Probes in a fixed order: cartridge owner, then password and environment only when an owner
     * was found, then JCC installation, then JCC running only when installed. The cartridge server
     * version read back from the resulting info decides whether every new pooled connection must
     * be prepared for the cartridge.
     */
    @Override
    protected DBDatabaseInfo createDatabaseInfo(String dbIdentifierQuoteString) {
        String cartOwner = getCartridgeOwner();
        String cartridgeEnvironment = null;
        if (cartOwner != null) {
            // The password is sent before the environment query, so the environment is read in a
            // session where the cartridge already has the credentials.
            specifyCartridgePassword();
            cartridgeEnvironment = getCartridgeEnvironment();
        }
        boolean jccInstalled = isJccInstalled();

        boolean jccRunning = false;
        if (jccInstalled) {
            jccRunning = isJccRunning();
        }
        OracleDBInfo info = new OracleDBInfo(dbIdentifierQuoteString, cartOwner, cartridgeEnvironment, jccInstalled, jccRunning);
        String jchemCartridgeVersion = info.getJChemCartServerJChemVersion();
        // A negative comparison means the cartridge is older than the version literal, so new
        // connections get the cartridge init step; equal or newer versions skip it.
        if (DBUtils.compareTwoStringVersions(jchemCartridgeVersion, "5.5.0") < 0) {
            ((BaseDataSource) getDataSource()).setPrepareConnectionForCartridge(true);
            LOG.log(Level.FINE, "JChem Cartridge {0}, using init for new connections", jchemCartridgeVersion);
        } else {
            ((BaseDataSource) getDataSource()).setPrepareConnectionForCartridge(false);
            LOG.log(Level.FINE, "JChem Cartridge {0}, no init for new connections", jchemCartridgeVersion);
        }
        return info;
    }
    /**
     * Each probe calls a cartridge package function; when the package or schema is absent the
     * query fails, and the callers turn that failure into "not present".
     */
    private static final String SQL_CART_OWNER = "select jchem_core_pkg.get_cartowner_schema() from dual";
    private static final String SQL_CART_ENVIRONMENT = "select jchem_core_pkg.getenvironment() from dual";
    private static final String SQL_JCC_INSTALLED = "SELECT NAME FROM TABLE(CHORAL_OWNER.TYPE_ID_MAP_PACKAGE.GET_TABLE)";
    /**
     * A tiny substructure search that returns 1 when the JCC search engine answers correctly.
     */
    private static final String SQL_JCC_RUNNING = "SELECT CHORAL_OWNER.sample_search('CC', 'C', 'SUBSTRUCTURE') FROM DUAL";

    /**
     * Returns the owning schema, or null when the query throws, which createDatabaseInfo reads as
     * "no cartridge".
     */
    private String getCartridgeOwner() {
        try {
            String result = getJdbcTemplate().queryForObject(SQL_CART_OWNER, String.class);
            LOG.log(Level.INFO, "Found JChem Oracle Cartridge owned by {0}", result);
            return result;
        } catch (DataAccessException dae) {
            LOG.log(Level.INFO, "JChem Oracle Cartridge not found. {0}.", dae.getMessage());
            LOG.log(Level.FINE, null, dae);
            return null;
        }
    }

    private String getCartridgeEnvironment() {
        try {
            String result = getJdbcTemplate().queryForObject(SQL_CART_ENVIRONMENT, String.class);
            LOG.log(Level.INFO, "Cartridge environment:\n{0}", result);
            return result;
        } catch (DataAccessException dae) {
            LOG.log(Level.INFO, "Failed to get JChem version info from cartridge server. {0}", dae.getMessage());
            LOG.log(Level.FINE, null, dae);
        }
        return null;
    }

    /**
     * Installed means the type map query succeeded and returned at least one molecule type; an
     * empty list and a query error both yield false.
     */
    private boolean isJccInstalled() {
        try {
            List<String> molTypes = getJdbcTemplate().queryForList(SQL_JCC_INSTALLED, String.class);
            if (!molTypes.isEmpty()) {
                LOG.log(Level.INFO, "Found Choral JCC cartridge installed. Molecule types found: {0}",
                        molTypes.toString());
                return true;
            } else {
                LOG.log(Level.INFO, "Choral JCC cartridge not found. No molecule types.");
                return false;
            }
        } catch (DataAccessException ex) {
            LOG.log(Level.INFO, "Choral JCC cartridge not found. {0}.", ex.getMessage());
            LOG.log(Level.FINE, null, ex);
            return false;
        }
    }

    private boolean isJccRunning() {
        try {
            final int substruct = getJdbcTemplate().query(SQL_JCC_RUNNING, new ResultSetExtractor<Integer>() {
                @Override
                public Integer extractData(ResultSet rs) throws SQLException, DataAccessException {
                    // Reads the first column of the first row; an empty result counts as 0, which
                    // is treated as not running.
                    return (rs.next()) ? rs.getInt(1) : 0; // 0 or 1
                }
            });
            if (substruct == 1) {
                LOG.log(Level.INFO, "Choral JCC Cartridge appears to be running");
                return true;
            } else {
                LOG.log(Level.INFO, "Choral JCC Cartridge sample search failed: {0}. JCC not running?", substruct);
                return false;
            }
        } catch (Exception ex) {
            LOG.log(Level.INFO, "Choral JCC Cartridge sample search failed. JCC not running?", ex);
            return false;
        }
    }

    private void specifyCartridgePassword() {
        try {
            BaseDataSource dds = (BaseDataSource) getDataSource();
            String password = dds.getPassword();
            // quotes doubled so the password stays a single SQL string literal
            String escapedPassword = password == null ? null : password.replace("'", "''");
            // Produces e.g. call jchem_core_pkg.use_password('pa''ss') for the password pa'ss;
            // failures are logged and otherwise ignored.
            String sql = "call jchem_core_pkg.use_password('" + escapedPassword + "')";
            getJdbcTemplate().execute(sql);
        } catch (DataAccessException dae) {
            LOG.warning("Failed to set password for cartridge user");
        }
    }

    @Override
    protected void preInitValidate() {
        super.preInitValidate();
        // Schema-qualified metadata queries below need a default schema, so setup stops here when
        // none is configured.
        if (getDefaultSchemaName() == null) {
            throw new IllegalStateException("Database schema name not specified. Make sure your .ijs file contains 'database.schema' property.");
        }
    }

    @Override
    protected Map<String, String> readDatabaseViewDefinitions(String catalog, String dbSchemaName, String viewName) throws SQLException {
        // Loads view name to definition pairs for one schema, or for one view when viewName is
        // given. The first pass skips definitions longer than 4000 characters; if any were
        // skipped, the same SQL wrapped by a filter template is run again to fetch just those, and
        // the results are merged into the first map.
        Preconditions.checkNotNull(dbSchemaName, "dbSchemaName");

        long t = System.currentTimeMillis();

        String sqlTemplateName;
        if (viewName == null) {
            LOG.log(Level.FINE, "Building view infos for {0}.*", dbSchemaName);
            sqlTemplateName = "sql-metadata-all-views";
        } else {
            LOG.log(Level.FINE, "Building view infos for {0}.{1}", new Object[] {dbSchemaName, viewName});
            sqlTemplateName = "sql-metadata-single-view";
        }

        final SqlTemplates sqlt = SqlTemplates.get(DbHandle.forUri(((BaseDataSource) getDataSource()).getUrl()));
        final String sql = sqlt.getSql(sqlTemplateName, null, dbSchemaName, catalog, viewName);
        // getSql yields null for an unknown template name, so the failure surfaces here instead of
        // as a JDBC error.
        Preconditions.checkNotNull(sql, "Invalid SQL template: %s", sqlTemplateName);

        final JdbcTemplate jdbcTemplate = new JdbcTemplate(getDataSource());

        DbViewInfoExtractor shortViewsExtractor = new DbViewInfoExtractor(true);
        final CaseInsensitiveMap<String> viewInfos = jdbcTemplate.query(
                con -> {
                    final PreparedStatement ps = con.prepareStatement(sql);
                    // The driver is told to fetch the definition column as VARCHAR, which only
                    // fits text up to 4000 characters; that is why longer ones are deferred to the
                    // second pass.
                    ps.unwrap(OracleStatement.class).defineColumnType(3, Types.VARCHAR); // in case of Oracle, 3 is column index of LONG col
                    return ps;
                },
                shortViewsExtractor
        );

        // The flag is only meaningful after the first query has consumed its result set.
        if (shortViewsExtractor.largeDbViewInfosExist()) {
            String largeViewsOnlySql = sqlt.getSql("sql-metadata-large-views-filter", null, sql);
            CaseInsensitiveMap<String> largeViewInfos = jdbcTemplate.query(
                    largeViewsOnlySql,
                    new DbViewInfoExtractor(false)
            );

            // The map is case-insensitive, so an entry from the second pass for the same view name
            // replaces any earlier one.
            viewInfos.putAll(largeViewInfos);
        }

        t = System.currentTimeMillis() - t;
        LOG.log(Level.FINE, "Built {0,number,#} database view infos in {1,number,#} msec", new Object[] {viewInfos.size(), t});
        return viewInfos;
    }

    /**
     * Turns view metadata rows into a case-insensitive name to definition map. In short-only mode,
     * rows whose TEXT_LENGTH exceeds 4000 are skipped and recorded through largeDbViewInfosExist;
     * otherwise every row is kept.
     */
    private static final class DbViewInfoExtractor implements ResultSetExtractor<CaseInsensitiveMap<String>> {
        private final boolean shortDbViewInfosOnly;
        /**
         * Set by extractData and never reset, so each instance is meant for a single result set.
         */
        private boolean largeDbViewInfosExist = false;

        public DbViewInfoExtractor(boolean shortDbViewInfosOnly) {
            this.shortDbViewInfosOnly = shortDbViewInfosOnly;
        }

        @Override
        public CaseInsensitiveMap<String> extractData(ResultSet rs) throws SQLException, DataAccessException {
            // Asks the driver to fetch up to 1000 rows per round trip, which matters for schemas
            // with many views.
            rs.setFetchSize(1000);
            CaseInsensitiveMap<String> results = new CaseInsensitiveMap<>();
            while (rs.next()) {
                if (shortDbViewInfosOnly) {
                    int len = rs.getInt("TEXT_LENGTH");
                    // Example: a definition of 4000 characters is kept, one of 4001 is skipped and
                    // sets the flag.
                    if (len> 4000) {
                        // long definitions are skipped here and read by a separate query
                        largeDbViewInfosExist = true;
                        continue;
                    }
                }
                String view = rs.getString("VIEW_NAME");   // Oracle upercases the view name
                String sql = rs.getString("VIEW_DEFINITION");
                results.put(view, sql);
            }

            return results;
        }
        public boolean largeDbViewInfosExist() {
            return largeDbViewInfosExist;
        }
    }

    @Override
    protected Map<String, List<DBColInfo>> doBuildColumnInfosImpl(final String dbSchemaName, final String tableName, final String columnName) {
        // Returns table name to ordered column infos for the schema, optionally narrowed to one
        // table and/or one column by case-insensitive name. Tables with no matching rows do not
        // appear in the map.
        Preconditions.checkNotNull(dbSchemaName, "dbSchemaName");

        long t = System.currentTimeMillis();
        // A one-element array because the anonymous extractor below cannot assign to a captured
        // local, but it can update an array slot.
        final long totalCnt[] = {0L};

        final JdbcTemplate jdbcTemplate = new JdbcTemplate(getDataSource());

        final Map<String, List<DBColInfo>> columnInfos = jdbcTemplate.query(
                con -> {
                    // The left join marks columns that carry an Oracle Text (CONTEXT) index in the
                    // current user's indexes; INDEX_NAME stays null for all others. Ordering by
                    // COLUMN_ID keeps each table's list in declaration order.
                    String sql = "select OWNER, a.TABLE_NAME, a.COLUMN_NAME, DATA_TYPE, DATA_LENGTH, DATA_PRECISION, DATA_SCALE, NULLABLE, DATA_DEFAULT, INDEX_NAME "
                            + "from ALL_TAB_COLUMNS a "
                            + "left join(select i.index_name, ic.column_name, i.table_name "
                            + "from user_indexes i JOIN user_ind_columns ic on i.index_name = ic.index_name "
                            + "where i.ityp_name = 'CONTEXT' and i.ityp_owner = 'CTXSYS') x "
                            + "on x.table_name = a.table_name AND a.column_name = x.column_name "
                            + "WHERE owner = ? " +
                            (Strings.isNullOrEmpty(tableName) ? "" : "AND lower(a.table_name) = lower(?) ") +
                            (Strings.isNullOrEmpty(columnName) ? "" : "AND lower(a.column_name) = lower(?) ") +
                            "order by TABLE_NAME asc, COLUMN_ID asc";
                    PreparedStatement ps = con.prepareStatement(sql);
                    ps.setString(1, dbSchemaName);
                    if (!Strings.isNullOrEmpty(tableName)){
                        ps.setString(2, tableName);
                    }
                    if (!Strings.isNullOrEmpty(columnName)){
                        // Parameter positions follow the optional clauses: with only a column name
                        // given, the column binds to position 2; with both names, the table is 2
                        // and the column is 3.
                        ps.setString(Strings.isNullOrEmpty(tableName) ? 2 : 3, columnName);
                    }
                    // Column 9 of the select list is DATA_DEFAULT; reordering the selected columns
                    // requires changing this index too.
                    ps.unwrap(OracleStatement.class).defineColumnType(9, Types.VARCHAR);    // in case of Oracle, 9 is column index of LONG col
                    ps.setFetchSize(1000);
                    return ps;
                },
                new ResultSetExtractor<Map<String, List<DBColInfo>>>() {

                    // Lists are created on the first row of each table and filled in result order.
                    private final Map<String, List<DBColInfo>> allInfos = new HashMap<>();

                    @Override
                    public Map<String, List<DBColInfo>> extractData(ResultSet rs) throws SQLException {
                        while (rs.next()) {
                            if (LOG.isLoggable(Level.FINE)) {
                                logResultSetRow(Level.FINE, rs);
                            }

                            String tableName = rs.getString("TABLE_NAME");  // Oracle upercases the table name
                            List<DBColInfo> infos = allInfos.get(tableName);
                            if (infos == null) {
                                infos = new ArrayList<>();
                                allInfos.put(tableName, infos);
                            }

                            String sqlType = rs.getString("DATA_TYPE");

                            int size;
                            int scale;
                            // For NUMBER, precision and scale come from their own columns, and
                            // Integer.MIN_VALUE marks "not specified": NUMBER(10,2) gives size 10
                            // and scale 2, while a bare NUMBER has null precision and gives
                            // MIN_VALUE for both.
                            if ("NUMBER".equalsIgnoreCase(sqlType)) {
                                size = readInt(rs, "DATA_PRECISION", Integer.MIN_VALUE);
                                scale = readInt(rs, "DATA_SCALE", Integer.MIN_VALUE);
                            } else if ("FLOAT".equalsIgnoreCase(sqlType)) {
                                size = readInt(rs, "DATA_PRECISION", Integer.MIN_VALUE);
                                scale = Integer.MIN_VALUE;
                            } else {
                                size = rs.getInt("DATA_LENGTH");
                                scale = Integer.MIN_VALUE;
                            }

                            boolean oracleTextIndexPresent = rs.getString("INDEX_NAME") != null;

                            String columnName = rs.getString("COLUMN_NAME"); // Oracle upercases the column name
                            String nullable = rs.getString("NULLABLE"); // Y/N



                            if (LOG.isLoggable(Level.FINEST)) {
                                LOG.log(Level.FINEST, "Column Metadata: {0}, {1}, {2}, {3,number,#}, {4,number,#}, {5}", new Object[]{
                                    tableName,
                                    columnName,
                                    sqlType,
                                    size,
                                    scale,
                                    nullable});
                            }

                            // The JDBC type code is derived from the Oracle type name, size and
                            // scale, and the native type name is normalised by the DB info before
                            // both are combined.
                            DBDatabaseInfo.NativeType nativeType =
                                    getDBInfo().nativeType(findJdbcType(sqlType, size, scale),
                                            getDBInfo().fixNativeType(sqlType),
                                            size,
                                            scale);
                            // The nullable flag passed here is true when Oracle reports NULLABLE =
                            // 'N'; the default text is converted according to the resolved column
                            // type.
                            DBColInfo info = new DBColInfo(
                                    columnName,
                                    nativeType,
                                    "N".equalsIgnoreCase(nullable),
                                    getDBInfo().prepareDefaultFromDatabaseMetadata(rs.getString("DATA_DEFAULT"), nativeType.getColumnType()),
                                    DBColInfo.ImplementationType.STANDARD_COLUMN,
                                    oracleTextIndexPresent);
                            infos.add(info);
                            totalCnt[0]++;
                        }

                        // Runs once, after all rows have been read, so the pseudo column always
                        // ends up last in each table's list.
                        for (Map.Entry<String,List<DBColInfo>> entry : allInfos.entrySet()) {
                            addPseudoColumnInfos(entry.getValue(), null);
                        }

                        return allInfos;
                    }

                    // getObject returns null for an SQL NULL, which is not a Number, so NULL
                    // yields the default instead of the 0 that getInt would give.
                    private int readInt(ResultSet rs, String columnName, int defaultValue) throws SQLException {
                        Object o = rs.getObject(columnName);
                        return (o instanceof Number ? ((Number) o).intValue() : defaultValue);
                    }
                });

        t = System.currentTimeMillis() - t;
        LOG.log(Level.FINE, "Built {0,number,#} column infos in {1,number,#} msec", new Object[] {totalCnt[0], t});
        return columnInfos;
    }

    /**
     * When no pattern is given, or the pattern is ROWID in any case, any real column named ROWID
     * is dropped and a ROWID pseudo column is appended, as VARCHAR of length 18, the length of
     * Oracle's extended rowid text, non-nullable and without default.
     */
    public void addPseudoColumnInfos(List<DBColInfo> cols, String columnPattern) {
        if (columnPattern == null || columnPattern.equalsIgnoreCase(ROWID)) {
            filterRowIdStandardColumn(cols);
            DBDatabaseInfo.NativeType rowidNT = getDBInfo().nativeType(Types.VARCHAR, ROWID, 18, 0);
            DBColInfo rowidCol = new DBColInfo(ROWID, rowidNT, false, null, DBColInfo.ImplementationType.PSEUDO_COLUMN);
            cols.add(rowidCol);
        }
    }

    /**
     * Removes every case-insensitive match, so the list never holds ROWID twice after the pseudo
     * column is added.
     */
    private void filterRowIdStandardColumn(List<DBColInfo> cols) {
        Iterator<DBColInfo> iter = cols.listIterator();
        while (iter.hasNext()) {
            DBColInfo col = iter.next();
            if (col.getColumnName().equalsIgnoreCase(ROWID)) {
                iter.remove();
            }
        }
    }

    private static final String ROWID = "ROWID";

    @Override
    public List<DBSequenceInfo> buildSequenceInfo(String schema) {
        // Dictionary names of unquoted objects are stored uppercase, so the schema is uppercased
        // first and its quotes doubled, e.g. hr becomes 'HR'.
        String sql = "SELECT * FROM ALL_SEQUENCES where SEQUENCE_OWNER ='" + schema.toUpperCase().replace("'", "''") + "'";
        return getJdbcTemplate().query(DBUtils.createPreparedStatementCreator(sql, 1000), new SequenceRowMapper());
    }

    @Override
    public DBSequenceInfo buildSequenceInfo(String schema, String seqName) {
        String sql = "SELECT * FROM ALL_SEQUENCES WHERE SEQUENCE_NAME = '" + seqName.toUpperCase().replace("'", "''") + "' and SEQUENCE_OWNER ='" + schema.toUpperCase().replace("'", "''")+"'";
        // Exactly one matching row is required; both no match and several matches return null.
        List<DBSequenceInfo> seqs = getJdbcTemplate().query(sql, new SequenceRowMapper());
        if (seqs.size() == 1) {
            return seqs.get(0);
        } else {
            return null;
        }
    }

    @Override
    protected void readPropertyTables(Set<String> tables, ResultSet rs) throws SQLException {
        // Oracle property tables are read with their schema taken into account.
        readPropertyTablesWithSchema(tables, rs);
    }

    @Override
    public String sqlAddColumn(String schemaPlusTable,
            String colName,
            String colClass,
            String nativeType,
            String columnDefinition,
            String defaultValue,
            boolean isNotNull) {
        // Enum valueOf needs the exact constant name, hence the uppercasing; an unknown name
        // throws IllegalArgumentException before any SQL is built.
        DBDatabaseInfo.ColumnSQLType colType = DBDatabaseInfo.ColumnSQLType.valueOf(nativeType.toUpperCase());
        assert colType != null : "Unsupported column type: " + nativeType;

        // Produces e.g. ALTER TABLE S.T ADD C NUMBER(10) DEFAULT 5 NOT NULL; a null default omits
        // the DEFAULT clause, and an explicit NULL is written when the column is optional.
        final StringBuilder buf = new StringBuilder();
        buf.append("ALTER TABLE ");
        buf.append(schemaPlusTable);
        buf.append(" ADD ");
        buf.append(colName);
        buf.append(" ");
        buf.append(columnDefinition);
        if (defaultValue != null) {
            buf.append(" DEFAULT ");
            String variable = getDBInfo().convertAndWriteVariable(colClass, colType, defaultValue);
            buf.append(variable);
        }
        if (isNotNull) {
            buf.append(" NOT NULL");
        } else {
            buf.append(" NULL");
        }
        return buf.toString();
    }

    @Override
    public String sqlAlterColumnDefault(SchemaQualifiedName schemaPlusTable,
            final String columnName,
            Class colClass,
            String nativeType,
            String columnDefinition,
            String defaultValue,
            boolean required) {
        // Modifies only the column's definition and default; the default literal is formatted for
        // the column's Java class and SQL type, and a null default writes DEFAULT NULL, clearing
        // any existing one.
        DBDatabaseInfo.ColumnSQLType colType = DBDatabaseInfo.ColumnSQLType.valueOf(nativeType.toUpperCase());
        assert colType != null : "Unsupported column type: " + nativeType;
        StringBuilder buf = new StringBuilder("ALTER TABLE ");
        buf.append(schemaPlusTable);
        buf.append(" MODIFY ");
        buf.append(columnName);
        buf.append(" ");
        buf.append(columnDefinition);
        if (defaultValue != null) {
            String def = getDBInfo().convertAndWriteVariable(colClass.getName(), colType, defaultValue);
            buf.append(" DEFAULT ");
            buf.append(def);
        } else {
            buf.append(" DEFAULT NULL");
        }
        return buf.toString();
    }

    /**
     * Unlike the overload above, the default is appended exactly as given, so the caller must pass
     * it already formatted as SQL.
     */
    @Override
    public String sqlAlterColumnDefault(String schemaPlusTable,
            final String columnName,
            String nativeType,
            String columnDefinition,
            String defaultValue,
            boolean required) {
        StringBuilder buf = new StringBuilder("ALTER TABLE ");
        buf.append(schemaPlusTable);
        buf.append(" MODIFY ");
        buf.append(columnName);
        buf.append(" ");
        buf.append(columnDefinition);
        if (defaultValue != null) {
            buf.append(" DEFAULT ");
            buf.append(defaultValue);
        } else {
            buf.append(" DEFAULT NULL");
        }
        return buf.toString();
    }

    @Override
    public String sqlAlterColumnRequired(String schemaPlusTable,
            final String columnName,
            String nativeType,
            String columnDefinition,
            String defaultValue,
            boolean required) {
        // Produces e.g. ALTER TABLE S.T MODIFY C VARCHAR2(20) NOT NULL, or NULL when the column is
        // not required.
        DBDatabaseInfo.ColumnSQLType colType = DBDatabaseInfo.ColumnSQLType.valueOf(nativeType.toUpperCase());
        assert colType != null : "Unsupported column type: " + nativeType;
        StringBuilder buf = new StringBuilder("ALTER TABLE ");
        buf.append(schemaPlusTable);
        buf.append(" MODIFY ");
        buf.append(columnName);
        buf.append(" ");
        buf.append(columnDefinition);
        if (required) {
            buf.append(" NOT NULL");
        } else {
            buf.append(" NULL");
        }
        return buf.toString();
    }

    @Override
    public String[] sqlUpdateIJCViewsTable() {
        // Returns five template statements in this order: drop the id, drop the unique constraint,
        // add the primary key, drop the sequence and drop the trigger.
        final SqlTemplates sqlt = SqlTemplates.get(DbHandle.forUri(((BaseDataSource) getDataSource()).getUrl()));
        return new String[]{
            sqlt.getSql("sql-drop-ijc_views-id"),
            sqlt.getSql("sql-drop-ijc_views-uq"),
            sqlt.getSql("sql-add-ijc_views-pk"),
            sqlt.getSql("sql-drop-ijc_views-seq"),
            sqlt.getSql("sql-drop-ijc_views-trig")
        };
    }

    @Override
    public String[] sqlCreateIJCInvocationLogTable() {
        final SqlTemplates sqlt = SqlTemplates.get(DbHandle.forUri(((BaseDataSource) getDataSource()).getUrl()));
        return new String[]{ sqlt.getSql("sql-create-table-ijc-invocation-log") };
    }

    @Override
    public String[] sqlCreateIJCChangesLogTable() {
        final SqlTemplates sqlt = SqlTemplates.get(DbHandle.forUri(((BaseDataSource) getDataSource()).getUrl()));
        return new String[]{ sqlt.getSql("sql-create-table-ijc-change-log") };
    }

    /**
     * Maps one ALL_SEQUENCES row to a sequence info with a schema-qualified name; bounds, last
     * number and increment are read as text, so values wider than a long are carried unchanged.
     */
    private static final class SequenceRowMapper implements RowMapper {

        @Override
        public Object mapRow(ResultSet resultSet, int rowNum) throws SQLException {
            String schema = resultSet.getString("SEQUENCE_OWNER");
            String seqname = resultSet.getString("SEQUENCE_NAME");
            return new DBSequenceInfo(
                    "OracleSequence",
                    SchemaQualifiedName.schemaPlusTable(schema, seqname),
                    resultSet.getString("MIN_VALUE"),
                    resultSet.getString("MAX_VALUE"),
                    resultSet.getString("LAST_NUMBER"),
                    resultSet.getString("INCREMENT_BY"));
        }
    }

    @Override
    public String sqlNow() {
        // SYSDATE is the database server's current date and time.
        return "SYSDATE";
    }

    @Override
    protected String[] findPrimaryKeyColumnNames(DatabaseMetaData meta, String schema, String table, boolean useCache) throws SQLException {
        // Without caching the generic JDBC metadata lookup is used; with caching the primary-key
        // constraint is read through the constraint reader.
        if (!useCache) {
            return super.findPrimaryKeyColumnNames(meta, schema, table, useCache);
        }
        DBConstraintInfoReader builder = new DBConstraintInfoReader(getJdbcTemplate(), getDBInfo());
        Set<DBConstraintInfo.Type> types = Sets.newHashSet(DBConstraintInfo.Type.P);
        Map<String, List<DBConstraintInfo>> results = builder.build(schema, table, types, useCache);
        if (results.containsKey(table)) {
            List<DBConstraintInfo> cons = results.get(table);
            // Exactly one primary-key constraint gives its columns; several differently named
            // constraints are logged and treated as no key, and a table missing from the results
            // also yields an empty array.
            switch (cons.size()) {
                case 0:
                    return new String[]{};
                case 1:
                    return cons.get(0).getColumns();
                default:
                    LOG.log(Level.INFO, "Different primary key name (CONSTRAINT_NAME) found - ignoring PK information for table " + schema + "." + table);
            }
        }
        return new String[]{};
    }

    @Override
    public List<DBConstraintInfo> buildConstraintInfosForTable(
            String dbSchemaName,
            String tableName,
            List<DBColInfo> collsInTable,
            boolean useCache) {
        // Constraints are built by the inherited implementation, with the cache flag passed
        // through.
        return buildConstraintInfosImpl(dbSchemaName, tableName, collsInTable, useCache);
    }

    @Override
    protected String buildWhereClauseForTables(Collection<String> tableNames) {
        String whereClause;
        if (tableNames != null && !tableNames.isEmpty()) {
            if (tableNames.size() == 1) {
                String name = tableNames.iterator().next();
                whereClause = " = '" + (name == null ? null : name.replace("'", "''")) + "'";
            } else {
                StringBuilder b = new StringBuilder();
                b.append("IN (");
                int i = 0;
                for (String t : tableNames) {
                    if (i > 0) {
                        b.append(",");
                    }
                    b.append("'");
                    b.append(t == null ? null : t.replace("'", "''"));
                    b.append("'");
                    i++;
                }
                b.append(")");
                whereClause = b.toString();
            }
        } else {
            // With no names given, only objects whose names start with BIN$, the form used by the
            // Oracle recycle bin, are excluded.
            whereClause = "NOT LIKE 'BIN$%'";
        }
        return whereClause;
    }

    @Override
    public String sqlRebuildIndex(String schemaPlusTable, String indexName) {
        // Only the index name appears in the statement, e.g. ALTER INDEX IDX1 REBUILD.
        assert indexName != null : "Index name must not be null";
        StringBuilder buf = new StringBuilder();
        buf.append("ALTER INDEX ");
        buf.append(indexName);
        buf.append(" REBUILD");
        return buf.toString();
    }

    @Override
    public String sqlDataColumn() {
        // Splits DATA by length into three columns: values of 4000 or more characters come back in
        // DATA, shorter ones as VARCHAR2 in DATA_STR. Example: a 120-character value gives DATA
        // null, DATA_STR the text and DATA_LEN 120; a NULL value makes all three null.
        return   "CASE WHEN LENGTH(DATA) >= 4000 THEN DATA ELSE NULL END AS DATA, "
                + "CASE WHEN LENGTH(DATA) < 4000 THEN CAST(SUBSTR(DATA, 1, 4000) AS VARCHAR2(4000)) ELSE NULL END AS DATA_STR, "
                + "LENGTH(DATA) AS DATA_LEN";
    }

    private int findJdbcType(String sqlType, int precision, int scale) {
        return jdbcTypeSupport.findJdbcType(sqlType, precision, scale);
    }

    /**
     * Logs every column of the current row as row.index: 'name' = 'value', where doubled quotes
     * are MessageFormat's escape for a literal quote. An SQLException is logged and swallowed, so
     * debug logging never breaks metadata reading.
     */
    private static void logResultSetRow(Level level, ResultSet rs) {
        try {
            int columns = rs.getMetaData().getColumnCount();

            for (int i = 1; i <= columns; ++i) {
                String columnName = rs.getMetaData().getColumnName(i);

                Object value = rs.getObject(i);
                if (value != null) {
                    LOG.log(level, "{0}.{1}: ''{2}'' = ''{3}''", new Object[]{rs.getRow(), i, columnName, value});
                } else {
                    LOG.log(level, "{0}.{1}: ''{2}'' = null", new Object[]{rs.getRow(), i, columnName});
                }
            }

            LOG.log(level, "----");
        } catch (SQLException sqle) {
            LOG.log(Level.INFO, null, sqle);
        }
    }
}
