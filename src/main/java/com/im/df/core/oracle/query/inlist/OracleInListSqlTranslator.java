/*
 * Decides whether a term expression with a long value list is handled by the Oracle
 * temporary-table executor. An expression is accepted as NON_SQL only if the base translator
 * already returns NON_SQL, it has more than 25000 values, its schema has an Oracle
 * DBSchemaCapability, and the temporary table for its field type can be created. In every other
 * case the result is UNKNOWN. The check creates the table as a side effect, so the executor's own
 * lookup normally finds it already present.
 */
package com.im.df.core.oracle.query.inlist;

import com.chemaxon.dif.db.api.schema.DBSchemaImpl;
import com.chemaxon.dif.query.spi.SQLTranslator;
import com.chemaxon.dif.query.spi.inlist.FieldType;
import com.chemaxon.dif.query.spi.inlist.InListSqlTranslator;
import com.im.commons.db.DBType;
import com.im.df.api.capabilities.DBSchemaCapability;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.dml.DFTermExpression;
import com.im.df.api.dml.DFTermExpressions;
import com.im.df.api.util.DIFUtilities;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class OracleInListSqlTranslator extends InListSqlTranslator {

    private static final Logger LOG = Logger.getLogger(OracleInListSqlTranslator.class.getName());

    @Override
    public int threshold() {
        return 25000;
    }

    @Override
    public SQLTranslator.ExpressionType accept(DFTermExpression expr) {
        if (super.accept(expr) == SQLTranslator.ExpressionType.NON_SQL) {
            final int valuesSize = DFTermExpressions.getValues(expr).size();
            // The comparison is strict: 25000 values return UNKNOWN, while 25001 continue to the
            // Oracle checks.
            if (valuesSize > threshold()) {
                final DFField field = DFTermExpressions.getField(expr);
                final DFSchema schema = field.getEntity().getSchema();
                DBSchemaCapability dbSchema = DIFUtilities.findCapability(schema, DBSchemaCapability.class);
                if (dbSchema != null && DBType.ORACLE.equals(dbSchema.getDatabaseType())) {
                    // This opens a new connection and may run DDL each time an expression passes
                    // the earlier checks.
                    if (tempTableCanBeCreated(schema, field)) {
                        return SQLTranslator.ExpressionType.NON_SQL;
                    }
                }
            }
        }
        return SQLTranslator.ExpressionType.UNKNOWN;
    }

    /**
     * Returns false if the schema is not a DBSchemaImpl, no connection can be obtained, or table
     * creation fails. The connection is closed in finally even when creation returns early, and a
     * failure to close is only logged.
     */
    private boolean tempTableCanBeCreated(final DFSchema schema, final DFField field) {
        if (schema instanceof DBSchemaImpl) {
            Connection connection = null;
            try {
                connection = OracleInListExecutor.getConnectionImpl((DBSchemaImpl) schema);
            } catch (SQLException ex) {
                LOG.log(Level.SEVERE, "Could not get DB connection", ex);
            }

            if (connection != null) {
                try {
                    final FieldType type = FieldType.getType(field, true);
                    // The table name comes from the field type alone, so all fields with the same
                    // type share one temporary table.
                    final String tableName = FieldType.getTableName(type);
                    return OracleInListExecutor.createTempTableImpl(connection, type, tableName);
                } finally {
                    try {
                        connection.close();
                    } catch (SQLException ex) {
                        LOG.log(Level.WARNING, "Could not close DB connection", ex);
                    }
                }
            }
        }
        return false;
    }
}
