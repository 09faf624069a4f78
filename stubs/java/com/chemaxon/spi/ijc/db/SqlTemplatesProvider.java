package com.chemaxon.spi.ijc.db;

import java.io.IOException;
import java.util.Map;

/** Stand-in for the host's SQL templates provider, found through its service registrations. */
public abstract class SqlTemplatesProvider {

    public abstract Map<? extends String, ? extends String> getTemplates() throws IOException;
}
