package com.chemaxon.dif.query.spi;

import com.im.commons.db.ddl.DBDatabaseInfo;
import com.im.df.api.ddl.DFField;
import com.im.df.api.dml.DFOperator;
import com.im.df.api.support.SortDirective;

import java.util.Map;

/** Stand-in for the host's factory of select parts; null answers leave the part to the host. */
public abstract class AppenderFactory {

    public abstract SelectAppender.FieldMatch createFieldOpClause(DFField field, DFOperator op, Map<String, Object> values);

    public abstract SelectAppender.Sort createSortOrder(SortDirective sd);

    public abstract SelectAppender.JoinMatch createInnerJoin();

    /** Registered as a service; gives a factory for a database. */
    public interface AppenderFactoryProvider {

        AppenderFactory create(DBDatabaseInfo dbInfo);
    }
}
