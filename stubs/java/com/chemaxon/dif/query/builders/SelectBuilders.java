package com.chemaxon.dif.query.builders;

import com.chemaxon.dif.query.api.SelectBuilder;
import com.chemaxon.dif.query.spi.AppenderFactory;
import com.chemaxon.dif.query.spi.FragmentSource;
import com.chemaxon.dif.query.spi.SQLSelectStatement;
import com.chemaxon.dif.query.spi.SelectAppender;
import com.chemaxon.dif.query.spi.SymbolProvider;
import com.chemaxon.dif.query.spi.support.FieldMatchClause;
import com.im.commons.db.dml.TableColumn;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.dml.Operators;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for the host's select builders. */
public final class SelectBuilders {

    private SelectBuilders() {
    }

    /**
     * Selects the id column from the entity's table. A term becomes the appender factory's field
     * match, else the host's plain clause; the sort is the factory's, else the directive's fields.
     */
    public static SelectBuilder create(DFEntity master, DFField idField, AppenderFactory appenderFactory,
            Map<String, Object> options) {
        return (stmt, expr, sort) -> {
            stmt.setTable(master.getTableInfo());
            stmt.addSelect(column(idField));
            if (expr.getField() != null) {
                SelectAppender.FieldMatch match = appenderFactory.createFieldOpClause(expr.getField(), expr.getOperator(),
                        expr.getOptions());
                if (match == null) {
                    match = expr.getOperator().equals(Operators.CONTAINS) ? new FieldMatchClause.Contains()
                            : new FieldMatchClause.InList(true, Operators.isCaseInsensitive(expr.getOptions()));
                }
                match.setColumn(column(expr.getField()));
                match.setValue(expr.getValues().toArray());
                match.appendStatement(stmt);
            }
            SelectAppender.Sort order = appenderFactory.createSortOrder(sort);
            if (order == null && sort != null && !sort.getFields().isEmpty()) {
                order = new ColumnSort();
                for (DFField field : sort.getFields()) {
                    order.addSort(column(field), true);
                }
            }
            if (order != null) {
                order.appendStatement(stmt);
            }
        };
    }

    private static TableColumn column(DFField field) {
        return new TableColumn(field.getEntity().getTableInfo(), field.getColumn(), field.getJdbcType());
    }

    /** Sorts by plain columns. */
    private static final class ColumnSort implements SelectAppender.Sort, FragmentSource.Sort {

        private final List<TableColumn> columns = new ArrayList<>();
        private final List<Boolean> ascending = new ArrayList<>();

        @Override
        public void addSort(TableColumn column, boolean asc) {
            columns.add(column);
            ascending.add(asc);
        }

        @Override
        public void appendStatement(SQLSelectStatement stmt) {
            stmt.addOrderBy(this);
        }

        @Override
        public Iterable<TableColumn> getSortByColumns() {
            return columns;
        }

        @Override
        public String createSelectFragment(SymbolProvider stmt, TableColumn column) {
            return stmt.getColumnRef(column.getTable().getName(), column.getColumn());
        }

        @Override
        public String createFragment(SymbolProvider stmt) {
            List<String> parts = new ArrayList<>();
            for (int i = 0; i < columns.size(); i++) {
                parts.add(createSelectFragment(stmt, columns.get(i)) + (ascending.get(i) ? " ASC" : " DESC"));
            }
            return String.join(", ", parts);
        }
    }
}
