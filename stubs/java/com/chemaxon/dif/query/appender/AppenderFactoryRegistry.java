package com.chemaxon.dif.query.appender;

import com.chemaxon.dif.query.spi.AppenderFactory;
import com.chemaxon.dif.query.spi.SelectAppender;
import com.im.commons.db.ddl.DBDatabaseInfo;
import com.im.df.api.ddl.DFField;
import com.im.df.api.dml.DFOperator;
import com.im.df.api.support.SortDirective;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.function.Function;

/** Stand-in for the host's factory over every registered provider: the first non-null answer wins. */
public final class AppenderFactoryRegistry extends AppenderFactory {

    private final List<AppenderFactory> factories = new ArrayList<>();

    private AppenderFactoryRegistry() {
    }

    public static AppenderFactoryRegistry create(DBDatabaseInfo dbInfo) {
        AppenderFactoryRegistry registry = new AppenderFactoryRegistry();
        for (AppenderFactory.AppenderFactoryProvider provider : ServiceLoader.load(AppenderFactory.AppenderFactoryProvider.class)) {
            registry.factories.add(provider.create(dbInfo));
        }
        return registry;
    }

    private <T> T first(Function<AppenderFactory, T> call) {
        for (AppenderFactory factory : factories) {
            T result = call.apply(factory);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    @Override
    public SelectAppender.FieldMatch createFieldOpClause(DFField field, DFOperator op, Map<String, Object> values) {
        return first(f -> f.createFieldOpClause(field, op, values));
    }

    @Override
    public SelectAppender.Sort createSortOrder(SortDirective sd) {
        return first(f -> f.createSortOrder(sd));
    }

    @Override
    public SelectAppender.JoinMatch createInnerJoin() {
        return first(AppenderFactory::createInnerJoin);
    }
}
