package com.im.df.api.dml;

import com.im.df.api.ddl.DFField;

import java.util.List;

/** Stand-in for the host's term helpers. */
public final class DFTermExpressions {

    private DFTermExpressions() {
    }

    public static List<Object> getValues(DFTermExpression expr) {
        return expr.getValues();
    }

    public static DFField getField(DFTermExpression expr) {
        return expr.getField();
    }
}
