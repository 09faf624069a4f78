package com.chemaxon.api.ijc.db;

import com.chemaxon.spi.ijc.db.SqlTemplatesProvider;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

/** Stand-in for the host's SQL templates: those of every registered provider. */
public final class SqlTemplates {

    private final Map<String, String> templates = new HashMap<>();

    private SqlTemplates() {
    }

    /** The stand-in serves one database kind, so every provider applies to the handle. */
    public static SqlTemplates get(DbHandle handle) {
        SqlTemplates result = new SqlTemplates();
        for (SqlTemplatesProvider provider : ServiceLoader.load(SqlTemplatesProvider.class)) {
            try {
                result.templates.putAll(provider.getTemplates());
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
        return result;
    }

    /** The named template with the arguments put in (MessageFormat), or null for an unknown name. */
    public String getSql(String name, Object... args) {
        String template = templates.get(name);
        return template == null ? null : MessageFormat.format(template, args);
    }
}
