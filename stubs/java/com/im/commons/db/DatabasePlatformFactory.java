package com.im.commons.db;

import com.im.commons.db.datasource.BaseDataSource;

/** Stand-in for the host's platform factory interface, found through its service registrations. */
public interface DatabasePlatformFactory {

    boolean supports(String driver, String url);

    DatabasePlatform create(BaseDataSource dds);
}
