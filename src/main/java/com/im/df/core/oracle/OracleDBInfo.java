/*
 * Describes how the application sees an Oracle database: which operations it lacks, how driver
 * types and sizes map to native column types, how values are written as SQL literals, and how
 * column defaults read from metadata are cleaned up. It also keeps the cartridge details given to
 * the constructor, pulls version strings out of the cartridge environment text with regular
 * expressions, and compares them with the local versions. The type registrations run once when the
 * class loads. The unsupported-operation set and the value writers are filled for each instance in
 * the constructor.
 */
package com.im.df.core.oracle;

import chemaxon.jchem.version.JChemVersionInfo;

import com.chemaxon.version.VersionInfo;
import com.google.common.collect.ImmutableList;
import com.im.commons.db.DBType;
import com.im.commons.db.SQLWriter;
import com.im.commons.db.SQLWriterRegistry;
import com.im.commons.db.columnhandling.impl.DefaultStringColumnHandler;
import com.im.commons.db.ddl.AbstractDBInfo;
import com.im.commons.db.ddl.DBDatabaseInfo;
import com.im.commons.db.util.DBUtils;

import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleTypes;

import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.jdbc.support.lob.LobHandler;

public final class OracleDBInfo extends AbstractDBInfo {

    /**
     * Lowest scale taken as real; nativeType replaces any reported scale below it with the default
     * scale.
     */
    private static final int MIN_DECIMAL_SCALE = -84;
    private static final int DEFAULT_ORACLE_NUMBERTYPE_SCALE = 2;
    private static final int DEFAULT_ORACLE_NUMBERTYPE_SIZE = 22;
    private static final Logger LOG = Logger.getLogger(OracleDBInfo.class.getName());

    /**
     * Read once at class load from the system property; when true, LOB prefetch is not added to
     * the unsupported operations.
     */
    private static final boolean IGNORE_CLOB_PREFETCH = Boolean.getBoolean ("ijc.ignore.clob.prefetch");
    
    static {
        // Registers names for Oracle-only type codes, so both zoned timestamp kinds are handled as
        // TIMESTAMP and the binary float kinds as FLOAT and DOUBLE.
        registerJdbcType(OracleTypes.TIMESTAMPTZ, "TIMESTAMP");
        registerJdbcType(OracleTypes.TIMESTAMPLTZ, "TIMESTAMP");
        //Oracle native float/double are mapped by driver to Java float/double
        registerJdbcType(OracleTypes.BINARY_FLOAT, "FLOAT");
        registerJdbcType(OracleTypes.BINARY_DOUBLE, "DOUBLE");
    }
    private final String cartOwner;
    private final String cartEnvironment;
    private final boolean jccInstalled;
    private final boolean jccRunning;
    
    /**
     * cartEnv is the cartridge environment text that the version getters parse, with null meaning
     * no details. The two flags give a second way to report the cartridge as installed or running.
     */
    public OracleDBInfo(String dbIdentifierQuoteString, String cartOwner, String cartEnv, boolean jccInstalled, boolean jccRunning) {
        super(DBType.ORACLE, dbIdentifierQuoteString);
        this.cartOwner = cartOwner;
        this.cartEnvironment = cartEnv;
        this.jccInstalled = jccInstalled;
        this.jccRunning = jccRunning;
        
        unsupportedDatabaseOperations.add(DBDatabaseInfo.DatabaseOperation.AUTOINCREMENT);
        unsupportedDatabaseOperations.add(DBDatabaseInfo.DatabaseOperation.BOOLEAN_COLUMN_TYPE);
        unsupportedDatabaseOperations.add(DBDatabaseInfo.DatabaseOperation.SELECT_DISTINCT_WITH_ORDER_BY_WHEN_COLUMN_NOT_AMONG_SELECT_COLS);
        
        if (!IGNORE_CLOB_PREFETCH) {
            unsupportedDatabaseOperations.add (DBDatabaseInfo.DatabaseOperation.LOB_PREFETCH);
        }
        // In each pattern, {0} receives the value formatted with the Java pattern given second,
        // and doubled quotes become single quotes in the SQL. The Java pattern and the SQL format
        // must therefore describe the same layout.
        addSQLWriter(DBDatabaseInfo.ColumnSQLType.DATE,
                new SQLWriterRegistry.SQLDateWriter("TO_DATE(''{0}'', ''dd-mon-yyyy'')", "dd-MMM-yyyy"));
        addSQLWriter(DBDatabaseInfo.ColumnSQLType.TIMESTAMP,
                new SQLWriterRegistry.SQLDateWriter("TO_TIMESTAMP(''{0}'', ''dd-mon-yyyy hh24:mi:ss'')", "dd-MMM-yyyy HH:mm:ss"));
        
        // One writer instance serves both binary column types.
        SQLWriter.SQLValueWriter rawValueWriter = new RawValueWriter();
        addSQLWriter(DBDatabaseInfo.ColumnSQLType.VARBINARY, rawValueWriter);
        addSQLWriter(DBDatabaseInfo.ColumnSQLType.RAW, rawValueWriter);
        // ROWID values are written as plain string literals.
        addSQLWriter(DBDatabaseInfo.ColumnSQLType.ROWID, SQLWriterRegistry.DEFAULT_STRING_WRITER);

    }

    @Override
    public DBDatabaseInfo.NativeType nativeType(int jdbcType, String jdbcTypeName, int size, int decimalDigits) {

        // LOB columns carry no size or scale
        if (jdbcType == Types.CLOB || jdbcType == Types.BLOB) {
            size = 0;
            decimalDigits = 0;
        }

        // out-of-range scale and missing size get the Oracle NUMBER defaults
        if (ImmutableList.of(Types.DECIMAL, Types.NUMERIC).contains(jdbcType)) {
            // Example: a NUMBER reported with size 0 and scale -127 leaves this block with size 22
            // and scale 2; a scale of -84 or above is kept.
            if (decimalDigits < MIN_DECIMAL_SCALE) {
                decimalDigits = DEFAULT_ORACLE_NUMBERTYPE_SCALE;
            }
            if (size <= 0) {
                size = DEFAULT_ORACLE_NUMBERTYPE_SIZE;
            }
        }

        // Only the OTHER code is rewritten, matched on the type name in any letter case; all other
        // codes reach the base mapping unchanged.
        if (jdbcType == Types.OTHER && (jdbcTypeName != null)
                && (jdbcTypeName.equalsIgnoreCase("NVARCHAR2") || jdbcTypeName.equalsIgnoreCase("NVARCHAR"))) {
            int amendedJdbcType = Types.VARCHAR;
            LOG.log(Level.FINE, "Amending jdbcType {0} to {1} for db datatype {2}", new Object[]{jdbcType, amendedJdbcType, jdbcTypeName});
            // NVARCHAR2 / NVARCHAR columns may be reported as Types.OTHER; treat them as VARCHAR
            jdbcType = amendedJdbcType;
        }
        
        return super.nativeType(jdbcType, jdbcTypeName, size, decimalDigits);
    }
    
    @Override
    public String prepareDefaultFromDatabaseMetadata (String value, DBDatabaseInfo.ColumnSQLType sqlType) {
        // Null passes through. The literal text NULL, with any surrounding whitespace, becomes
        // null, so a NULL default reads as no default.
        if (value != null) {
            if ("NULL".equals (value.trim())) {
                value = null;
            } else {
                // Without a known column type the text is only trimmed, after a warning is logged.
                if (sqlType == null) {
                    LOG.warning ("Unrecognised column type - default value may be incorrect");
                    return value.trim();
                }
                else if (sqlType.toString().startsWith ("VARCHAR") ||
                         sqlType.toString().startsWith ("CHAR") ||
                         sqlType.toString().startsWith ("DATE") ||
                         sqlType.toString().startsWith ("TIME")) {
                    // The match is on the type name's prefix, so TIMESTAMP falls in with TIME and
                    // both CHAR kinds are covered. Only these text and date kinds go through
                    // DBUtils.stripQuotes; numeric and other kinds keep their trimmed text.
                    return DBUtils.stripQuotes (value.trim());
                }
                else {
                    return value.trim();
                }
            }
        }
        return value;
    }

    @Override
    public boolean isSupportsSchemas() {
        return true;
    }

    @Override
    public LobHandler createLobHandler() {
        DefaultLobHandler lobH = new DefaultLobHandler();
        // Each call builds a new handler that creates temporary LOBs when writing values.
        lobH.setCreateTemporaryLob(true);
        return lobH;
    }

    public String getCartridgeOwner() {
        return cartOwner;
    }

    public String getJChemCartServerJChemVersion() {
        if (cartEnvironment == null) {
            return null;
        } else {
            // Finds the first version label in the environment text and returns the non-whitespace
            // run after it, which can be empty. It returns null when the label is absent, and the
            // pattern's single group makes the groupCount test always true.
            Pattern p = Pattern.compile("JChem version: (\\S*)");
            Matcher m = p.matcher(cartEnvironment);

            return m.find() && m.groupCount() == 1 ? m.group(1) : null;
        }
    }

    public String getJChemCartServerJChemTableVersion() {
        if (cartEnvironment == null) {
            return null;
        } else {
            // Same search as for the version, but for the index label, whose first letter may be
            // either case.
            Pattern p = Pattern.compile("JChem [Ii]ndex version: (\\S*)");
            Matcher m = p.matcher(cartEnvironment);

            return m.find() && m.groupCount() == 1 ? m.group(1) : null;
        }
    }

    public Integer isCartridgeJChemVersionCurrent() {
        String cartJV = getJChemCartServerJChemVersion();
        // String.compareTo compares the strings character by character, so the result is only
        // negative, zero or positive, not a count of releases. Null means the cartridge version is
        // unknown.
        return cartJV != null ? Integer.valueOf(cartJV.compareTo(VersionInfo.getVersion())) : null;
    }

    public Integer isCartridgeJChemTableVersionCurrent() {
        String cartTV = getJChemCartServerJChemTableVersion();
        // With no table version in the environment, or one that is not an integer, the result
        // falls back to the version string comparison.
        if (cartTV == null) {
            return isCartridgeJChemVersionCurrent();
        } else {
            try {
                int tv = Integer.parseInt(cartTV);
                // Example: a cartridge table version of 5 against a local 3 gives 2; zero means
                // equal and a negative result means the cartridge is older.
                return tv - JChemVersionInfo.getJChemTableVersion();
            } catch (NumberFormatException nfe) {
                LOG.log(Level.WARNING, "Failed to parse JChem table version for cartridge. Bad value: {0}", cartTV);
                return isCartridgeJChemVersionCurrent();
            }
        }
    }

    public boolean isCartridgeInstalled() {
        // True whenever environment text exists, even text with no version in it, or when the
        // installed flag was set.
        return cartEnvironment != null || jccInstalled;
    }

    public boolean isCartridgeRunning() {
        // Unlike isCartridgeInstalled, this needs a parsed version and not just environment text.
        return getJChemCartServerJChemVersion() != null || jccRunning;
    }
    
    /***** writers ****/
    private static final class RawValueWriter implements SQLWriter.SQLValueWriter, SQLWriter.SQLPlaceholderWriter {
        
        /**
         * One casts text to RAW and the other converts hex text. Each call picks one from a global
         * setting, so the output can change between calls.
         */
        private final SQLWriter.SQLValueWriter castToRawWriter = new SQLWriterRegistry.SQLMessageFormatWriter("utl_raw.cast_to_raw(''{0}'')");
        private final SQLWriter.SQLValueWriter hexToRawWriter = new SQLWriterRegistry.SQLMessageFormatWriter("hextoraw(''{0}'')");
        
        public RawValueWriter () {
            
        }

        @Override
        public String writeValueToSQL(Object value) {
            // In hex mode the value text is expected to be hex digits; otherwise
            // utl_raw.cast_to_raw turns the text itself into RAW bytes.
            if (DefaultStringColumnHandler.isHexToRawGSK()) {
                return hexToRawWriter.writeValueToSQL(value);
            } else {
                return castToRawWriter.writeValueToSQL(value);
            }
        }

        @Override
        public String writePlaceholderToSQL() {
            // The placeholder form for prepared statements makes the same choice as
            // writeValueToSQL, so bound values are converted the same way.
            if (DefaultStringColumnHandler.isHexToRawGSK()) {
                return "hextoraw(?)";
            } else {
                return "utl_raw.cast_to_raw(?)";
            }
        }


    }
    
}
