package com.im.commons.db.impl;

import com.im.commons.db.ddl.DBConstraintInfo;
import com.im.commons.db.ddl.DBDatabaseInfo;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Stand-in for the host's constraint reader. It reads the primary keys from the connection's
 * metadata; the stand-in keeps no cache.
 */
public final class DBConstraintInfoReader {

    private final JdbcTemplate jdbcTemplate;

    public DBConstraintInfoReader(JdbcTemplate jdbcTemplate, DBDatabaseInfo dbInfo) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /** Table name to its constraints of the given types. */
    public Map<String, List<DBConstraintInfo>> build(String schema, String table, Set<DBConstraintInfo.Type> types,
            boolean useCache) {
        Map<String, List<DBConstraintInfo>> result = new HashMap<>();
        if (!types.contains(DBConstraintInfo.Type.P)) {
            return result;
        }
        return jdbcTemplate.execute((ConnectionCallback<Map<String, List<DBConstraintInfo>>>) con -> {
            // table name to key name to columns in key order
            Map<String, Map<String, TreeMap<Short, String>>> keys = new LinkedHashMap<>();
            try (ResultSet rs = con.getMetaData().getPrimaryKeys(null, schema, table)) {
                while (rs.next()) {
                    keys.computeIfAbsent(rs.getString("TABLE_NAME"), t -> new LinkedHashMap<>())
                            .computeIfAbsent(rs.getString("PK_NAME"), k -> new TreeMap<>())
                            .put(rs.getShort("KEY_SEQ"), rs.getString("COLUMN_NAME"));
                }
            }
            keys.forEach((t, byName) -> {
                List<DBConstraintInfo> infos = new ArrayList<>();
                byName.forEach((name, cols) -> infos.add(
                        new DBConstraintInfo(name, DBConstraintInfo.Type.P, cols.values().toArray(new String[0]))));
                result.put(t, infos);
            });
            return result;
        });
    }
}
