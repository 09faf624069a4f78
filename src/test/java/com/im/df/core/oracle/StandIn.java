package com.im.df.core.oracle;

import com.im.commons.db.DatabasePlatformFactory;
import com.im.commons.db.datasource.BaseDataSource;
import com.im.commons.db.datasource.DataSourceFactory;

import java.util.Properties;
import java.util.ServiceLoader;

/** Test helper: the data source and platform as the host makes them, on a stand-in database. */
final class StandIn {

    private StandIn() {
    }

    static DataSourceFactory dataSourceFactory() {
        return ServiceLoader.load(DataSourceFactory.class).findFirst().orElseThrow();
    }

    static DatabasePlatformFactory platformFactory() {
        return ServiceLoader.load(DatabasePlatformFactory.class).findFirst().orElseThrow();
    }

    /** Settings for the database, schema PUBLIC, then extra key/value pairs. */
    static Properties settings(String database, String... extra) {
        Properties p = new Properties();
        p.setProperty("database.url", "jdbc:oracle:thin:@localhost:1521/" + database);
        p.setProperty("database.username", "scott");
        p.setProperty("database.password", "it's");
        p.setProperty("database.schema", "PUBLIC");
        for (int i = 0; i < extra.length; i += 2) {
            p.setProperty(extra[i], extra[i + 1]);
        }
        return p;
    }

    static OracleDatabasePlatform platform(Properties settings) {
        BaseDataSource ds = dataSourceFactory().createDataSource(settings);
        return (OracleDatabasePlatform) platformFactory().create(ds);
    }

    static OracleDatabasePlatform platform(String database) {
        return platform(settings(database));
    }
}
