package com.chemaxon.dif.query.spi.inlist;

import com.chemaxon.dif.query.spi.SQLTranslator;
import com.im.df.api.dml.DFTermExpression;
import com.im.df.api.dml.Operators;

/** Stand-in for the host's base translator of in-list terms. */
public abstract class InListSqlTranslator implements SQLTranslator {

    /** The number of values above which a list leaves SQL. */
    public abstract int threshold();

    /** NON_SQL for an IN_LIST term, else UNKNOWN. */
    @Override
    public ExpressionType accept(DFTermExpression expr) {
        return Operators.IN_LIST.equals(expr.getOperator()) ? ExpressionType.NON_SQL : ExpressionType.UNKNOWN;
    }
}
