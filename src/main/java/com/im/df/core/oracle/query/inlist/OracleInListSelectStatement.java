/*
 * Oracle variant of the in-list select statement, which wraps another select statement. It reports
 * the JDBC type for each field type, and these match the temporary table's columns: INTEGER, ROWID
 * and VARCHAR2 map to Types.INTEGER, ROWID and VARCHAR. Any other type throws.
 */
package com.im.df.core.oracle.query.inlist;

import com.chemaxon.dif.query.spi.AppenderFactory;
import com.chemaxon.dif.query.spi.SQLSelectStatement;
import com.chemaxon.dif.query.spi.inlist.FieldType;
import com.chemaxon.dif.query.spi.inlist.InListSelectStatement;
import com.im.df.api.ddl.DFField;

public final class OracleInListSelectStatement extends InListSelectStatement {

    public OracleInListSelectStatement(SQLSelectStatement original, AppenderFactory appenderFactory, DFField field) {
        super(original, appenderFactory, field);
    }

    @Override
    public int getColumnJdbcType(FieldType type) {
        switch (type) {
            case INTEGER:
                return java.sql.Types.INTEGER;
            case ROWID:
                return java.sql.Types.ROWID;
            case TEXT:
                return java.sql.Types.VARCHAR;
            default:
                throw new IllegalArgumentException("Not supported field type " + type);
        }
    }
}
