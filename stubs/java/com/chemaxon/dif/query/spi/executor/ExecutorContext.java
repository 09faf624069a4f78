package com.chemaxon.dif.query.spi.executor;

import com.chemaxon.dif.query.api.QueryDefinition;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.support.SortDirective;

/** Stand-in for the host's context of a query run: the definition, the master entity and the sort. */
public final class ExecutorContext {

    private final QueryDefinition queryDefinition;
    private final DFEntity masterEntity;
    private final SortDirective sort;

    public ExecutorContext(QueryDefinition queryDefinition, DFEntity masterEntity, SortDirective sort) {
        this.queryDefinition = queryDefinition;
        this.masterEntity = masterEntity;
        this.sort = sort;
    }

    public QueryDefinition getQueryDefinition() {
        return queryDefinition;
    }

    public DFEntity getMasterEntity() {
        return masterEntity;
    }

    public SortDirective getSort() {
        return sort;
    }
}
