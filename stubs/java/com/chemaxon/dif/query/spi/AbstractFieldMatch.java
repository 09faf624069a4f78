package com.chemaxon.dif.query.spi;

import com.im.commons.db.dml.TableColumn;

import java.io.Serializable;

/** Stand-in for the host's base of a field match: a WHERE fragment on the column the host sets. */
public abstract class AbstractFieldMatch implements SelectAppender.FieldMatch, FragmentSource {

    private TableColumn column;
    private SQLSelectStatement statement;

    @Override
    public void setColumn(TableColumn column) {
        this.column = column;
    }

    public TableColumn getColumn() {
        return column;
    }

    @Override
    public void appendStatement(SQLSelectStatement stmt) {
        this.statement = stmt;
        defineParameters(stmt);
        stmt.addWhere(this);
    }

    protected abstract void defineParameters(SQLSelectStatement stmt);

    /** The stand-in binds each value where resolveValue places it, so nothing is kept here. */
    protected void defineParameter(int index, int jdbcType) {
    }

    protected String getFieldRef(SymbolProvider stmt) {
        return stmt.getColumnRef(column.getTable().getName(), column.getColumn());
    }

    /** Binds the value and answers its placeholder. */
    protected String resolveValue(SymbolProvider stmt, Serializable value, int index, int jdbcType) {
        statement.addParameter(value, jdbcType);
        return "?";
    }
}
