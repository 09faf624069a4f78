package com.chemaxon.dif.query.spi;

import com.im.commons.db.dml.TermEncoder;
import com.im.commons.db.util.SchemaQualifiedName;

/** Stand-in for the host's symbol provider: column references and the literal encoder. */
public interface SymbolProvider {

    String getColumnRef(SchemaQualifiedName table, String column);

    TermEncoder getEncoder();
}
