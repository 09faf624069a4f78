package com.chemaxon.dif.query.spi;

import com.im.df.api.dml.DFTermExpression;

/** Stand-in for the host's translator that says how a term is to be run. */
public interface SQLTranslator {

    enum ExpressionType {
        SQL, NON_SQL, UNKNOWN
    }

    ExpressionType accept(DFTermExpression expr);
}
