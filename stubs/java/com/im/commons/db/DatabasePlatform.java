package com.im.commons.db;

import com.im.commons.db.ddl.DBDatabaseInfo;

import javax.sql.DataSource;

/** Stand-in for the host's database platform interface. */
public interface DatabasePlatform {

    DataSource getDataSource();

    DBDatabaseInfo getDBInfo();
}
