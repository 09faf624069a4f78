package com.im.commons.db;

/** Stand-in for the host's database type enum. */
public enum DBType {
    ORACLE
}
