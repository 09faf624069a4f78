package com.chemaxon.spi.ijc.db;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/** Stand-in for the host's templates loader. */
public final class SqlTemplatesSupport {

    private SqlTemplatesSupport() {
    }

    /** Reads a properties resource resolved against the class. */
    public static Map<String, String> fromProperties(Class<?> cls, String resource) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = cls.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException("Resource not found: " + resource);
            }
            properties.load(in);
        }
        return Maps.fromProperties(properties);
    }
}
