/*
 * Test helper that builds the data source and the Oracle platform through the first
 * DataSourceFactory and DatabasePlatformFactory registered with ServiceLoader. The settings point
 * at a thin-driver URL on localhost, with the named database, fixed credentials and schema PUBLIC.
 * platform(String) chains settings, then platform(Properties), and the result feeds entity, which
 * reads the table's columns through that same platform.
 */
package com.im.df.core.oracle;

import com.chemaxon.dif.db.api.schema.DBSchemaImpl;
import com.im.commons.db.DatabasePlatformFactory;
import com.im.commons.db.datasource.BaseDataSource;
import com.im.commons.db.datasource.DataSourceFactory;
import com.im.commons.db.ddl.DBTableInfo;
import com.im.commons.db.util.SchemaQualifiedName;
import com.im.df.api.ddl.DFEntity;

import java.util.Properties;
import java.util.ServiceLoader;

/** Test helper: the data source and platform as the host makes them, on a stand-in database. */
final class StandIn {

    private StandIn() {
    }

    static DataSourceFactory dataSourceFactory() {
        // findFirst takes whichever provider ServiceLoader yields first, and orElseThrow throws
        // NoSuchElementException when none is registered, so a missing registration fails at once
        // instead of giving null.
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
        // extra is read as key/value pairs; an odd length throws ArrayIndexOutOfBoundsException at
        // the last key, and a pair such as "database.schema", "X" overwrites the default set
        // above.
        for (int i = 0; i < extra.length; i += 2) {
            p.setProperty(extra[i], extra[i + 1]);
        }
        return p;
    }

    static OracleDatabasePlatform platform(Properties settings) {
        BaseDataSource ds = dataSourceFactory().createDataSource(settings);
        // The cast throws ClassCastException when the first platform factory creates a platform of
        // another class.
        return (OracleDatabasePlatform) platformFactory().create(ds);
    }

    static OracleDatabasePlatform platform(String database) {
        return platform(settings(database));
    }

    /** The entity of a PUBLIC table with an ID column, its columns read by the platform. */
    static DFEntity entity(OracleDatabasePlatform platform, String table) {
        // The column infos are picked from the platform's result by the table name exactly as
        // passed, and the entity's id column is fixed as ID.
        return new DFEntity(new DBSchemaImpl(platform), new DBTableInfo(SchemaQualifiedName.schemaPlusTable("PUBLIC", table),
                platform.doBuildColumnInfosImpl("PUBLIC", table, null).get(table)), "ID");
    }
}
