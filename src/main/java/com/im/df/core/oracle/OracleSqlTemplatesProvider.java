/*
 * Supplies the Oracle SQL templates, which SqlTemplatesSupport loads from a properties resource
 * found relative to this class.
 */
package com.im.df.core.oracle;

import com.chemaxon.spi.ijc.db.SqlTemplatesProvider;
import com.chemaxon.spi.ijc.db.SqlTemplatesSupport;

import java.io.IOException;
import java.util.Map;

public final class OracleSqlTemplatesProvider extends SqlTemplatesProvider {

    /**
     * Resource name, resolved against this class's package.
     */
    private static final String RESOURCE = "sql-oracle.properties"; //NOI18N

    @Override
    public Map<? extends String, ? extends String> getTemplates() throws IOException {
        return SqlTemplatesSupport.fromProperties(OracleSqlTemplatesProvider.class, RESOURCE);
    }
    
}
