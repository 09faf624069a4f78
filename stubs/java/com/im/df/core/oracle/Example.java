package com.im.df.core.oracle;

import com.im.commons.db.DBType;
import com.im.commons.db.DatabasePlatformFactory;
import com.im.commons.db.datasource.BaseDataSource;
import com.im.commons.db.datasource.DataSourceFactory;
import com.im.commons.db.ddl.DBColInfo;
import com.im.commons.db.ddl.DBConstraintInfo;
import com.im.commons.db.ddl.DBSequenceInfo;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.TreeMap;

/**
 * The start: the host's part of connecting the plug-in. It reads the connection settings, finds
 * the Oracle factories through their service registrations and prints what the platform reads.
 */
public final class Example {

    private Example() {
    }

    public static void main(String[] args) throws IOException, SQLException {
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

        String schema = platform.getDefaultSchemaName();
        Map<String, List<DBColInfo>> tables = new TreeMap<>(platform.doBuildColumnInfosImpl(schema, null, null));
        for (Map.Entry<String, List<DBColInfo>> table : tables.entrySet()) {
            System.out.println("Table " + table.getKey());
            for (DBColInfo col : table.getValue()) {
                System.out.println("  " + col.getColumnName() + " " + col.getNativeType().getTypeName()
                        + " (" + col.getNativeType().getColumnType() + " " + col.getNativeType().getSize()
                        + "," + col.getNativeType().getScale() + ")" + (col.isRequired() ? " required" : "")
                        + (col.getDefaultValue() == null ? "" : " default " + col.getDefaultValue())
                        + (col.isOracleTextIndexPresent() ? " Oracle Text" : ""));
            }
            for (DBConstraintInfo key : platform.buildConstraintInfosForTable(schema, table.getKey(), table.getValue(), false)) {
                System.out.println("  primary key " + String.join(", ", key.getColumns()));
            }
        }
        for (Map.Entry<String, String> view : platform.readDatabaseViewDefinitions(null, schema, null).entrySet()) {
            System.out.println("View " + view.getKey() + ": " + view.getValue().replaceAll("\\s+", " "));
        }
        for (DBSequenceInfo seq : platform.buildSequenceInfo(schema)) {
            System.out.println("Sequence " + seq.getName() + ": min " + seq.getMinValue() + ", max " + seq.getMaxValue()
                    + ", last " + seq.getLastNumber() + ", increment " + seq.getIncrement());
        }
    }
}
