package com.chemaxon.dif.query.api;

import com.chemaxon.dif.query.spi.FragmentSource;
import com.chemaxon.dif.query.spi.SQLSelectStatement;
import com.im.commons.db.ddl.DBDatabaseInfo;
import com.im.commons.db.ddl.DBTableInfo;
import com.im.commons.db.dml.TableColumn;
import com.im.commons.db.dml.TermEncoder;
import com.im.commons.db.util.SchemaQualifiedName;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.jdbc.core.SqlParameterValue;

/** Stand-in for the host's select statements. */
public final class SQLSelectStatements {

    private SQLSelectStatements() {
    }

    public static SQLSelectStatement create(DBDatabaseInfo dbInfo) {
        return new Statement();
    }

    /**
     * SELECT DISTINCT (unless forbidden) over one table under the alias T1; with DISTINCT the
     * sorts' columns join the select list.
     */
    private static final class Statement implements SQLSelectStatement {

        private static final String ALIAS = "T1";

        private DBTableInfo table;
        private final List<TableColumn> selects = new ArrayList<>();
        private final List<FragmentSource> wheres = new ArrayList<>();
        private final List<FragmentSource.Sort> sorts = new ArrayList<>();
        private final List<Object> parameters = new ArrayList<>();
        private final TermEncoder encoder = new TermEncoder();
        private boolean distinct = true;

        @Override
        public String getColumnRef(SchemaQualifiedName tableName, String column) {
            return (tableName.equals(table.getName()) ? ALIAS : tableName.toString()) + "." + column;
        }

        @Override
        public TermEncoder getEncoder() {
            return encoder;
        }

        @Override
        public void setTable(DBTableInfo table) {
            this.table = table;
        }

        @Override
        public void addSelect(TableColumn column) {
            selects.add(column);
        }

        @Override
        public void addWhere(FragmentSource where) {
            wheres.add(where);
        }

        @Override
        public void addOrderBy(FragmentSource.Sort sort) {
            sorts.add(sort);
        }

        @Override
        public void addParameter(Object value, int jdbcType) {
            parameters.add(new SqlParameterValue(jdbcType, value));
        }

        @Override
        public List<Object> getParameters() {
            return parameters;
        }

        @Override
        public void forbidDistinct(boolean forbid) {
            distinct = !forbid;
        }

        @Override
        public String build() {
            parameters.clear();
            Set<String> select = new LinkedHashSet<>();
            for (TableColumn column : selects) {
                select.add(getColumnRef(column.getTable().getName(), column.getColumn()));
            }
            List<String> where = new ArrayList<>();
            for (FragmentSource fragment : wheres) {
                where.add(fragment.createFragment(this));
            }
            List<String> orderBy = new ArrayList<>();
            for (FragmentSource.Sort sort : sorts) {
                if (distinct) {
                    for (TableColumn column : sort.getSortByColumns()) {
                        select.add(sort.createSelectFragment(this, column));
                    }
                }
                orderBy.add(sort.createFragment(this));
            }
            StringBuilder sql = new StringBuilder("SELECT ").append(distinct ? "DISTINCT " : "")
                    .append(String.join(", ", select))
                    .append(" FROM ").append(table.getName()).append(' ').append(ALIAS);
            if (!where.isEmpty()) {
                sql.append(" WHERE ").append(String.join(" AND ", where));
            }
            if (!orderBy.isEmpty()) {
                sql.append(" ORDER BY ").append(String.join(", ", orderBy));
            }
            return sql.toString();
        }
    }
}
