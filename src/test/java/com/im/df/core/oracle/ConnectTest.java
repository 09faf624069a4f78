/*
 * Checks that the Oracle DataSourceFactory and DatabasePlatformFactory obtained from StandIn build
 * a working connection and refuse other drivers or URLs. createDataSource turns a settings
 * Properties into a BaseDataSource, and the platform factory's supports and create then judge that
 * source by its driver class name and URL.
 */
package com.im.df.core.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.im.commons.db.DatabasePlatformFactory;
import com.im.commons.db.datasource.BaseDataSource;
import com.im.commons.db.datasource.DataSourceFactory;

import java.sql.Connection;

import org.junit.Test;

public class ConnectTest {

    @Test
    public void connectsThroughTheRegisteredFactories() throws Exception {
        DataSourceFactory dsFactory = StandIn.dataSourceFactory();
        assertEquals("Oracle", dsFactory.getDisplayName());
        BaseDataSource ds = dsFactory.createDataSource(
                StandIn.settings("connect", "oracle.net.CONNECT_TIMEOUT", "5", "other.key", "x"));
        assertEquals("5", ds.getConnectionProperties().getProperty("oracle.net.CONNECT_TIMEOUT"));
        assertNull(ds.getConnectionProperties().getProperty("other.key"));

        DatabasePlatformFactory factory = StandIn.platformFactory();
        assertTrue(factory.supports(ds.getDriverClassName(), ds.getUrl()));
        // The Oracle driver class name is accepted together with the data source's own URL.
        assertTrue(factory.supports("oracle.jdbc.OracleDriver", ds.getUrl()));
        // try-with-resources closes the connection even if the validity assertion throws.
        try (Connection con = factory.create(ds).getDataSource().getConnection()) {
            assertTrue(con.isValid(1));
        }
    }

    @Test
    public void refusesOtherDriversAndUrls() {
        DatabasePlatformFactory factory = StandIn.platformFactory();
        // Driver and URL must both match, and a wrong value in either one is refused.
        assertFalse(factory.supports("org.h2.Driver", "jdbc:oracle:thin:@localhost:1521/x"));
        assertFalse(factory.supports("oracle.jdbc.OracleDriver", "jdbc:h2:mem:x"));
        BaseDataSource ds = StandIn.dataSourceFactory().createDataSource(StandIn.settings("connect"));
        // Changing only the URL after the source is created is enough for create to throw
        // IllegalArgumentException.
        ds.setUrl("jdbc:h2:mem:x");
        try {
            factory.create(ds);
            throw new AssertionError("created");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }
}
