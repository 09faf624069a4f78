package com.chemaxon.dif.query.spi;

import com.im.commons.db.ddl.DBTableInfo;
import com.im.commons.db.dml.TableColumn;

import java.util.List;

/** Stand-in for the host's select statement. */
public interface SQLSelectStatement extends SymbolProvider {

    void setTable(DBTableInfo table);

    void addSelect(TableColumn column);

    void addWhere(FragmentSource where);

    void addOrderBy(FragmentSource.Sort sort);

    /** Binds a value to the next placeholder. */
    void addParameter(Object value, int jdbcType);

    /** The bound values of the last build, in placeholder order. */
    List<Object> getParameters();

    void forbidDistinct(boolean forbid);

    String build();
}
