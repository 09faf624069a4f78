package com.im.commons.db.ddl;

import com.im.commons.db.util.SchemaQualifiedName;

/** Stand-in for the host's sequence info; the bounds are kept as text. */
public final class DBSequenceInfo {

    private final String type;
    private final SchemaQualifiedName name;
    private final String minValue;
    private final String maxValue;
    private final String lastNumber;
    private final String increment;

    public DBSequenceInfo(String type, SchemaQualifiedName name, String minValue, String maxValue, String lastNumber,
            String increment) {
        this.type = type;
        this.name = name;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.lastNumber = lastNumber;
        this.increment = increment;
    }

    public String getType() {
        return type;
    }

    public SchemaQualifiedName getName() {
        return name;
    }

    public String getMinValue() {
        return minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public String getLastNumber() {
        return lastNumber;
    }

    public String getIncrement() {
        return increment;
    }
}
