package com.im.commons.db.ddl;

/** Stand-in for the host's column info. */
public final class DBColInfo {

    public enum ImplementationType {
        STANDARD_COLUMN, PSEUDO_COLUMN
    }

    private final String columnName;
    private final DBDatabaseInfo.NativeType nativeType;
    private final boolean required;
    private final String defaultValue;
    private final ImplementationType implementationType;
    private final boolean oracleTextIndexPresent;

    public DBColInfo(String columnName, DBDatabaseInfo.NativeType nativeType, boolean required, String defaultValue,
            ImplementationType implementationType) {
        this(columnName, nativeType, required, defaultValue, implementationType, false);
    }

    public DBColInfo(String columnName, DBDatabaseInfo.NativeType nativeType, boolean required, String defaultValue,
            ImplementationType implementationType, boolean oracleTextIndexPresent) {
        this.columnName = columnName;
        this.nativeType = nativeType;
        this.required = required;
        this.defaultValue = defaultValue;
        this.implementationType = implementationType;
        this.oracleTextIndexPresent = oracleTextIndexPresent;
    }

    public String getColumnName() {
        return columnName;
    }

    public DBDatabaseInfo.NativeType getNativeType() {
        return nativeType;
    }

    public boolean isRequired() {
        return required;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public ImplementationType getImplementationType() {
        return implementationType;
    }

    public boolean isOracleTextIndexPresent() {
        return oracleTextIndexPresent;
    }
}
