package com.im.df.api.dml;

import java.util.Map;

/** Stand-in for the host's operators and the term options they read. */
public final class Operators {

    public static final DFOperator CONTAINS = new DFOperator("CONTAINS");
    public static final DFOperator IN_LIST = new DFOperator("IN_LIST");

    /** Option keys of a term. */
    public static final String OPTION_SORTED_BY_LIST = "sortedByList";
    public static final String OPTION_CASE_INSENSITIVE = "caseInsensitive";

    private Operators() {
    }

    public static boolean isSortedByList(Map<String, Object> options) {
        return Boolean.TRUE.equals(options.get(OPTION_SORTED_BY_LIST));
    }

    public static boolean isCaseInsensitive(Map<String, Object> options) {
        return Boolean.TRUE.equals(options.get(OPTION_CASE_INSENSITIVE));
    }
}
