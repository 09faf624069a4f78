package com.im.df.api.support;

import com.google.common.collect.ImmutableList;
import com.im.df.api.ddl.DFField;

import java.util.List;

/** Stand-in for the host's sort request: the fields to sort by, ascending. */
public final class SortDirective {

    public static final SortDirective EMPTY = new SortDirective();

    private final List<DFField> fields;

    public SortDirective(DFField... fields) {
        this.fields = ImmutableList.copyOf(fields);
    }

    public List<DFField> getFields() {
        return fields;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SortDirective && ((SortDirective) obj).fields.equals(fields);
    }

    @Override
    public int hashCode() {
        return fields.hashCode();
    }
}
