/*
 * Decides whether an Oracle column's SQL type takes raw handling: only RAW and VARBINARY count,
 * and the byte-array and string handlers branch on this answer.
 */
package com.im.commons.db.columnhandling.oracle;

import com.google.common.collect.ImmutableList;
import com.im.commons.db.ddl.DBDatabaseInfo.ColumnSQLType;

import java.util.List;

final class ColumnTypes {
    
    private static final List<ColumnSQLType> RAW_TYPES = ImmutableList.of(ColumnSQLType.RAW, ColumnSQLType.VARBINARY);
    
    public static boolean canBeRAW(ColumnSQLType type) {
        return RAW_TYPES.contains(type);
    }

    private ColumnTypes() {
        // cannot be instantiated
    }

    
}
