package com.im.df.api.dml;

/** Stand-in for the host's query operator. */
public final class DFOperator {

    private final String name;

    public DFOperator(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
