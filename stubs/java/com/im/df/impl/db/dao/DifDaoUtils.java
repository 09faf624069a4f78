package com.im.df.impl.db.dao;

import com.im.commons.db.ddl.DBTableInfo;
import com.im.df.api.ddl.DFField;

/** Stand-in for the host's field-to-table helpers. */
public final class DifDaoUtils {

    private DifDaoUtils() {
    }

    public static DBTableInfo tableForField(DFField field) {
        return field.getEntity().getTableInfo();
    }

    public static String[] columnNamesForField(DFField field) {
        return new String[]{field.getColumn()};
    }
}
