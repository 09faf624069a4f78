package com.im.commons.db.util;

import java.util.Objects;

/** Stand-in for the host's schema-qualified object name. */
public final class SchemaQualifiedName {

    private final String schema;
    private final String name;

    private SchemaQualifiedName(String schema, String name) {
        this.schema = schema;
        this.name = name;
    }

    public static SchemaQualifiedName schemaPlusTable(String schema, String name) {
        return new SchemaQualifiedName(schema, name);
    }

    /** SCHEMA.NAME, or the name alone without a schema. */
    @Override
    public String toString() {
        return schema == null ? name : schema + "." + name;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SchemaQualifiedName && obj.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(toString());
    }
}
