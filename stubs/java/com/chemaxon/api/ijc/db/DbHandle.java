package com.chemaxon.api.ijc.db;

/** Stand-in for the host's handle of a database; the stand-in serves one kind, so it keeps nothing. */
public final class DbHandle {

    private DbHandle() {
    }

    public static DbHandle forUri(String uri) {
        return new DbHandle();
    }
}
