/*
 * Supplies Oracle-specific query pieces: a CONTAINS filter when the field's column has a text
 * index, and a list-ordered sort for IN_LIST filters that ask for one. The IN_LIST match made by
 * createFieldOpClause is kept in a field and read by createSortOrder. The filter must therefore be
 * created before the sort on the same factory instance. Each method returns null where it adds
 * nothing.
 */
package com.im.df.core.oracle.query;

import com.chemaxon.dif.query.spi.AppenderFactory;
import com.chemaxon.dif.query.spi.SelectAppender;
import com.chemaxon.dif.query.spi.support.FieldMatchClause;
import com.im.commons.db.ddl.DBDatabaseInfo;
import com.im.df.api.ddl.DFField;
import com.im.df.api.dml.DFOperator;
import com.im.df.api.dml.Operators;
import com.im.df.api.support.SortDirective;
import com.im.df.impl.db.dao.DifDaoUtils;

import java.util.Map;

final class OracleAppenderFactory extends AppenderFactory {

    /** make field available to outer factory, some more hacking, a lot depends on thread execution */
    private FieldMatchClause.InList inListFieldMatch = null;
    
    @Override
    public SelectAppender.FieldMatch createFieldOpClause(DFField field, DFOperator op, Map<String, Object> values) {
        if (op.equals(Operators.CONTAINS)) {
            // Only the first column mapped to the field is checked for a text index.
            boolean oracleTextIndexPresent = DifDaoUtils.tableForField(field).getColumn(DifDaoUtils.columnNamesForField(field)[0]).isOracleTextIndexPresent();
            if (oracleTextIndexPresent) {
                return new ContainsFieldMatch();
            }
        }
        // IN_LIST clauses are remembered for sorting when isSortedByList is true for the values.
        if (op.equals(Operators.IN_LIST) && Operators.isSortedByList(values)) {
            boolean caseInsensitive = Operators.isCaseInsensitive(values);
            // The match is kept so that a later createSortOrder can order rows by the position of
            // their value in the list.
            inListFieldMatch = new FieldMatchClause.InList(true, caseInsensitive);
            return inListFieldMatch;
        }
        return null;
    }

    @Override
    public SelectAppender.Sort createSortOrder(SortDirective sd) {
        // An explicit sort directive takes precedence; the list order applies only for a null or
        // EMPTY directive.
        if ((sd != null) && !sd.equals(SortDirective.EMPTY)) {
            return null;
        }
        // comes from outer or null
        if (this.inListFieldMatch == null) {
            return null;
        }
        // The match's values and column are read at this point, and a null list or column fails
        // the sort order's null checks.
        return new OracleInListSortOrder(this.inListFieldMatch.getValue(), this.inListFieldMatch.getColumn());
    }

    @Override
    public SelectAppender.JoinMatch createInnerJoin() {
        return null;
    }

    public static final class OracleAppenderFactoryProvider implements AppenderFactory.AppenderFactoryProvider {

        @Override
        public OracleAppenderFactory create(DBDatabaseInfo dbInfo) {
            return new OracleAppenderFactory();
        }
    }
}
