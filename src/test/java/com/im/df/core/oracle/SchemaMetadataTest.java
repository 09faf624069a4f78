/*
 * Checks the platform's catalog readers against a schema made once in createSchema: ITEMS with
 * columns of many Oracle types, a text index, two views and a sequence. Table, schema and sequence
 * names are accepted in any case and come back upper-case. Columns come back in table order with
 * ROWID appended as a pseudo column. The tests share one database, and readsColumns and
 * readsKeysAndTables add LAB.A, LAB.B and BINS. Assertions that count objects therefore look only
 * at kinds or schemas those tables do not touch.
 */
package com.im.df.core.oracle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Strings;
import com.im.commons.db.ddl.DBColInfo;
import com.im.commons.db.ddl.DBConstraintInfo;
import com.im.commons.db.ddl.DBDatabaseInfo.ColumnSQLType;
import com.im.commons.db.ddl.DBSequenceInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class SchemaMetadataTest {

    private static OracleDatabasePlatform platform;
    private static JdbcTemplate jdbc;

    @BeforeClass
    public static void createSchema() {
        platform = StandIn.platform("metadata");
        jdbc = new JdbcTemplate(platform.getDataSource());
        // The composite key lists CODE before ID, an order that findPrimaryKeyColumnNames must
        // keep. The defaults cover a string with a quote, a number and an explicit NULL.
        jdbc.execute("CREATE TABLE ITEMS(ID NUMBER(10) NOT NULL, CODE CHAR(3) DEFAULT 'it''s', PRICE NUMBER(10,2) DEFAULT 0,"
                + " NOTES CLOB, DATA BLOB, KEYBYTES RAW(16), ADDED DATE DEFAULT NULL, STAMP TIMESTAMP(6) WITH TIME ZONE,"
                + " PRIMARY KEY (CODE, ID))");
        jdbc.execute("CREATE INDEX ITEMS_NOTES ON ITEMS(NOTES) INDEXTYPE IS CTXSYS.CONTEXT");
        jdbc.execute("CREATE VIEW SHORT_VIEW AS SELECT ID FROM ITEMS");
        // 4100 characters make the view definition longer than 4000 characters.
        jdbc.execute("CREATE VIEW LONG_VIEW AS SELECT '" + Strings.repeat("x", 4100) + "' X FROM DUAL");
        // The start of 7 and step of 3 appear as the last number and the increment.
        jdbc.execute("CREATE SEQUENCE ITEMS_SEQ START WITH 7 INCREMENT BY 3");
    }

    @Test
    public void readsColumns() {
        // A null column filter returns every column of the table, keyed by the upper-case table
        // name.
        List<DBColInfo> cols = platform.doBuildColumnInfosImpl("PUBLIC", "items", null).get("ITEMS");
        String[] names = cols.stream().map(DBColInfo::getColumnName).toArray(String[]::new);
        assertArrayEquals(new String[]{"ID", "CODE", "PRICE", "NOTES", "DATA", "KEYBYTES", "ADDED", "STAMP", "ROWID"}, names);
        ColumnSQLType[] types = cols.stream().map(c -> c.getNativeType().getColumnType()).toArray(ColumnSQLType[]::new);
        // NUMBER(10) maps to BIGINT, NUMBER(10,2) to NUMERIC, and the zoned TIMESTAMP to
        // TIMESTAMP.
        assertArrayEquals(new ColumnSQLType[]{ColumnSQLType.BIGINT, ColumnSQLType.CHAR, ColumnSQLType.NUMERIC,
            ColumnSQLType.CLOB, ColumnSQLType.BLOB, ColumnSQLType.RAW, ColumnSQLType.DATE, ColumnSQLType.TIMESTAMP,
            ColumnSQLType.ROWID}, types);
        // NOT NULL makes ID required, while PRICE, which only has a default, is not.
        assertTrue(cols.get(0).isRequired());
        assertFalse(cols.get(2).isRequired());
        // Defaults come back without quotes and with the doubled quote undone, and DEFAULT NULL
        // gives null rather than the text NULL.
        assertEquals("it's", cols.get(1).getDefaultValue());
        assertEquals("0", cols.get(2).getDefaultValue());
        assertNull(cols.get(6).getDefaultValue());
        // Only NOTES carries the text index.
        assertTrue(cols.get(3).isOracleTextIndexPresent());
        assertFalse(cols.get(4).isOracleTextIndexPresent());
        // The CLOB reports a size of 0.
        assertEquals(0, cols.get(3).getNativeType().getSize());
        assertEquals(DBColInfo.ImplementationType.PSEUDO_COLUMN, cols.get(8).getImplementationType());

        // Filtering to PRICE still appends ROWID, hence two entries.
        List<DBColInfo> price = platform.doBuildColumnInfosImpl("PUBLIC", "Items", "price").get("ITEMS");
        assertEquals(2, price.size());
        assertEquals(2, price.get(0).getNativeType().getScale());

        jdbc.execute("CREATE SCHEMA LAB");
        jdbc.execute("CREATE TABLE LAB.A(LABEL VARCHAR2(5), N NUMBER(3))");
        jdbc.execute("CREATE TABLE LAB.B(LABEL VARCHAR2(9))");
        // A null table name reads every table in LAB that has a LABEL column, with ROWID appended
        // to each.
        Map<String, List<DBColInfo>> labels = platform.doBuildColumnInfosImpl("LAB", null, "label");
        assertEquals(new TreeSet<>(Arrays.asList("A", "B")), labels.keySet());
        for (List<DBColInfo> infos : labels.values()) {
            assertArrayEquals(new String[]{"LABEL", "ROWID"}, infos.stream().map(DBColInfo::getColumnName).toArray(String[]::new));
        }
    }

    @Test
    public void readsViews() throws Exception {
        Map<String, String> all = platform.readDatabaseViewDefinitions(null, "PUBLIC", null);
        assertEquals(new TreeSet<>(Arrays.asList("LONG_VIEW", "SHORT_VIEW")), all.keySet());
        // The result map finds keys in any case, and the view text names ITEMS in double quotes.
        assertTrue(all.get("short_view").contains("\"ITEMS\""));
        // The long view's text comes back complete, beyond 4000 characters.
        assertTrue(all.get("LONG_VIEW").length() > 4000);
        Map<String, String> one = platform.readDatabaseViewDefinitions(null, "PUBLIC", "LONG_VIEW");
        assertEquals(Collections.singleton("LONG_VIEW"), one.keySet());
    }

    @Test
    public void readsSequences() {
        // A lower-case schema name is accepted, and ITEMS_SEQ is the only sequence.
        List<DBSequenceInfo> seqs = platform.buildSequenceInfo("public");
        assertEquals(1, seqs.size());
        DBSequenceInfo seq = platform.buildSequenceInfo("PUBLIC", "items_seq");
        assertEquals("PUBLIC.ITEMS_SEQ", seq.getName().toString());
        // getLastNumber gives 7 for a sequence that starts at 7 and has not been used.
        assertEquals("7", seq.getLastNumber());
        assertEquals("3", seq.getIncrement());
        assertEquals("1", seq.getMinValue());
        // An unknown sequence gives null rather than an exception.
        assertNull(platform.buildSequenceInfo("PUBLIC", "NO_SEQ"));
    }

    @Test
    public void readsKeysAndTables() throws Exception {
        try (Connection con = platform.getDataSource().getConnection()) {
            String[] key = {"CODE", "ID"};
            // Key columns come back in key order, CODE then ID, with the boolean flag set either
            // way.
            assertArrayEquals(key, platform.findPrimaryKeyColumnNames(con.getMetaData(), "PUBLIC", "ITEMS", false));
            assertArrayEquals(key, platform.findPrimaryKeyColumnNames(con.getMetaData(), "PUBLIC", "ITEMS", true));
            // An unknown table gives an empty array.
            assertArrayEquals(new String[0], platform.findPrimaryKeyColumnNames(con.getMetaData(), "PUBLIC", "NONE", true));
            Set<String> tables = new TreeSet<>();
            try (ResultSet rs = con.getMetaData().getTables(null, "PUBLIC", "ITEMS", null)) {
                // Each table row from getTables is added as SCHEMA.TABLE.
                platform.readPropertyTables(tables, rs);
            }
            assertEquals(Collections.singleton("PUBLIC.ITEMS"), tables);
        }
        List<DBConstraintInfo> cons = platform.buildConstraintInfosForTable("PUBLIC", "ITEMS", null, false);
        assertEquals(DBConstraintInfo.Type.P, cons.get(0).getType());
        assertArrayEquals(new String[]{"CODE", "ID"}, cons.get(0).getColumns());

        // One name yields an equality and several names yield an IN list, with embedded quotes
        // doubled.
        assertEquals(" = 'A'", platform.buildWhereClauseForTables(Collections.singleton("A")));
        assertEquals("IN ('A','B''C')", platform.buildWhereClauseForTables(Arrays.asList("A", "B'C")));
        jdbc.execute("CREATE TABLE BINS (ID NUMBER(10))");
        // With null, the clause appended after TABLE_NAME still lets BINS through.
        assertEquals(Collections.singletonList("BINS"), jdbc.queryForList("SELECT TABLE_NAME FROM ALL_TABLES WHERE TABLE_NAME LIKE 'BIN%' AND TABLE_NAME "
                + platform.buildWhereClauseForTables(null), String.class));
    }
}
