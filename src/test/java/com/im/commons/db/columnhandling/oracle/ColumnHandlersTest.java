/*
 * Checks the Oracle column handlers from the first ColumnHandlerFactory that ServiceLoader finds,
 * by writing values into table V and reading them back through each handler. handler builds a
 * Context, asks the factory for a handler and passes the same context to setContext before use.
 * roundTrip binds a value through the handler's own placeholder in an INSERT, and read maps the
 * first row with mapRow. The hex setting is a system property that handlers read on every call, so
 * tests switch it with hex, and the @After method clears it and empties V so no test sees
 * another's setting or rows.
 */
package com.im.commons.db.columnhandling.oracle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.im.commons.db.columnhandling.ColumnHandler;
import com.im.commons.db.columnhandling.ColumnHandlerFactory;
import com.im.commons.db.columnhandling.impl.DefaultStringColumnHandler;
import com.im.commons.db.ddl.DBDatabaseInfo.ColumnSQLType;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.ServiceLoader;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class ColumnHandlersTest {

    /**
     * Static so that the table made once in createTable serves every test.
     */
    private static JdbcTemplate jdbc;
    /**
     * If no factory is registered, orElseThrow throws NoSuchElementException when the test
     * instance is built.
     */
    private final ColumnHandlerFactory factory = ServiceLoader.load(ColumnHandlerFactory.class).findFirst().orElseThrow();

    @BeforeClass
    public static void createTable() {
        jdbc = new JdbcTemplate(new DriverManagerDataSource("jdbc:oracle:thin:@localhost:1521/handlers"));
        // Every column is nullable, so each test fills only the columns it checks.
        jdbc.execute("CREATE TABLE V (ID NUMBER(10), R RAW(16), S VARCHAR2(20), B BLOB, C CLOB, TZ TIMESTAMP WITH TIME ZONE, TS TIMESTAMP)");
    }

    @After
    public void hexOff() {
        // With the property cleared, RAW handlers go back to the utl_raw.cast_to_raw form that
        // readsTheHexSettingOnEveryCall expects by default.
        System.clearProperty(DefaultStringColumnHandler.HEX_TO_RAW_GSK);
        jdbc.update("DELETE FROM V");
    }

    private <T> ColumnHandler<T> handler(Class<T> type, String column, ColumnSQLType sqlType, int jdbcType) {
        ColumnHandlerFactory.Context<T> context = new ColumnHandlerFactory.Context<>(type, column, sqlType, jdbcType);
        ColumnHandler<T> handler = factory.getColumnHandler(context);
        // getColumnHandler returns null for types it does not handle, as the INTEGER case in
        // handlesColumnValues shows, and this call would then throw.
        handler.setContext(context);
        return handler;
    }

    private <T> T roundTrip(ColumnHandler<T> handler, String column, T value) {
        // Emptying V first keeps read's first-row lookup on the row just inserted.
        jdbc.update("DELETE FROM V");
        jdbc.update(con -> {
            // The placeholder comes from the handler: RAW and VARBINARY columns get a wrapped ?,
            // while BLOB columns get a bare ?.
            PreparedStatement ps = con.prepareStatement("INSERT INTO V (" + column + ") VALUES (" + handler.createPlaceHolder() + ")");
            handler.bindValue(ps, 1, value);
            return ps;
        });
        return read(handler, "SELECT " + column + " FROM V");
    }

    private <T> T read(ColumnHandler<T> handler, String sql) {
        // Only the first row is mapped, and an empty result gives null.
        return jdbc.query(sql, rs -> rs.next() ? handler.mapRow(rs) : null);
    }

    private static void hex(boolean on) {
        System.setProperty(DefaultStringColumnHandler.HEX_TO_RAW_GSK, String.valueOf(on));
    }

    @Test
    public void handlesColumnValues() {
        ColumnHandler<byte[]> bytes = handler(byte[].class, "R", ColumnSQLType.RAW, Types.VARBINARY);
        ColumnHandler<String> text = handler(String.class, "R", ColumnSQLType.RAW, Types.VARBINARY);
        assertArrayEquals("AB".getBytes(), roundTrip(bytes, "R", "AB".getBytes()));
        // writeValue yields a SQL literal that is spliced into the statement text, and the quote
        // in O'Br checks that the literal escapes single quotes.
        jdbc.update("UPDATE V SET R = " + bytes.writeValue("O'Br".getBytes()));
        assertArrayEquals("O'Br".getBytes(), read(bytes, "SELECT R FROM V"));
        // A String handler on the RAW column writes text that reads back as the bytes of that
        // text.
        jdbc.update("UPDATE V SET R = " + text.writeValue("it's"));
        assertArrayEquals("it's".getBytes(), read(bytes, "SELECT R FROM V"));
        // With hex on, byte and text values are treated as hex digits in both directions, so each
        // value below reads back unchanged.
        hex(true);
        assertArrayEquals("4142".getBytes(), roundTrip(bytes, "R", "4142".getBytes()));
        assertEquals("4142", roundTrip(text, "R", "4142"));
        jdbc.update("UPDATE V SET R = " + bytes.writeValue("4142".getBytes()));
        assertEquals("4142", read(text, "SELECT R FROM V"));
        jdbc.update("UPDATE V SET R = " + text.writeValue("4344"));
        assertEquals("4344", read(text, "SELECT R FROM V"));

        ColumnHandler<String> blob = handler(String.class, "B", ColumnSQLType.BLOB, Types.BLOB);
        // A String handler on a BLOB column writes the bytes of the text, which read back through
        // plain JDBC.
        jdbc.update("UPDATE V SET B = " + blob.writeValue("it's"));
        assertArrayEquals("it's".getBytes(), jdbc.queryForObject("SELECT B FROM V", byte[].class));

        jdbc.update("UPDATE V SET C = 'clob', S = 'short'");
        ColumnHandler<String> clob = handler(String.class, "C", ColumnSQLType.CLOB, Types.CLOB);
        // A non-null column aliased C_00AF directly after C is returned in place of the CLOB. If
        // that column is NULL, the CLOB is returned, and a companion without the alias is ignored.
        assertEquals("short", read(clob, "SELECT C, S AS C_00AF FROM V"));
        assertEquals("clob", read(clob, "SELECT C, NULL AS C_00AF FROM V"));
        assertEquals("clob", read(clob, "SELECT C, S FROM V"));
        // The byte[] handler returns the same companion value as bytes.
        assertArrayEquals("short".getBytes(), read(handler(byte[].class, "C", ColumnSQLType.CLOB, Types.CLOB), "SELECT C, S AS C_00AF FROM V"));

        Timestamp when = Timestamp.valueOf("2026-12-16 10:20:30");
        // Both timestamp columns get the same value, so each handler can be checked against one
        // expected Date.
        jdbc.update("UPDATE V SET TZ = ?, TS = ?", when, when);
        // Each handler must give a Date equal in milliseconds to the timestamp that was written.
        assertEquals(new Date(when.getTime()), read(handler(Date.class, "TZ", ColumnSQLType.TIMESTAMP, -101), "SELECT TZ FROM V"));
        assertEquals(new Date(when.getTime()), read(handler(Date.class, "TS", ColumnSQLType.TIMESTAMP, -102), "SELECT TS FROM V"));
        jdbc.update("UPDATE V SET TZ = NULL");
        // A NULL timestamp maps to null.
        assertNull(read(handler(Date.class, "TZ", ColumnSQLType.TIMESTAMP, -101), "SELECT TZ FROM V"));
        // This factory gives no handler for INTEGER columns.
        assertNull(factory.getColumnHandler(new ColumnHandlerFactory.Context<>(Integer.class, "ID", ColumnSQLType.INTEGER, Types.INTEGER)));
    }

    @Test
    public void findsTheCompanionOnlyRightAfterTheClob() {
        // One row with all three columns filled, so every query below has a non-null companion
        // candidate.
        jdbc.update("INSERT INTO V (ID, C, S) VALUES (1, 'clob', 'short')");
        ColumnHandler<String> clob = handler(String.class, "C", ColumnSQLType.CLOB, Types.CLOB);
        // In each of these three queries one condition is broken: S is not next to C, or its alias
        // differs. The CLOB value is returned each time.
        assertEquals("clob", read(clob, "SELECT C, ID, S AS C_00AF FROM V"));
        assertEquals("clob", read(clob, "SELECT C, S AS C_00A FROM V"));
        assertEquals("clob", read(clob, "SELECT C, S AS C_00AG FROM V"));
        // The companion is found after C even when C is not the first column. C_00A and C_00AG are
        // refused while C_ABCDEF is accepted, so the alias is checked by pattern and not as one
        // fixed name.
        assertEquals("short", read(clob, "SELECT ID, C, S AS C_ABCDEF FROM V"));
    }

    @Test
    public void readsTheHexSettingOnEveryCall() {
        ColumnHandler<byte[]> bytes = handler(byte[].class, "R", ColumnSQLType.VARBINARY, Types.VARBINARY);
        // Without the property, the placeholder wraps ? in utl_raw.cast_to_raw.
        assertEquals("utl_raw.cast_to_raw(?)", bytes.createPlaceHolder());
        hex(true);
        // The same handler object switches to hextoraw once the property is set, which shows the
        // setting is not cached at creation.
        assertEquals("hextoraw(?)", bytes.createPlaceHolder());
        assertEquals("hextoraw('4142')", bytes.writeValue("4142".getBytes()));
        hex(false);
        // Turning the property off again switches writeValue back without a new handler.
        assertEquals("utl_raw.cast_to_raw('AB')", bytes.writeValue("AB".getBytes()));
    }

    @Test
    public void treatsOtherTypesAsPlainColumns() {
        // Hex is switched on to show that it has no effect on BLOB and VARCHAR handlers.
        hex(true);
        ColumnHandler<byte[]> bytes = handler(byte[].class, "B", ColumnSQLType.BLOB, Types.BLOB);
        assertEquals("?", bytes.createPlaceHolder());
        assertArrayEquals("AB".getBytes(), roundTrip(bytes, "B", "AB".getBytes()));
        ColumnHandler<String> text = handler(String.class, "S", ColumnSQLType.VARCHAR, Types.VARCHAR);
        // VARCHAR literals are quoted, with embedded quotes doubled.
        assertEquals("'it''s'", text.writeValue("it's"));
        assertEquals("it's", roundTrip(text, "S", "it's"));
    }
}
