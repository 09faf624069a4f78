package com.im.commons.util;

import java.util.TreeMap;

/** Stand-in for the host's map with case-insensitive text keys. */
public class CaseInsensitiveMap<V> extends TreeMap<String, V> {

    private static final long serialVersionUID = 1L;

    public CaseInsensitiveMap() {
        super(String.CASE_INSENSITIVE_ORDER);
    }
}
