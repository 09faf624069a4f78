package com.chemaxon.dif.query.spi.executor;

import java.sql.SQLException;
import java.util.List;

/** Stand-in for the host's query executor. */
public interface QueryExecutor {

    /** The ids found. */
    List<Object> execute() throws SQLException;
}
