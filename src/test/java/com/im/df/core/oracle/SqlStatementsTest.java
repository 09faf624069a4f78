/*
 * Checks the SQL text that OracleDatabasePlatform and its OracleDBInfo write for DDL, for the IJC
 * metadata tables and for literal values. Each statement is run against the 'sql' database and its
 * effect is read back. Every test gets a new platform and JdbcTemplate through the instance
 * fields. writesOracleLiterals sets the RAW hex property and clears it in finally, so later tests
 * see the default.
 */
package com.im.df.core.oracle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.common.base.Strings;
import com.im.commons.db.SQLWriter;
import com.im.commons.db.columnhandling.impl.DefaultStringColumnHandler;
import com.im.commons.db.ddl.DBDatabaseInfo.ColumnSQLType;
import com.im.commons.db.util.SchemaQualifiedName;

import java.sql.Timestamp;
import java.util.Map;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class SqlStatementsTest {

    /**
     * Created per test instance, because the fields are not static.
     */
    private final OracleDatabasePlatform platform = StandIn.platform("sql");
    private final JdbcTemplate jdbc = new JdbcTemplate(platform.getDataSource());

    /** Stands for the old layout's trigger on IJC_VIEWS; its body does not matter here. */
    public static final class IdTrigger extends org.h2.tools.TriggerAdapter {
        @Override
        public void fire(java.sql.Connection con, java.sql.ResultSet oldRow, java.sql.ResultSet newRow) {
        }
    }

    @Test
    public void runsDdl() {
        jdbc.execute("CREATE TABLE T (ID NUMBER(10))");
        jdbc.update("INSERT INTO T VALUES (1)");
        // The default is passed as text and written as a DATE literal, and false leaves the column
        // nullable.
        jdbc.execute(platform.sqlAddColumn("PUBLIC.T", "D", "java.util.Date", "date", "DATE", "2026-12-16", false));
        String name = platform.sqlAddColumn("PUBLIC.T", "NAME", "java.lang.String", "VARCHAR", "VARCHAR2(20)", "it's", true);
        // The String default is quoted with its quote doubled, and true adds NOT NULL.
        assertEquals("ALTER TABLE PUBLIC.T ADD NAME VARCHAR2(20) DEFAULT 'it''s' NOT NULL", name);
        jdbc.execute(name);
        // Only ID is given, so row 2 gets both defaults.
        jdbc.update("INSERT INTO T (ID) VALUES (2)");
        Map<String, Object> row = jdbc.queryForMap("SELECT D, NAME FROM T WHERE ID = 2");
        // The DATE default reads back as a Timestamp at midnight.
        assertEquals(Timestamp.valueOf("2026-12-16 00:00:00"), row.get("D"));
        assertEquals("it's", row.get("NAME"));

        // This overload takes a SchemaQualifiedName and a Class in place of a table string.
        jdbc.execute(platform.sqlAlterColumnDefault(SchemaQualifiedName.schemaPlusTable("PUBLIC", "T"), "NAME",
                String.class, "VARCHAR", "VARCHAR2(20)", "x", true));
        // D becomes required, so row 3 supplies it through sqlNow.
        jdbc.execute(platform.sqlAlterColumnRequired("PUBLIC.T", "D", "DATE", "DATE", null, true));
        jdbc.update("INSERT INTO T (ID, D) VALUES (3, " + platform.sqlNow() + ")");
        assertEquals("x", jdbc.queryForObject("SELECT NAME FROM T WHERE ID = 3", String.class));
        // A null default is written as DEFAULT NULL, and false leaves NOT NULL off the statement.
        jdbc.execute(platform.sqlAlterColumnDefault("PUBLIC.T", "NAME", "VARCHAR", "VARCHAR2(20)", null, false));
        assertEquals("ALTER TABLE PUBLIC.T MODIFY NAME VARCHAR2(20) DEFAULT NULL",
                platform.sqlAlterColumnDefault("PUBLIC.T", "NAME", "VARCHAR", "VARCHAR2(20)", null, false));
        // The table name is not part of the rebuild statement.
        assertEquals("ALTER INDEX IX1 REBUILD", platform.sqlRebuildIndex("PUBLIC.T", "IX1"));
    }

    @Test
    public void runsMetadataTableStatements() {
        // The layout that sqlUpdateIJCViewsTable starts from: an ID column, a sequence and a
        // trigger.
        jdbc.execute("CREATE TABLE IJC_VIEWS (ID NUMBER(19), VIEW_ID VARCHAR2(32) NOT NULL, CONSTRAINT IJC_VIEWS_UQ UNIQUE (VIEW_ID))");
        jdbc.execute("CREATE SEQUENCE IJC_VIEWS_SEQ");
        jdbc.execute("CREATE TRIGGER IJC_VIEWS_TRIG BEFORE INSERT ON IJC_VIEWS FOR EACH ROW CALL \"" + IdTrigger.class.getName() + "\"");
        // The returned statements are run in array order.
        for (String sql : platform.sqlUpdateIJCViewsTable()) {
            jdbc.execute(sql);
        }
        jdbc.execute(platform.sqlCreateIJCInvocationLogTable()[0]);
        jdbc.execute(platform.sqlCreateIJCChangesLogTable()[0]);
        assertEquals(Integer.valueOf(3), jdbc.queryForObject("SELECT COUNT(*) FROM ALL_TABLES WHERE TABLE_NAME IN"
                + " ('IJC_VIEWS', 'IJC_INVOCATION_LOG', 'IJC_CHANGE_LOG')", Integer.class));
        // After the update only VIEW_ID remains, and it is the primary key.
        assertEquals("VIEW_ID", jdbc.queryForObject("SELECT LISTAGG(COLUMN_NAME) FROM ALL_TAB_COLUMNS WHERE TABLE_NAME = 'IJC_VIEWS'", String.class));
        assertArrayEquals(new String[]{"VIEW_ID"}, jdbc.execute((org.springframework.jdbc.core.ConnectionCallback<String[]>)
                con -> platform.findPrimaryKeyColumnNames(con.getMetaData(), "PUBLIC", "IJC_VIEWS", false)));

        // A short value and a 4000-character value show how sqlDataColumn splits DATA.
        jdbc.update("INSERT INTO IJC_CHANGE_LOG (DATA) VALUES (?), (?)", "short", Strings.repeat("y", 4000));
        Map<String, Object> row = jdbc.queryForMap("SELECT " + platform.sqlDataColumn() + " FROM IJC_CHANGE_LOG WHERE LENGTH(DATA) < 10");
        // The short value comes out as DATA_STR with DATA null, and the 4000-character value
        // leaves DATA_STR null.
        assertNull(row.get("DATA"));
        assertEquals("short", row.get("DATA_STR"));
        row = jdbc.queryForMap("SELECT " + platform.sqlDataColumn() + " FROM IJC_CHANGE_LOG WHERE LENGTH(DATA) = 4000");
        assertNull(row.get("DATA_STR"));
    }

    @Test
    public void writesOracleLiterals() {
        OracleDBInfo info = (OracleDBInfo) platform.getDBInfo();
        String date = info.convertAndWriteVariable("java.util.Date", ColumnSQLType.DATE, "2026-12-16");
        // Dates are written with TO_DATE and a day-month-year mask instead of as the ISO text that
        // is passed in.
        assertEquals("TO_DATE('16-Dec-2026', 'dd-mon-yyyy')", date);
        assertEquals(Timestamp.valueOf("2026-12-16 00:00:00"), jdbc.queryForObject("SELECT " + date + " FROM DUAL", Timestamp.class));
        String stamp = info.convertAndWriteVariable("java.sql.Timestamp", ColumnSQLType.TIMESTAMP, "2026-12-16 13:45:10");
        assertEquals(Timestamp.valueOf("2026-12-16 13:45:10"), jdbc.queryForObject("SELECT " + stamp + " FROM DUAL", Timestamp.class));
        // The ROWID writer produces a quoted literal that the database reads back as the same
        // text.
        assertEquals("it's", jdbc.queryForObject("SELECT " + info.getSQLWriter(ColumnSQLType.ROWID).writeValueToSQL("it's") + " FROM DUAL", String.class));

        SQLWriter.SQLValueWriter raw = info.getSQLWriter(ColumnSQLType.RAW);
        try {
            // The property is read on each writer call, so setting it here changes the writer that
            // was fetched earlier.
            System.setProperty(DefaultStringColumnHandler.HEX_TO_RAW_GSK, "true");
            assertEquals("hextoraw('4142')", raw.writeValueToSQL("4142"));
            // The VARBINARY placeholder writer follows the same setting as RAW.
            assertEquals("hextoraw(?)", ((SQLWriter.SQLPlaceholderWriter) info.getSQLWriter(ColumnSQLType.VARBINARY)).writePlaceholderToSQL());
            // hextoraw on the hex text and, further down, cast_to_raw on the plain text yield the
            // same bytes.
            assertArrayEquals("AB".getBytes(), jdbc.queryForObject("SELECT " + raw.writeValueToSQL("4142") + " FROM DUAL", byte[].class));
            System.setProperty(DefaultStringColumnHandler.HEX_TO_RAW_GSK, "false");
            assertEquals("utl_raw.cast_to_raw(?)", ((SQLWriter.SQLPlaceholderWriter) raw).writePlaceholderToSQL());
            assertArrayEquals("AB".getBytes(), jdbc.queryForObject("SELECT " + raw.writeValueToSQL("AB") + " FROM DUAL", byte[].class));
        } finally {
            // Cleared even when an assertion throws, so later tests see the default.
            System.clearProperty(DefaultStringColumnHandler.HEX_TO_RAW_GSK);
        }
    }
}
