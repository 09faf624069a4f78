package com.im.commons.db.ddl;

/** Stand-in for the host's constraint info. */
public final class DBConstraintInfo {

    /** Primary key, unique, reference and check constraints. */
    public enum Type {
        P, U, R, C
    }

    private final String name;
    private final Type type;
    private final String[] columns;

    public DBConstraintInfo(String name, Type type, String[] columns) {
        this.name = name;
        this.type = type;
        this.columns = columns;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public String[] getColumns() {
        return columns;
    }
}
