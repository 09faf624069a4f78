/*
 * A data source that also counts any property key starting with oracle.net as a connection
 * property.
 */
package com.im.df.core.oracle;

import com.im.commons.db.datasource.BaseDataSource;

final class OracleDataSource extends BaseDataSource {

    @Override
    public boolean isConnectionProperty(String key) {
        return super.isConnectionProperty(key) || key.startsWith("oracle.net");
    }
    
}
