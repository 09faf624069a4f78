package com.im.commons.db.datasource;

import com.im.commons.db.DBType;

import java.util.Properties;

/** Stand-in for the host's data source factory, found through its service registrations. */
public abstract class DataSourceFactory {

    private final DBType dbType;
    private final String driverClassName;
    private final String displayName;

    protected DataSourceFactory(DBType dbType, String driverClassName, String displayName) {
        this.dbType = dbType;
        this.driverClassName = driverClassName;
        this.displayName = displayName;
    }

    public DBType getDbType() {
        return dbType;
    }

    public String getDriverClassName() {
        return driverClassName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Creates the data source from the database.* settings; accepted keys become connection properties. */
    public BaseDataSource createDataSource(Properties settings) {
        BaseDataSource ds = doCreateDataSource(settings);
        ds.setDriverClassName(driverClassName);
        ds.setUrl(settings.getProperty("database.url"));
        ds.setUsername(settings.getProperty("database.username"));
        ds.setPassword(settings.getProperty("database.password"));
        ds.setSchema(settings.getProperty("database.schema"));
        Properties connectionProperties = new Properties();
        for (String key : settings.stringPropertyNames()) {
            if (ds.isConnectionProperty(key)) {
                connectionProperties.setProperty(key, settings.getProperty(key));
            }
        }
        ds.setConnectionProperties(connectionProperties);
        return ds;
    }

    protected abstract BaseDataSource doCreateDataSource(Properties settings);
}
