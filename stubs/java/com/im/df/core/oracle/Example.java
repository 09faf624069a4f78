package com.im.df.core.oracle;

import com.im.commons.db.DBType;
import com.im.commons.db.DatabasePlatformFactory;
import com.im.commons.db.datasource.BaseDataSource;
import com.im.commons.db.datasource.DataSourceFactory;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;
import java.util.ServiceLoader;

/**
 * The start: the host's part of connecting the plug-in. It reads the connection settings, finds
 * the Oracle factories through their service registrations and prints what the platform reads.
 */
public final class Example {

    private Example() {
    }

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        try (Reader in = new FileReader(args[0])) {
            settings.load(in);
        }
        DataSourceFactory dsFactory = ServiceLoader.load(DataSourceFactory.class).stream()
                .map(ServiceLoader.Provider::get).filter(f -> f.getDbType() == DBType.ORACLE).findFirst().orElseThrow();
        BaseDataSource ds = dsFactory.createDataSource(settings);
        DatabasePlatformFactory platformFactory = ServiceLoader.load(DatabasePlatformFactory.class).stream()
                .map(ServiceLoader.Provider::get).filter(f -> f.supports(ds.getDriverClassName(), ds.getUrl()))
                .findFirst().orElseThrow();
        OracleDatabasePlatform platform = (OracleDatabasePlatform) platformFactory.create(ds);
        OracleDBInfo info = (OracleDBInfo) platform.getDBInfo();

        System.out.println("Data source: " + dsFactory.getDisplayName());
        System.out.println("Platform: " + platform.getClass().getName());
        System.out.println("Cartridge: installed " + info.isCartridgeInstalled() + ", running " + info.isCartridgeRunning()
                + ", prepare connections " + ds.isPrepareConnectionForCartridge());
    }
}
