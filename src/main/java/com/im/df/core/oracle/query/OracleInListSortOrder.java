/*
 * Orders query rows by where their column value sits in a fixed list, using a DECODE expression as
 * the ORDER BY term. appendStatement registers the sort only when the list has values.
 * createFragment later builds the expression from the statement's column reference and literal
 * encoder.
 */
package com.im.df.core.oracle.query;

import com.chemaxon.dif.query.spi.FragmentSource;
import com.chemaxon.dif.query.spi.SQLSelectStatement;
import com.chemaxon.dif.query.spi.SelectAppender;
import com.chemaxon.dif.query.spi.SymbolProvider;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.im.commons.db.dml.TableColumn;
import com.im.commons.db.dml.TermEncoder;
import com.im.commons.db.util.SchemaQualifiedName;

import java.util.List;

/*
 * sorts by a constant list of values
 * to do that it constructs DECODE(field, val1, 1, val2, 2, ...)
 * and only that DECODE expression is used in the sort order
 * the values come from the in-list field match of the factory
 */
class OracleInListSortOrder implements SelectAppender.Sort, FragmentSource.Sort {

    private final List<Object> vals;
    private final TableColumn tc;
    
    /**
     * Both arguments must be non-null; the list is stored as passed, not copied.
     */
    OracleInListSortOrder(List<Object> vals, TableColumn tc) {
        Preconditions.checkNotNull(vals, "sorted values cannot be null");
        Preconditions.checkNotNull(tc, "table column cannot be null");

        this.tc = tc;
        this.vals = vals;
    }

    @Override
    public String createFragment(SymbolProvider stmt) {
        // An empty list gives no DECODE pairs, so it is rejected here as well as skipped in
        // appendStatement.
        Preconditions.checkArgument(!vals.isEmpty(), "sorted values cannot be empty");

        StringBuilder sb = new StringBuilder();
        SchemaQualifiedName sqn = tc.getTable().getName();
        String ref = stmt.getColumnRef(sqn, tc.getColumn());
        TermEncoder encoder = stmt.getEncoder();
        int type = tc.getJdbcType();

        sb.append("DECODE(");
        sb.append(ref);
        int i = 1;
        // Example: values a and b give DECODE(ref, <a>, 1, <b>, 2), with each value encoded as a
        // literal of the column's JDBC type. Rows matching no value get NULL from DECODE.
        for (Object val : vals) {
            sb.append(", ").append(encoder.encodeLiteral(val, type)).append(", ").append(i);
            i++;
        }
        sb.append(")");

        return sb.toString();
    }

    @Override
    public void addSort(TableColumn column, boolean ascending) {
        // No columns can be added, since the order is fixed by the list.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void appendStatement(SQLSelectStatement stmt) {
        if (!vals.isEmpty()) {
            stmt.addOrderBy(this);
        }
    }

    @Override
    public Iterable<TableColumn> getSortByColumns() {
        return ImmutableList.of(this.tc);
    }

    @Override
    public String createSelectFragment(SymbolProvider stmt, TableColumn column) {
        // Uses the column passed in, not the stored one.
        SchemaQualifiedName sqn = column.getTable().getName();
        return stmt.getColumnRef(sqn, column.getColumn());
    }

}
