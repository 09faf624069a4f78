package com.chemaxon.dif.query.spi.support;

import com.chemaxon.dif.query.spi.AbstractFieldMatch;
import com.chemaxon.dif.query.spi.SQLSelectStatement;
import com.chemaxon.dif.query.spi.SymbolProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for the host's plain field matches. */
public final class FieldMatchClause {

    private FieldMatchClause() {
    }

    /** col [NOT] IN (?, ...), in upper case on both sides when case-insensitive; keeps its values. */
    public static class InList extends AbstractFieldMatch {

        private final boolean in;
        private final boolean caseInsensitive;
        private List<Object> values;

        public InList(boolean in, boolean caseInsensitive) {
            this.in = in;
            this.caseInsensitive = caseInsensitive;
        }

        @Override
        public void setValue(Object... value) {
            this.values = Arrays.asList(value);
        }

        public List<Object> getValue() {
            return values;
        }

        @Override
        protected void defineParameters(SQLSelectStatement stmt) {
            for (int i = 0; i < values.size(); i++) {
                defineParameter(i, getColumn().getJdbcType());
            }
        }

        @Override
        public String createFragment(SymbolProvider stmt) {
            List<String> placeholders = new ArrayList<>();
            for (int i = 0; i < values.size(); i++) {
                String p = resolveValue(stmt, (Serializable) values.get(i), i, getColumn().getJdbcType());
                placeholders.add(caseInsensitive ? "UPPER(" + p + ")" : p);
            }
            String ref = caseInsensitive ? "UPPER(" + getFieldRef(stmt) + ")" : getFieldRef(stmt);
            return ref + (in ? " IN (" : " NOT IN (") + String.join(", ", placeholders) + ")";
        }
    }

    /** The plain CONTAINS: UPPER(col) LIKE UPPER(?) with the value between % signs. */
    public static class Contains extends AbstractFieldMatch {

        private Object value;

        @Override
        public void setValue(Object... value) {
            this.value = value[0];
        }

        @Override
        protected void defineParameters(SQLSelectStatement stmt) {
            defineParameter(0, java.sql.Types.VARCHAR);
        }

        @Override
        public String createFragment(SymbolProvider stmt) {
            return "UPPER(" + getFieldRef(stmt) + ") LIKE UPPER("
                    + resolveValue(stmt, "%" + value + "%", 0, java.sql.Types.VARCHAR) + ")";
        }
    }
}
