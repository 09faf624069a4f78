/*
 * Checks how OracleDBInfo reads the JChem cartridge. installCartridge registers this class's
 * static methods as database functions under JCHEM_CORE_PKG, so the platform's calls return the
 * owner or the environment text, or record a password. A test sets the static environment field
 * before building a platform, because getDBInfo reads that field through GETENVIRONMENT. The
 * password field shows what the platform passed to USE_PASSWORD.
 */
package com.im.df.core.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.im.commons.db.datasource.BaseDataSource;
import com.im.commons.db.ddl.DBDatabaseInfo.DatabaseOperation;

import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class DatabaseInfoTest {

    /**
     * Returned by GETENVIRONMENT, and null until a test sets it.
     */
    static String environment;
    /**
     * Written by USE_PASSWORD when the platform calls it.
     */
    static String password;

    public static String owner() {
        return "JCHEM";
    }

    public static String environment() {
        return environment;
    }

    public static void usePassword(String pw) {
        password = pw;
    }

    @BeforeClass
    public static void installCartridge() {
        // The functions are created only in the 'cartridge' database, so 'plain' platforms find no
        // cartridge package.
        JdbcTemplate jdbc = new JdbcTemplate(StandIn.platform("cartridge").getDataSource());
        jdbc.execute("CREATE SCHEMA JCHEM_CORE_PKG");
        String cls = DatabaseInfoTest.class.getName();
        jdbc.execute("CREATE ALIAS JCHEM_CORE_PKG.GET_CARTOWNER_SCHEMA FOR \"" + cls + ".owner\"");
        jdbc.execute("CREATE ALIAS JCHEM_CORE_PKG.GETENVIRONMENT FOR \"" + cls + ".environment\"");
        jdbc.execute("CREATE ALIAS JCHEM_CORE_PKG.USE_PASSWORD FOR \"" + cls + ".usePassword\"");
    }

    @Test
    public void readsNoCartridge() {
        OracleDatabasePlatform platform = StandIn.platform("plain");
        OracleDBInfo info = (OracleDBInfo) platform.getDBInfo();
        // Without the package, the owner is null and the installed and running checks are false.
        assertNull(info.getCartridgeOwner());
        assertFalse(info.isCartridgeInstalled());
        assertFalse(info.isCartridgeRunning());
        assertFalse(info.isSupported(DatabaseOperation.AUTOINCREMENT));
        // Connections are still prepared for the cartridge when none is installed.
        assertTrue(((BaseDataSource) platform.getDataSource()).isPrepareConnectionForCartridge());
    }

    @Test
    public void readsTheCartridge() {
        // Environment text in "label: value" lines, from which the JChem version is read below.
        environment = "JChem version: 5.4.1\nJChem index version: 12";
        OracleDatabasePlatform platform = StandIn.platform("cartridge");
        OracleDBInfo info = (OracleDBInfo) platform.getDBInfo();
        assertEquals("it's", password);
        assertEquals("JCHEM", info.getCartridgeOwner());
        assertTrue(info.isCartridgeInstalled());
        assertTrue(info.isCartridgeRunning());
        assertEquals("5.4.1", info.getJChemCartServerJChemVersion());
        // For this environment text, the method returns the Integer 2.
        assertEquals(Integer.valueOf(2), info.isCartridgeJChemTableVersionCurrent());
        assertTrue(((BaseDataSource) platform.getDataSource()).isPrepareConnectionForCartridge());

        // With only a later JChem version line, the data source stops preparing connections for
        // the cartridge.
        environment = "JChem version: 5.5.0";
        platform = StandIn.platform("cartridge");
        platform.getDBInfo();
        assertFalse(((BaseDataSource) platform.getDataSource()).isPrepareConnectionForCartridge());
    }

    @Test(expected = IllegalStateException.class)
    public void refusesAMissingSchema() {
        Properties settings = StandIn.settings("plain");
        // Without database.schema, getDBInfo throws IllegalStateException.
        settings.remove("database.schema");
        StandIn.platform(settings).getDBInfo();
    }
}
