/*
 * Builds an Oracle Text filter of the form (CONTAINS(column, value) > 0) for a field, binding one
 * value whose type follows the column's JDBC type. setValue must run before the parameter is
 * defined or the fragment is built, because the type choice looks at the value.
 */
package com.im.df.core.oracle.query;

import com.chemaxon.dif.query.spi.AbstractFieldMatch;
import com.chemaxon.dif.query.spi.FragmentSource;
import com.chemaxon.dif.query.spi.SQLSelectStatement;
import com.chemaxon.dif.query.spi.SymbolProvider;
import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.sql.Types;

public final class ContainsFieldMatch extends AbstractFieldMatch implements FragmentSource {

    private Object value;

    @Override
    protected void defineParameters(SQLSelectStatement stmt) {
        defineParameter(0, getType());
    }

    public String createFragment(SymbolProvider stmt) {
        String v = resolveValue(stmt, (Serializable) value, 0, getType());
        StringBuilder b = new StringBuilder();
        b.append("(CONTAINS(").append(getFieldRef(stmt)).append(", ").append(v).append(") > 0)");
        return b.toString();
    }

    @Override
    public void setValue(Object... value) {
        // Exactly one value is accepted; zero or several throw IllegalArgumentException.
        Preconditions.checkArgument(value.length == 1, "Oracle Text CONTAINS() accepts only single value");
        this.value = value[0];
    }

    private int getType() {
        int type = getColumn().getJdbcType();
        // A string searched in a BLOB column is bound as VARCHAR, so it is passed as text.
        if (type == Types.BLOB && value instanceof String) {
            type = Types.VARCHAR;
        }
        return type;
    }

}
