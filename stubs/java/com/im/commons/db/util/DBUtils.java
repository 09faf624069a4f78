package com.im.commons.db.util;

import com.google.common.base.Splitter;

import java.sql.PreparedStatement;
import java.util.Iterator;

import org.springframework.jdbc.core.PreparedStatementCreator;

/** Stand-in for the host's database helpers. */
public final class DBUtils {

    private DBUtils() {
    }

    /** 'it''s' becomes it's; text not in quotes is returned as it is. */
    public static String stripQuotes(String text) {
        if (text != null && text.length() >= 2 && text.startsWith("'") && text.endsWith("'")) {
            return text.substring(1, text.length() - 1).replace("''", "'");
        }
        return text;
    }

    /** Compares dot-separated numbers part by part; a missing part counts as 0, null is lowest. */
    public static int compareTwoStringVersions(String v1, String v2) {
        if (v1 == null || v2 == null) {
            return v1 == null ? (v2 == null ? 0 : -1) : 1;
        }
        Iterator<String> a = Splitter.on('.').split(v1).iterator();
        Iterator<String> b = Splitter.on('.').split(v2).iterator();
        while (a.hasNext() || b.hasNext()) {
            int cmp = Integer.compare(a.hasNext() ? Integer.parseInt(a.next()) : 0, b.hasNext() ? Integer.parseInt(b.next()) : 0);
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

    public static PreparedStatementCreator createPreparedStatementCreator(String sql, int fetchSize) {
        return con -> {
            PreparedStatement ps = con.prepareStatement(sql);
            ps.setFetchSize(fetchSize);
            return ps;
        };
    }
}
