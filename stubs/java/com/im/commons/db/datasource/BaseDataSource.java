package com.im.commons.db.datasource;

import com.im.commons.db.DBType;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Stand-in for the host's data source: Spring's DriverManagerDataSource (which keeps url, user,
 * password and schema) plus the driver class name, the database type and the cartridge flag.
 */
public class BaseDataSource extends DriverManagerDataSource {

    private String driverClassName;
    private DBType dbType;
    private boolean prepareConnectionForCartridge;

    @Override
    public void setDriverClassName(String driverClassName) {
        super.setDriverClassName(driverClassName);
        this.driverClassName = driverClassName;
    }

    public String getDriverClassName() {
        return driverClassName;
    }

    public DBType getDbType() {
        return dbType;
    }

    public void setDbType(DBType dbType) {
        this.dbType = dbType;
    }

    /** Read by the host when it opens a connection. */
    public boolean isPrepareConnectionForCartridge() {
        return prepareConnectionForCartridge;
    }

    public void setPrepareConnectionForCartridge(boolean prepareConnectionForCartridge) {
        this.prepareConnectionForCartridge = prepareConnectionForCartridge;
    }

    /** Whether a setting of this key is passed on as a connection property; the base passes none. */
    public boolean isConnectionProperty(String key) {
        return false;
    }
}
