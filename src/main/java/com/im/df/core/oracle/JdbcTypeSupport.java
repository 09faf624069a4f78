/*
 * Translates Oracle SQL type names and sizes into java.sql.Types codes. A table is built once,
 * lazily and under a lock, from the connection's getTypeInfo metadata plus three added Oracle
 * types. Each SQL name maps to candidates sorted by ascending maximum precision. findJdbcType
 * first normalizes TIMESTAMP variants and then picks the first candidate whose accepts(precision,
 * scale) holds. It falls back to the widest candidate, and it returns Types.OTHER for unknown
 * names.
 */
package com.im.df.core.oracle;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;

final class JdbcTypeSupport {

    private static final Logger LOG = Logger.getLogger(JdbcTypeSupport.class.getName());

    private final JdbcTemplate jdbcTemplate;

    private final Object lock = new Object();

    /**
     * Stays null until the first getSqlTypeToJdbc call completes. If loading throws, it stays null
     * and the next call tries again.
     */
    private Map<String, List<JdbcType>> sqlTypeToJdbc;

    JdbcTypeSupport(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = Preconditions.checkNotNull(jdbcTemplate);
    }

    int findJdbcType(String sqlType, int precision) {
        // Passing scale 0 means a NUMBER lookup never selects a decimal candidate on acceptance
        // and only reaches one through the widest-candidate fallback.
        return findJdbcType(sqlType, precision, 0);
    }

    int findJdbcType(String sqlType, int precision, int scale) {
        Map<String, List<JdbcType>> types = getSqlTypeToJdbc();

        // Normalized after the table is loaded, e.g. timestamp(6) with time zone becomes TIMESTAMP
        // WITH TIME ZONE before the lookup.
        sqlType = preprocessSqlType(sqlType);

        List<JdbcType> jdbcTypes = types.get(sqlType);
        if (jdbcTypes == null) {
            LOG.log(Level.INFO, "No jdbc type for {0}", sqlType);
            return Types.OTHER;
        }

        // registerJdbcType never stores an empty list, so this holds for every key.
        Preconditions.checkState(!jdbcTypes.isEmpty());

        // An unknown or zero precision takes the widest candidate, since the lists are sorted by
        // maximum precision.
        if (precision <= 0) {
            return getLastItem(jdbcTypes).getJdbcType();
        }

        // Candidates are sorted ascending, so the first one that accepts is the narrowest that
        // fits.
        for (JdbcType jdbcType : jdbcTypes) {
            if (jdbcType.accepts(precision, scale)) {
                return jdbcType.getJdbcType();
            }
        }

        // When none accepts, e.g. a precision of 38 against a maximum of 38 under the strict
        // less-than check, the widest candidate is used.
        return getLastItem(jdbcTypes).getJdbcType();
    }

    private <T> T getLastItem(List<T> list) {
        Preconditions.checkArgument(!list.isEmpty(), "The list must be not empty");

        // The LinkedList branch covers lists still being built. Lists in the published map are
        // immutable copies and use the index path.
        if (list instanceof LinkedList) {
            return ((LinkedList<T>) list).getLast();
        } else {
            return list.get(list.size() - 1);
        }
    }

    @VisibleForTesting
    Map<String, List<JdbcType>> getSqlTypeToJdbc() throws DataAccessException {
        synchronized (lock) {
            if (sqlTypeToJdbc == null) {
                long t = System.currentTimeMillis();
                final Map<String, List<JdbcType>> map = Maps.newHashMap();
                // Every row of the driver's type-info result set becomes one candidate. The try
                // block closes the result set.
                jdbcTemplate.execute(new ConnectionCallback<Void>() {
                    @Override
                    public Void doInConnection(Connection con) throws SQLException {
                        try (ResultSet rs = con.getMetaData().getTypeInfo()) {
                            while (rs.next()) {
                                registerJdbcType(map, parseJdbcType(rs));
                            }
                        }
                        return null;
                    }
                });

                // Added after the metadata rows and deduplicated by equality. A maximum precision
                // of -1 sorts these below any positive one.
                registerJdbcType(map, JdbcType.create("ROWID", Types.ROWID, 38));
                registerJdbcType(map, JdbcType.create("BINARY_DOUBLE", Types.DOUBLE, -1));
                registerJdbcType(map, JdbcType.create("BINARY_FLOAT", Types.FLOAT, -1));

                t = System.currentTimeMillis() - t;
                LOG.log(Level.FINE, "Loading SQL type to JDBC type translation table took {0} msec", t);
                // Published only once fully built, as an immutable copy, so callers cannot change
                // the shared lists.
                sqlTypeToJdbc = makeImmutable(map);
            }
            return sqlTypeToJdbc;
        }
    }

    @VisibleForTesting
    Map<String, List<JdbcType>> makeImmutable(Map<String, List<JdbcType>> map) {
        ImmutableMap.Builder<String, List<JdbcType>> builder = ImmutableMap.builder();
        for (Map.Entry<String, List<JdbcType>> entry : map.entrySet()) {
            builder.put(entry.getKey(), ImmutableList.copyOf(entry.getValue()));
        }
        return builder.build();
    }

    @VisibleForTesting
    JdbcType parseJdbcType(ResultSet rs) throws SQLException {
        String sqlType = rs.getString("TYPE_NAME");
        int jdbcType = rs.getInt("DATA_TYPE");
        int maxPrecision = rs.getInt("PRECISION");
        LOG.log(Level.FINEST, "sql -> jdbc: {0} -> {1}", new Object[]{sqlType, jdbcType});
        return JdbcType.create(sqlType, jdbcType, maxPrecision);
    }

    @VisibleForTesting
    boolean registerJdbcType(Map<String, List<JdbcType>> map, JdbcType type) {
        boolean result = false;

        List<JdbcType> values = map.get(type.getSqlType());
        if (values == null) {
            values = Lists.newLinkedList();
            map.put(type.getSqlType(), values);
        }

        // Duplicates are skipped by value equality. Sorting after each insert keeps the list
        // ordered by maximum precision, and the stable sort keeps insertion order among equal
        // precisions.
        if (!values.contains(type)) {
            values.add(type);
            result = true;
        }
        Collections.sort(values);

        return result;
    }

    /**
     * Groups are 1 = TIMESTAMP, 2 = a single-digit precision in parentheses, 3 = the time-zone
     * suffix, case-insensitive with any whitespace.
     */
    private static final Pattern TIMESTAMP_PATTERN = Pattern.compile(""
            + "^"
            + "(TIMESTAMP){1}"
            + "(\\([0-9]{1}\\))*"
            + "(\\s+((WITH\\s+TIME\\s+ZONE)|(WITH\\s+LOCAL\\s+TIME\\s+ZONE)))*"
            + "$", Pattern.CASE_INSENSITIVE);

    private String preprocessSqlType(String sqlType) {
        Matcher m = TIMESTAMP_PATTERN.matcher(sqlType);

        if (m.matches()) {
            // When a suffix is present it is kept with its original spacing and case. For example,
            // "TIMESTAMP(3) WITH LOCAL TIME ZONE" becomes "TIMESTAMP WITH LOCAL TIME ZONE". Names
            // that do not match pass through unchanged.
            if (m.group(3) != null) {
                sqlType = m.group(1) + m.group(3);
            } else {
                sqlType = m.group(1);
            }
        }

        return sqlType;
    }

    @VisibleForTesting
    static abstract class JdbcType implements Comparable<JdbcType> {

        @VisibleForTesting
        static final Map<Integer, String> JDBC_TYPES = getAllJdbcTypeNames();

        private static Map<Integer, String> getAllJdbcTypeNames() {
            Map<Integer, String> result = Maps.newHashMap();
            for (Field field : Types.class.getFields()) {
                try {
                    result.put((Integer) field.get(null), field.getName());
                } catch (IllegalArgumentException | IllegalAccessException ex) {
                    LOG.log(Level.FINEST, null, ex);
                }
            }
            return result;
        }

        @VisibleForTesting
        static JdbcType create(String sqlType, int jdbcType, int maxPrecision) {
            final JdbcType result;
            // NUMBER and DATE get their own acceptance rules. Every other name uses the plain
            // precision check.
            switch (sqlType) {
                case NumberJdbcType.NUMBER:
                    result = new NumberJdbcType(sqlType, jdbcType, maxPrecision);
                    break;
                case DateJdbcType.DATE:
                    result = new DateJdbcType(sqlType, jdbcType, maxPrecision);
                    break;
                default:
                    result = new DefaultJdbcType(sqlType, jdbcType, maxPrecision);
            }
            return result;
        }

        private final String sqlType;

        private final int jdbcType;

        private final String jdbcTypeName;

        private final int maxPrecision;

        JdbcType(String sqlType, int jdbcType, int maxPrecision) {
            this.sqlType = sqlType;
            this.jdbcType = jdbcType;
            this.jdbcTypeName = JDBC_TYPES.get(jdbcType);
            this.maxPrecision = maxPrecision;
        }

        public final String getSqlType() {
            return sqlType;
        }

        public final int getJdbcType() {
            return jdbcType;
        }

        public final String getJdbcTypeName() {
            return jdbcTypeName;
        }

        public final int getMaxPrecision() {
            return maxPrecision;
        }

        @Override
        public final int compareTo(JdbcType o) {
            return Integer.compare(maxPrecision, o.maxPrecision);
        }

        abstract boolean accepts(int precision, int scale);

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("sqlType", sqlType)
                    .add("jdbcType", jdbcType)
                    .add("jdbcTypeName", jdbcTypeName)
                    .add("maxPrecision", maxPrecision)
                    .toString();
        }

        @Override
        public int hashCode() {
            int hash = 3;
            hash = 79 * hash + Objects.hashCode(this.sqlType);
            hash = 79 * hash + this.jdbcType;
            hash = 79 * hash + Objects.hashCode(this.jdbcTypeName);
            hash = 79 * hash + this.maxPrecision;
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final JdbcType other = (JdbcType) obj;
            if (this.jdbcType != other.jdbcType) {
                return false;
            }
            if (this.maxPrecision != other.maxPrecision) {
                return false;
            }
            if (!Objects.equals(this.sqlType, other.sqlType)) {
                return false;
            }
            if (!Objects.equals(this.jdbcTypeName, other.jdbcTypeName)) {
                return false;
            }
            return true;
        }

    }

    @VisibleForTesting
    static final class DefaultJdbcType extends JdbcType {

        DefaultJdbcType(String sqlType, int jdbcType, int maxPrecision) {
            super(sqlType, jdbcType, maxPrecision);
        }

        @Override
        boolean accepts(int precision, int scale) {
            // Strict comparison: a precision equal to the maximum is rejected.
            return precision < getMaxPrecision();
        }

    }

    @VisibleForTesting
    static final class DateJdbcType extends JdbcType {

        static final String DATE = "DATE";

        DateJdbcType(String sqlType, int jdbcType, int maxPrecision) {
            // The JDBC code reported by the driver is ignored and replaced with Types.DATE.
            super(sqlType, Types.DATE, maxPrecision);
        }

        @Override
        boolean accepts(int precision, int scale) {
            return precision < getMaxPrecision();
        }

    }

    @VisibleForTesting
    static final class NumberJdbcType extends JdbcType {

        static final String NUMBER = "NUMBER";

        @VisibleForTesting
        static boolean isDecimal(int jdbcType) {
            return jdbcType == Types.DECIMAL || jdbcType == Types.NUMERIC;
        }

        private final boolean decimal;

        NumberJdbcType(String sqlType, int jdbcType, int maxPrecision) {
            super(sqlType, jdbcType, maxPrecision);
            this.decimal = isDecimal(jdbcType);
        }

        @Override
        boolean accepts(int precision, int scale) {
            // A scale of zero or less rejects DECIMAL and NUMERIC candidates, and a positive scale
            // rejects the others. For example, if NUMBER listed an integer type with a maximum of
            // 10 and a decimal one with a maximum of 38, then (5, 0) would pick the integer type
            // and (5, 2) the decimal one.
            if (scale <= 0 && decimal) {
                return false;
            }

            if (scale > 0 && !decimal) {
                return false;
            }

            return precision < getMaxPrecision();
        }

    }

}
