package com.chemaxon.dif.query.spi;

import com.im.commons.db.dml.TableColumn;

/** Stand-in for the host's source of a SQL fragment. */
public interface FragmentSource {

    String createFragment(SymbolProvider stmt);

    /** An ORDER BY fragment with the columns it sorts by and their select-list form. */
    interface Sort extends FragmentSource {

        Iterable<TableColumn> getSortByColumns();

        String createSelectFragment(SymbolProvider stmt, TableColumn column);
    }
}
