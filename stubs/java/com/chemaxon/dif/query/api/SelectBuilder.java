package com.chemaxon.dif.query.api;

import com.chemaxon.dif.query.spi.SQLSelectStatement;
import com.im.df.api.dml.DFTermExpression;
import com.im.df.api.support.SortDirective;

/** Stand-in for the host's select builder. */
public interface SelectBuilder {

    void build(SQLSelectStatement stmt, DFTermExpression expr, SortDirective sort);
}
