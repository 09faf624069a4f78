package com.im.commons.db.columnhandling;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** Stand-in for the host's column handler: reads, binds and writes values of one column. */
public interface ColumnHandler<T> {

    /** The host hands the column to the handler after the factory made it. */
    void setContext(ColumnHandlerFactory.Context<T> context);

    T mapRow(ResultSet rs) throws SQLException;

    String createPlaceHolder();

    void bindValue(PreparedStatement stmt, int index, T value) throws SQLException;

    String writeValue(T value);
}
