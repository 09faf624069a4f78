/*
 * Checks that IN-list terms above a size limit leave SQL and run through a QueryExecutor, found
 * through ServiceLoader as the host finds them. run asks the first SQLTranslator to classify the
 * term and expects NON_SQL. It then asks each QueryExecutorProvider for an executor until one
 * returns non-null, and executes that executor. The MASTER table is made once and its entity is
 * shared by all tests, and ids are compared as sets because the executor's order is not checked.
 */
package com.im.df.core.oracle;

import static org.junit.Assert.assertEquals;

import com.chemaxon.dif.query.spi.SQLTranslator;
import com.chemaxon.dif.query.spi.SQLTranslator.ExpressionType;
import com.chemaxon.dif.query.spi.executor.ExecutorContext;
import com.chemaxon.dif.query.spi.executor.QueryExecutor;
import com.chemaxon.dif.query.spi.executor.QueryExecutorProvider;
import com.chemaxon.dif.query.spi.inlist.InListNonSqlQueryDefinition;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.dml.DFTermExpression;
import com.im.df.api.dml.Operators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.ServiceLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class LargeInListTest {

    private static OracleDatabasePlatform platform;
    private static DFEntity master;

    @BeforeClass
    public static void createMaster() {
        platform = StandIn.platform("inlist");
        JdbcTemplate jdbc = new JdbcTemplate(platform.getDataSource());
        jdbc.execute("CREATE TABLE MASTER (ID NUMBER(9) PRIMARY KEY, CODE NUMBER(9), NAME VARCHAR2(10))");
        // numbers(30001) runs from 0 to 30000, so codes 10, 30000 and 24999 are in the list and
        // 50000 is not. Rows 1 to 3 match.
        jdbc.update("INSERT INTO MASTER VALUES (1, 10, 'a'), (2, 30000, 'b'), (3, 24999, 'c'), (4, 50000, 'd')");
        master = StandIn.entity(platform, "MASTER");
    }

    /** As the host runs a term: the registered translator, then the first registered executor for it. */
    private static List<Object> run(String column, List<Object> values) throws Exception {
        DFField field = new DFField(master, column);
        DFTermExpression term = new DFTermExpression(field, Operators.IN_LIST, values, Collections.emptyMap());
        SQLTranslator translator = ServiceLoader.load(SQLTranslator.class).findFirst().orElseThrow();
        assertEquals(ExpressionType.NON_SQL, translator.accept(term));
        ExecutorContext ctx = new ExecutorContext(new InListNonSqlQueryDefinition(field, values), master, null);
        // A provider returns null for a context it does not take, so the first non-null executor
        // is used. If none is found, orElseThrow throws NoSuchElementException.
        QueryExecutor executor = ServiceLoader.load(QueryExecutorProvider.class).stream()
                .map(p -> p.get().getExecutor(ctx)).filter(Objects::nonNull).findFirst().orElseThrow();
        return executor.execute();
    }

    /**
     * Gives the Integers 0 to count-1.
     */
    private static List<Object> numbers(int count) {
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            values.add(i);
        }
        return values;
    }

    @Test
    public void findsTheMastersOfALargeList() throws Exception {
        List<Object> ids = run("CODE", numbers(30001));
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3)), new HashSet<>(ints(ids)));
        JdbcTemplate jdbc = new JdbcTemplate(platform.getDataSource());
        // After the run DIF_INLIST_INTEGER is empty, so the executor leaves no list values behind
        // in it.
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM DIF_INLIST_INTEGER", Integer.class));
    }

    @Test
    public void keepsTheThresholdInSql() {
        DFTermExpression term = new DFTermExpression(new DFField(master, "CODE"), Operators.IN_LIST, numbers(25000), Collections.emptyMap());
        // 25000 values give UNKNOWN, while 25001 text values in runsTextListsAndReusesTheTable
        // give NON_SQL, so the list stays in SQL up to exactly 25000 values.
        assertEquals(ExpressionType.UNKNOWN, ServiceLoader.load(SQLTranslator.class).findFirst().orElseThrow().accept(term));
    }

    @Test
    public void runsTextListsAndReusesTheTable() throws Exception {
        // 25001 copies put the list one value over the limit, and only b matches a row.
        List<Object> names = new ArrayList<>(Collections.nCopies(25001, "x"));
        names.set(7, "b");
        assertEquals(Collections.singletonList(2), ints(run("NAME", names)));
        // The second run must find b and d and nothing kept from the first run's list.
        names.set(8, "d");
        assertEquals(new HashSet<>(Arrays.asList(2, 4)), new HashSet<>(ints(run("NAME", names))));
    }

    private static List<Integer> ints(List<Object> ids) {
        List<Integer> result = new ArrayList<>();
        // Ids may come back as any Number type, and intValue makes them comparable with Integer.
        ids.forEach(id -> result.add(((Number) id).intValue()));
        return result;
    }
}
