package com.im.df.api.ddl;

/** Stand-in for the host's schema model. */
public interface DFSchema {
}
