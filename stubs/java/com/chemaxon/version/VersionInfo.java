package com.chemaxon.version;

/** Stand-in for the host's version information. */
public final class VersionInfo {

    private VersionInfo() {
    }

    public static String getVersion() {
        return "6.0.0";
    }
}
