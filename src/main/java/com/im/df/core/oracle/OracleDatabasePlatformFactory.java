/*
 * Decides whether a driver class and JDBC URL belong to Oracle, and builds the Oracle platform for
 * a data source that passes the same check.
 */
package com.im.df.core.oracle;

import com.im.commons.db.DBType;
import com.im.commons.db.DatabasePlatform;
import com.im.commons.db.DatabasePlatformFactory;
import com.im.commons.db.datasource.BaseDataSource;

public final class OracleDatabasePlatformFactory implements DatabasePlatformFactory {

    public OracleDatabasePlatformFactory() {
    }

    @Override
    public boolean supports(String driver, String url) {
        return detailsOK(driver, url);
    }

    private boolean detailsOK(String driver, String url) {
        // Both the current and the older driver class names are accepted, and the URL must also
        // start with jdbc:oracle:.
        return ("oracle.jdbc.OracleDriver".equals(driver) || "oracle.jdbc.driver.OracleDriver".equals(driver)) && url.startsWith("jdbc:oracle:");
    }

    @Override
    public DatabasePlatform create(BaseDataSource dds) {
        String driver = dds.getDriverClassName();
        String url = dds.getUrl();

        // The check runs again here because create can be called without an earlier supports call.
        if (!detailsOK(driver, url)) {
            throw new IllegalArgumentException("Unsupported driver and/or url: " + driver + " " + url);
        }

        // This is checked only when assertions are enabled.
        assert dds.getDbType() == DBType.ORACLE: "Wrong DBType set on " + dds + "; expecting ORACLE, but found " + dds.getDbType();

        return new OracleDatabasePlatform(dds);
    }
}
