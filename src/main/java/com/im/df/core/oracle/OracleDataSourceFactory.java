/*
 * Registers the Oracle driver class under a localized display name and creates data sources typed
 * as ORACLE.
 */
package com.im.df.core.oracle;

import com.im.commons.db.DBType;
import com.im.commons.db.datasource.BaseDataSource;
import com.im.commons.db.datasource.DataSourceFactory;

import java.util.Properties;

import oracle.jdbc.driver.OracleDriver;

import org.openide.util.NbBundle;

public final class OracleDataSourceFactory extends DataSourceFactory {

    public OracleDataSourceFactory() {
        super(DBType.ORACLE, OracleDriver.class.getName(), 
                NbBundle.getMessage(OracleDataSourceFactory.class, "NAME_OracleDataSource"));
    }

    @Override
    protected BaseDataSource doCreateDataSource(Properties p) {
        // The properties argument is not read here; only the database type is set on the new
        // source.
        OracleDataSource ds = new OracleDataSource();
        ds.setDbType(DBType.ORACLE);
        return ds;
    }

}
