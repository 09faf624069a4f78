/*
 * Checks the SQL that the select builders produce for CONTAINS and sorted IN_LIST terms on the
 * Oracle platform, then runs that SQL on the DOCS table. query builds a fresh appender registry
 * and statement from the schema's DBInfo, and lets SelectBuilders fill the statement for one term
 * and sort. It keeps the SQL text in sql for the assertions that follow and runs it with the
 * statement's parameters. Only BODY has an Oracle Text index, and that index decides whether
 * CONTAINS becomes a text search.
 */
package com.im.df.core.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.chemaxon.dif.db.api.schema.DBSchemaImpl;
import com.chemaxon.dif.query.api.SQLSelectStatements;
import com.chemaxon.dif.query.appender.AppenderFactoryRegistry;
import com.chemaxon.dif.query.builders.SelectBuilders;
import com.chemaxon.dif.query.spi.SQLSelectStatement;
import com.google.common.collect.ImmutableMap;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.dml.DFOperator;
import com.im.df.api.dml.DFTermExpression;
import com.im.df.api.dml.Operators;
import com.im.df.api.support.SortDirective;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class QueriesTest {

    private static DBSchemaImpl schema;
    private static JdbcTemplate jdbc;
    private static DFEntity docs;
    /**
     * Set by each query call and used as the assertion message, so a failure shows the generated
     * SQL.
     */
    private String sql;
    /**
     * Option that asks for rows in the order of the IN-list values.
     */
    private static final Map<String, Object> SORTED = ImmutableMap.of(Operators.OPTION_SORTED_BY_LIST, true);

    /** The platform through the registrations, the DOCS table and its entity, as the host makes them. */
    @BeforeClass
    public static void createDocs() {
        OracleDatabasePlatform platform = StandIn.platform("queries");
        schema = new DBSchemaImpl(platform);
        jdbc = new JdbcTemplate(platform.getDataSource());
        jdbc.execute("CREATE TABLE DOCS (ID NUMBER(10) PRIMARY KEY, TITLE VARCHAR2(20), BODY CLOB)");
        jdbc.execute("CREATE INDEX DOCS_BODY ON DOCS(BODY) INDEXTYPE IS CTXSYS.CONTEXT");
        // The text search on BODY matches Hello and hello but not Othello, giving rows 1 and 3.
        jdbc.update("INSERT INTO DOCS VALUES (1, 'b', 'Hello world'), (2, 'a', 'Goodbye'), (3, 'c', 'hello, again'), (4, 'd', 'Othello')");
        docs = StandIn.entity(platform, "DOCS");
    }

    private List<Integer> query(String column, DFOperator op, Map<String, Object> options, SortDirective sort, Object... values) {
        AppenderFactoryRegistry factory = AppenderFactoryRegistry.create(schema.getDBInfo());
        SQLSelectStatement stmt = SQLSelectStatements.create(schema.getDBInfo());
        DFTermExpression term = new DFTermExpression(new DFField(docs, column), op, Arrays.asList(values), options);
        SelectBuilders.create(docs, docs.getIdField(), factory, ImmutableMap.of()).build(stmt, term, sort);
        sql = stmt.build();
        // Only the first column, the id, is read.
        return jdbc.query(sql, (rs, i) -> rs.getInt(1), stmt.getParameters().toArray());
    }

    @Test
    public void searchesOracleText() {
        assertEquals(new HashSet<>(Arrays.asList(1, 3)), new HashSet<>(query("BODY", Operators.CONTAINS, ImmutableMap.of(), null, "HELLO")));
        // The term becomes a CONTAINS(...) > 0 condition, with the search value bound as a
        // parameter.
        assertTrue(sql, sql.contains("(CONTAINS(T1.BODY, ?) > 0)"));
    }

    @Test
    public void searchesPlainlyWithoutTextIndex() {
        // TITLE has no text index, so the match is made without CONTAINS, and A finds title a in
        // row 2 regardless of case.
        assertEquals(Arrays.asList(2), query("TITLE", Operators.CONTAINS, ImmutableMap.of(), null, "A"));
        assertFalse(sql, sql.contains("CONTAINS("));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesSeveralTextValues() {
        // A text-index search takes exactly one value, and two values throw
        // IllegalArgumentException.
        query("BODY", Operators.CONTAINS, ImmutableMap.of(), null, "hello", "world");
    }

    @Test
    public void keepsTheListOrder() {
        // With SORTED and an empty sort directive, rows follow the list: c is row 3, a is row 2
        // and b is row 1.
        assertEquals(Arrays.asList(3, 2, 1), query("TITLE", Operators.IN_LIST, SORTED, SortDirective.EMPTY, "c", "a", "b"));
        // DECODE maps each listed value, written as a literal, to its 1-based position, and the
        // ORDER BY sorts on that position.
        assertTrue(sql, sql.endsWith("ORDER BY DECODE(T1.TITLE, 'c', 1, 'a', 2, 'b', 3)"));
    }

    @Test
    public void leavesTheOrderToTheHost() {
        // An explicit sort by TITLE takes precedence over the list order, giving a, b, c as rows
        // 2, 1, 3.
        SortDirective byTitle = new SortDirective(new DFField(docs, "TITLE"));
        assertEquals(Arrays.asList(2, 1, 3), query("TITLE", Operators.IN_LIST, SORTED, byTitle, "c", "a", "b"));
        // Without the SORTED option no DECODE is added and the order is not fixed, so only the set
        // of rows is compared.
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), new HashSet<>(query("TITLE", Operators.IN_LIST, ImmutableMap.of(), null, "b", "a")));
        assertFalse(sql, sql.contains("DECODE"));
    }
}
