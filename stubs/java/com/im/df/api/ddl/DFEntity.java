package com.im.df.api.ddl;

import com.im.commons.db.ddl.DBTableInfo;

/** Stand-in for the host's entity: a table of a schema with its id field. */
public final class DFEntity {

    private final DFSchema schema;
    private final DBTableInfo tableInfo;
    private final DFField idField;

    public DFEntity(DFSchema schema, DBTableInfo tableInfo, String idColumn) {
        this.schema = schema;
        this.tableInfo = tableInfo;
        this.idField = new DFField(this, idColumn);
    }

    public DFSchema getSchema() {
        return schema;
    }

    public DBTableInfo getTableInfo() {
        return tableInfo;
    }

    public DFField getIdField() {
        return idField;
    }
}
