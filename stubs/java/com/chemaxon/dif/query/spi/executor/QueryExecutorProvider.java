package com.chemaxon.dif.query.spi.executor;

/** Stand-in for the host's executor provider, found through its service registrations. */
public interface QueryExecutorProvider {

    /** An executor for the query, or null where this provider does not run it. */
    QueryExecutor getExecutor(ExecutorContext ctx);
}
