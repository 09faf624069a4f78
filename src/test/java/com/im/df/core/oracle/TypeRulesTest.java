/*
 * Checks the Oracle type rules: how JdbcTypeSupport picks a JDBC type from a native name,
 * precision and scale, how OracleDBInfo amends native types, and how it turns metadata default
 * text into a value.
 */
package com.im.df.core.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.im.commons.db.ddl.DBDatabaseInfo.ColumnSQLType;
import com.im.commons.db.ddl.DBDatabaseInfo.NativeType;

import java.sql.Types;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class TypeRulesTest {

    private final OracleDBInfo info = new OracleDBInfo("\"", null, null, false, false);

    @Test
    public void choosesTheJdbcTypeByPrecisionAndScale() {
        JdbcTypeSupport types = new JdbcTypeSupport(new JdbcTemplate(StandIn.platform("types").getDataSource()));
        // With scale 0, NUMBER maps by precision: 9 gives INTEGER, 10 gives BIGINT and 40 gives
        // DECIMAL; scale 2 gives NUMERIC, and the size-only overload with 0 gives DECIMAL.
        assertEquals(Types.INTEGER, types.findJdbcType("NUMBER", 9, 0));
        assertEquals(Types.BIGINT, types.findJdbcType("NUMBER", 10, 0));
        assertEquals(Types.NUMERIC, types.findJdbcType("NUMBER", 10, 2));
        assertEquals(Types.DECIMAL, types.findJdbcType("NUMBER", 0));
        assertEquals(Types.DECIMAL, types.findJdbcType("NUMBER", 40, 0));
        assertEquals(-101, types.findJdbcType("TIMESTAMP(6) WITH TIME ZONE", 13));
        assertEquals(Types.DATE, types.findJdbcType("DATE", 7));
        // A name with no rule, such as NVARCHAR2, falls back to OTHER.
        assertEquals(Types.OTHER, types.findJdbcType("NVARCHAR2", 10));
    }

    @Test
    public void amendsNativeTypes() {
        // The lower-case name still becomes VARCHAR, so the name match ignores case.
        assertEquals(ColumnSQLType.VARCHAR, info.nativeType(Types.OTHER, "nvarchar2", 10, 0).getColumnType());
        // A CLOB drops the size and scale it is given to 0.
        NativeType clob = info.nativeType(Types.CLOB, "CLOB", 4000, 3);
        assertEquals(0, clob.getSize());
        assertEquals(0, clob.getScale());
        // NUMBER with size 0 and scale -100 becomes size 22 and scale 2, while scale -84 with size
        // 5 is kept.
        NativeType number = info.nativeType(Types.NUMERIC, "NUMBER", 0, -100);
        assertEquals(22, number.getSize());
        assertEquals(2, number.getScale());
        assertEquals(-84, info.nativeType(Types.NUMERIC, "NUMBER", 5, -84).getScale());
    }

    @Test
    public void preparesDefaults() {
        // NULL followed by whitespace gives null; CHAR and DATE text is trimmed and unquoted, with
        // doubled quotes collapsed; NUMERIC keeps its quotes; a null type only trims.
        assertNull(info.prepareDefaultFromDatabaseMetadata("NULL \n", ColumnSQLType.VARCHAR));
        assertEquals("it's", info.prepareDefaultFromDatabaseMetadata("'it''s' ", ColumnSQLType.CHAR));
        assertEquals("2026-12-16", info.prepareDefaultFromDatabaseMetadata("'2026-12-16'", ColumnSQLType.DATE));
        assertEquals("'5'", info.prepareDefaultFromDatabaseMetadata("'5' ", ColumnSQLType.NUMERIC));
        assertEquals("x", info.prepareDefaultFromDatabaseMetadata(" x ", null));
    }
}
