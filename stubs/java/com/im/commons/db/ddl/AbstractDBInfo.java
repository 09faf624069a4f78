package com.im.commons.db.ddl;

import com.im.commons.db.DBType;
import com.im.commons.db.SQLWriter;
import com.im.commons.db.SQLWriterRegistry;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.jdbc.support.lob.LobHandler;

/** Stand-in for the host's base database info. */
public abstract class AbstractDBInfo implements DBDatabaseInfo {

    private static final Map<Integer, String> JDBC_TYPE_NAMES = new HashMap<>();

    static {
        for (Field field : Types.class.getFields()) {
            try {
                JDBC_TYPE_NAMES.put((Integer) field.get(null), field.getName());
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    protected final Set<DatabaseOperation> unsupportedDatabaseOperations = EnumSet.noneOf(DatabaseOperation.class);

    private final Map<ColumnSQLType, SQLWriter.SQLValueWriter> writers = new EnumMap<>(ColumnSQLType.class);
    /** The stand-in reads neither the type nor the quote string. */
    protected AbstractDBInfo(DBType dbType, String identifierQuoteString) {
    }

    /** Names a database-specific JDBC type code beside the java.sql.Types names. */
    protected static void registerJdbcType(int jdbcType, String name) {
        JDBC_TYPE_NAMES.put(jdbcType, name);
    }

    public boolean isSupported(DatabaseOperation operation) {
        return !unsupportedDatabaseOperations.contains(operation);
    }

    protected void addSQLWriter(ColumnSQLType type, SQLWriter.SQLValueWriter writer) {
        writers.put(type, writer);
    }

    public SQLWriter.SQLValueWriter getSQLWriter(ColumnSQLType type) {
        return writers.get(type);
    }

    @Override
    public NativeType nativeType(int jdbcType, String jdbcTypeName, int size, int decimalDigits) {
        ColumnSQLType type = columnType(jdbcTypeName);
        if (type == null) {
            type = columnType(JDBC_TYPE_NAMES.get(jdbcType));
        }
        return new NativeType(type == null ? ColumnSQLType.OTHER : type, jdbcTypeName, size, decimalDigits);
    }

    private static ColumnSQLType columnType(String name) {
        for (ColumnSQLType type : ColumnSQLType.values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    /** Drops a size suffix, e.g. TIMESTAMP(6) WITH TIME ZONE becomes TIMESTAMP WITH TIME ZONE. */
    @Override
    public String fixNativeType(String typeName) {
        return typeName == null ? null : typeName.replaceAll("\\(\\d+(,\\s*\\d+)?\\)", "");
    }

    @Override
    public String prepareDefaultFromDatabaseMetadata(String value, ColumnSQLType sqlType) {
        return value;
    }

    /** Converts the text to the class (dates as yyyy-MM-dd[ HH:mm:ss]) and writes it for the type. */
    @Override
    public String convertAndWriteVariable(String className, ColumnSQLType type, String text) {
        Object value;
        try {
            Class<?> cls = Class.forName(className);
            if (Date.class.isAssignableFrom(cls)) {
                String pattern = text.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
                value = new Timestamp(new SimpleDateFormat(pattern).parse(text.trim()).getTime());
            } else {
                value = cls.getConstructor(String.class).newInstance(text);
            }
        } catch (ReflectiveOperationException | ParseException ex) {
            throw new IllegalArgumentException("Cannot convert " + text + " to " + className, ex);
        }
        SQLWriter.SQLValueWriter writer = getSQLWriter(type);
        return (writer == null ? SQLWriterRegistry.DEFAULT_STRING_WRITER : writer).writeValueToSQL(value);
    }

    public boolean isSupportsSchemas() {
        return false;
    }

    public LobHandler createLobHandler() {
        return new DefaultLobHandler();
    }
}
