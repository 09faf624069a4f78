/*
 * Picks the Oracle column handler for a requested Java type. Only byte[], String and exactly
 * java.util.Date are served; any other type, a Date subclass included, yields null.
 */
package com.im.commons.db.columnhandling.oracle;

import com.im.commons.db.columnhandling.ColumnHandler;
import com.im.commons.db.columnhandling.ColumnHandlerFactory;

import java.util.Date;

public class OracleColumnHandlerFactory implements ColumnHandlerFactory {

    @Override
    public <T> ColumnHandler<T> getColumnHandler(Context<T> context) {
        Class<T> type = context.getType();
        ColumnHandler handler = null;
        if (type == byte[].class) {
            handler = new OracleByteArrayColumnHandler();
        } else if (type == String.class) {
            handler = new OracleStringColumnHandler();
        } else if (type == Date.class) {
            handler = new OracleDateColumnHandler();
        } 
        return handler;
    }

}
