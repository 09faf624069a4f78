package standin.oracle;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HexFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleStatement;

import org.h2.util.ScriptReader;

/**
 * Stand-in for an Oracle server: a JDBC driver for jdbc:oracle: URLs over H2 in Oracle mode. Each
 * URL opens its own in-memory database that lives as long as the JVM. Its first open runs
 * dictionary.sql (the Oracle dictionary views, CONTAINS, UTL_RAW.CAST_TO_RAW and the driver's type
 * table), then the seed script named by the system property oracle.standin.seed, if any.
 * Statements unwrap to OracleStatement, whose defineColumnType has nothing to do here, RAW values
 * read as text are hex, a commit empties the global temporary tables, and
 * CREATE INDEX ... INDEXTYPE IS CTXSYS.CONTEXT records an Oracle Text index.
 */
public final class OracleServerDriver implements Driver {

    public static final String SEED = "oracle.standin.seed";

    private static final Set<String> OPENED = new HashSet<>();

    private static final Pattern TEXT_INDEX = Pattern.compile(
            "\\s*CREATE\\s+INDEX\\s+(\\w+)\\s+ON\\s+(?:\\w+\\.)?(\\w+)\\s*\\(\\s*(\\w+)\\s*\\)\\s+INDEXTYPE\\s+IS\\s+CTXSYS\\.CONTEXT\\s*",
            Pattern.CASE_INSENSITIVE);

    static {
        try {
            DriverManager.registerDriver(new OracleServerDriver());
        } catch (SQLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Connection h2 = new org.h2.Driver().connect(
                "jdbc:h2:mem:" + url.replaceAll("\\W", "_") + ";MODE=Oracle;DB_CLOSE_DELAY=-1", new Properties());
        Connection con = (Connection) wrap(h2, Connection.class);
        synchronized (OPENED) {
            if (OPENED.add(url)) {
                run(con, new InputStreamReader(OracleServerDriver.class.getResourceAsStream("dictionary.sql"),
                        StandardCharsets.UTF_8));
                String seed = System.getProperty(SEED);
                if (seed != null) {
                    try {
                        run(con, new FileReader(seed, StandardCharsets.UTF_8));
                    } catch (IOException ex) {
                        throw new SQLException("Cannot read " + seed, ex);
                    }
                }
            }
        }
        try (Statement st = con.createStatement()) {
            // the dictionary lives in SYS, found as Oracle finds its public synonyms
            st.execute("SET SCHEMA_SEARCH_PATH PUBLIC, SYS");
        }
        return con;
    }

    private static void run(Connection con, Reader script) throws SQLException {
        try (Reader in = script; Statement st = con.createStatement()) {
            ScriptReader reader = new ScriptReader(in);
            for (String sql = reader.readStatement(); sql != null; sql = reader.readStatement()) {
                if (!sql.isBlank()) {
                    st.execute(sql);
                }
            }
        } catch (IOException ex) {
            throw new SQLException(ex);
        }
    }

    /** Records an Oracle Text index instead of creating it; other SQL passes unchanged. */
    private static String rewrite(String sql) {
        Matcher m = TEXT_INDEX.matcher(sql);
        return m.matches() ? String.format("INSERT INTO SYS.TEXT_INDEXES VALUES ('%s', '%s', '%s')",
                m.group(1).toUpperCase(), m.group(2).toUpperCase(), m.group(3).toUpperCase()) : sql;
    }

    /** Proxies a connection, its statements and its metadata. */
    private static Object wrap(Object target, Class<?>... types) {
        return Proxy.newProxyInstance(OracleServerDriver.class.getClassLoader(), types, (proxy, method, args) -> {
            String name = method.getName();
            // Oracle's driver uses defineColumnType to fix the type in which a column is fetched;
            // here the call is dropped, and values come back in H2's own types.
            if (name.equals("defineColumnType")) {
                return null;
            }
            if (name.equals("unwrap") && ((Class<?>) args[0]).isInstance(proxy)) {
                return proxy;
            }
            // Only TYPE_NAME, DATA_TYPE and PRECISION come back, while getTypeInfo in Oracle's
            // driver returns the full JDBC column set, such as LITERAL_PREFIX and NULLABLE; asking
            // this result for any other column throws.
            if (name.equals("getTypeInfo")) {
                Statement st = ((DatabaseMetaData) target).getConnection().createStatement();
                st.closeOnCompletion();
                return st.executeQuery("SELECT TYPE_NAME, DATA_TYPE, PRECISION FROM SYS.TYPE_INFO");
            }
            if (name.equals("commit")) {
                // H2 keeps the rows of global temporary tables, which here can only be ON COMMIT DELETE ROWS
                try (Statement st = ((Connection) target).createStatement()) {
                    List<String> tables = new ArrayList<>();
                    try (ResultSet rs = st.executeQuery("SELECT TABLE_SCHEMA, TABLE_NAME FROM INFORMATION_SCHEMA.TABLES"
                            + " WHERE TABLE_TYPE = 'GLOBAL TEMPORARY'")) {
                        while (rs.next()) {
                            tables.add('"' + rs.getString(1) + "\".\"" + rs.getString(2) + '"');
                        }
                    }
                    for (String table : tables) {
                        st.execute("DELETE FROM " + table);
                    }
                }
            }
            if (name.equals("getString") && target instanceof ResultSet) {
                // Oracle's driver gives RAW values as hex text
                ResultSet rs = (ResultSet) target;
                int col = args[0] instanceof Integer ? (Integer) args[0] : rs.findColumn((String) args[0]);
                if (rs.getMetaData().getColumnType(col) == Types.VARBINARY) {
                    byte[] bytes = rs.getBytes(col);
                    return bytes == null ? null : HexFormat.of().withUpperCase().formatHex(bytes);
                }
            }
            // only connections and statements take SQL text
            if ((target instanceof Connection || target instanceof Statement) && args != null && args.length > 0
                    && args[0] instanceof String) {
                args[0] = rewrite((String) args[0]);
            }
            Object result = invoke(target, method, args);
            if (result instanceof CallableStatement) {
                return wrap(result, CallableStatement.class, OracleStatement.class);
            } else if (result instanceof PreparedStatement) {
                return wrap(result, PreparedStatement.class, OracleStatement.class);
            } else if (result instanceof Statement) {
                return wrap(result, Statement.class, OracleStatement.class);
            } else if (result instanceof ResultSet) {
                return wrap(result, ResultSet.class);
            } else if (result instanceof DatabaseMetaData) {
                return wrap(result, DatabaseMetaData.class);
            }
            return result;
        });
    }

    private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith("jdbc:oracle:");
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        // A fixed 1.0 (with getMinorVersion), not the driver release that Oracle's driver reports.
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    /** CONTAINS(column, text): a score above 0 when the text holds the word, in any case. */
    public static int contains(String text, String word) {
        // Every hit scores 100 and every miss 0, unlike Oracle Text, where the score varies with
        // relevance; the word is matched literally, so query operators such as AND or OR are not
        // understood.
        return text != null && Pattern.compile("\\b" + Pattern.quote(word) + "\\b", Pattern.CASE_INSENSITIVE)
                .matcher(text).find() ? 100 : 0;
    }

    /** UTL_RAW.CAST_TO_RAW(text): the text's bytes. */
    public static byte[] castToRaw(String text) {
        // The bytes are always UTF-8 here, while Oracle's UTL_RAW.CAST_TO_RAW takes them in the
        // database character set.
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }
}
