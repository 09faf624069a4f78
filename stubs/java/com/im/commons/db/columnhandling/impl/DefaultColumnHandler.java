package com.im.commons.db.columnhandling.impl;

import com.im.commons.db.columnhandling.ColumnHandler;
import com.im.commons.db.columnhandling.ColumnHandlerFactory;
import com.im.commons.db.ddl.DBDatabaseInfo.ColumnSQLType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** Stand-in for the host's base of the default handlers: public methods call the default* ones. */
public abstract class DefaultColumnHandler<T> implements ColumnHandler<T> {

    private ColumnHandlerFactory.Context<T> context;

    @Override
    public void setContext(ColumnHandlerFactory.Context<T> context) {
        this.context = context;
    }

    protected String getColumnName() {
        return context.getColumnName();
    }

    protected ColumnSQLType getSqlType() {
        return context.getSqlType();
    }

    protected int getJdbcType() {
        return context.getJdbcType();
    }

    @Override
    public final T mapRow(ResultSet rs) throws SQLException {
        return defaultMapRow(rs);
    }

    @Override
    public final String createPlaceHolder() {
        return defaultCreatePlaceHolder();
    }

    @Override
    public final void bindValue(PreparedStatement stmt, int index, T value) throws SQLException {
        defaultBindValue(stmt, index, value);
    }

    @Override
    public final String writeValue(T value) {
        return defaultWriteValue(value);
    }

    public abstract T defaultMapRow(ResultSet rs) throws SQLException;

    protected String defaultCreatePlaceHolder() {
        return "?";
    }

    protected abstract void defaultBindValue(PreparedStatement stmt, int index, T value) throws SQLException;

    protected abstract String defaultWriteValue(T value);
}
