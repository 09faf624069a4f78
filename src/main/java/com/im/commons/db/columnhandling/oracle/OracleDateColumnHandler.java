/*
 * Reads Oracle timestamp-with-zone columns into java.util.Date and leaves every other date column
 * to the default handler.
 */
package com.im.commons.db.columnhandling.oracle;

import com.im.commons.db.columnhandling.impl.DefaultDateColumnHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import oracle.jdbc.OracleTypes;

public final class OracleDateColumnHandler extends DefaultDateColumnHandler {

    @Override
    public Date defaultMapRow(ResultSet rs) throws SQLException {
        // Oracle JDBC type code for TIMESTAMP WITH TIME ZONE
        if (getJdbcType() == OracleTypes.TIMESTAMPTZ) {
            // Read without an explicit calendar, so the driver's own interpretation of the stored
            // zone decides the instant. A null column gives null.
            Timestamp timestamp = rs.getTimestamp(getColumnName());
            return timestamp == null ? null : new Date(timestamp.getTime());
        }
        
        // Oracle JDBC type code for TIMESTAMP WITH LOCAL TIME ZONE
        if (getJdbcType() == OracleTypes.TIMESTAMPLTZ) {
            // A calendar in the JVM default time zone is passed so that local-time-zone values are
            // interpreted in that zone before the millisecond conversion.
            Timestamp timestamp = rs.getTimestamp(getColumnName(), new GregorianCalendar(TimeZone.getDefault()));
            return timestamp == null ? null : new Date(timestamp.getTime());
        }
        
        return super.defaultMapRow(rs);
    }

}
