package com.im.df.api.capabilities;

import com.im.commons.db.DBType;

/** Stand-in for the host's capability of a schema that lives in a database. */
public interface DBSchemaCapability {

    DBType getDatabaseType();
}
