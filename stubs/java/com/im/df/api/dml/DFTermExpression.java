package com.im.df.api.dml;

import com.im.df.api.ddl.DFField;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Stand-in for the host's query term: field, operator, values and options. */
public final class DFTermExpression {

    /** No restriction. */
    public static final DFTermExpression ALL_DATA =
            new DFTermExpression(null, null, Collections.emptyList(), Collections.emptyMap());

    private final DFField field;
    private final DFOperator operator;
    private final List<Object> values;
    private final Map<String, Object> options;

    public DFTermExpression(DFField field, DFOperator operator, List<Object> values, Map<String, Object> options) {
        this.field = field;
        this.operator = operator;
        this.values = values;
        this.options = options;
    }

    public DFField getField() {
        return field;
    }

    public DFOperator getOperator() {
        return operator;
    }

    public List<Object> getValues() {
        return values;
    }

    public Map<String, Object> getOptions() {
        return options;
    }
}
