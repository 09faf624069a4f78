package com.chemaxon.dif.query.spi.inlist;

import com.chemaxon.dif.query.spi.AppenderFactory;
import com.chemaxon.dif.query.spi.FragmentSource;
import com.chemaxon.dif.query.spi.SQLSelectStatement;
import com.im.commons.db.ddl.DBTableInfo;
import com.im.commons.db.dml.TableColumn;
import com.im.commons.db.dml.TermEncoder;
import com.im.commons.db.util.SchemaQualifiedName;
import com.im.df.api.ddl.DFField;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the host's wrapper of a select statement that restricts the field's column to the
 * IDs of the in-list temporary table; everything else goes to the original statement.
 */
public abstract class InListSelectStatement implements SQLSelectStatement {

    private final SQLSelectStatement original;

    protected InListSelectStatement(SQLSelectStatement original, AppenderFactory appenderFactory, DFField field) {
        this.original = original;
        FieldType type = FieldType.getType(field, true);
        DBTableInfo tempTable = new DBTableInfo(
                SchemaQualifiedName.schemaPlusTable(null, FieldType.getTableName(type)), Collections.emptyList());
        original.addWhere(stmt -> {
            TableColumn id = new TableColumn(tempTable, "ID", getColumnJdbcType(type));
            return stmt.getColumnRef(field.getEntity().getTableInfo().getName(), field.getColumn())
                    + " IN (SELECT " + id.getColumn() + " FROM " + id.getTable().getName() + ")";
        });
    }

    /** The JDBC type of the temporary table's ID column for the kind. */
    public abstract int getColumnJdbcType(FieldType type);

    @Override
    public String getColumnRef(SchemaQualifiedName table, String column) {
        return original.getColumnRef(table, column);
    }

    @Override
    public TermEncoder getEncoder() {
        return original.getEncoder();
    }

    @Override
    public void setTable(DBTableInfo table) {
        original.setTable(table);
    }

    @Override
    public void addSelect(TableColumn column) {
        original.addSelect(column);
    }

    @Override
    public void addWhere(FragmentSource where) {
        original.addWhere(where);
    }

    @Override
    public void addOrderBy(FragmentSource.Sort sort) {
        original.addOrderBy(sort);
    }

    @Override
    public void addParameter(Object value, int jdbcType) {
        original.addParameter(value, jdbcType);
    }

    @Override
    public List<Object> getParameters() {
        return original.getParameters();
    }

    @Override
    public void forbidDistinct(boolean forbid) {
        original.forbidDistinct(forbid);
    }

    @Override
    public String build() {
        return original.build();
    }
}
