/*
 * Defines a database table through its name, column names and per-column type codes, and builds
 * the SQL to drop or create it. Subclasses supply the three abstract getters. getCreateQuery pairs
 * each column with the code at the same index and turns that code into a SQLite type name through
 * getType. A primary key column "_id INTEGER" is always written first.
 */
package com.zendatra.db;

import com.zendatra.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class DbDefinition {
    /**
     * Column type codes, read per column index from getColumnTypes and mapped to SQL type names by
     * getType.
     */
    public static final int TYPE_INT = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_TIME = 2;
    public static final int TYPE_BOOLEAN = 3;
    public static final int TYPE_JSON_OBJECT = 4;
    public static final int TYPE_JSON_ARRAY = 5;
    public static final int TYPE_DAY = 6;
    public static final int TYPE_DOUBLE = 7;

    public String[] getPKey() {
        return new String[]{"_id"};
    }

    public abstract String getTableName();

    public abstract String[] getColumns();

    public abstract int[] getColumnTypes();

    /**
     * Calls getColumns once and copies it into a new mutable list on each call.
     */
    public List<String> getColumnsList() {
        List<String> l = new ArrayList<>();
        for (String column : getColumns()) {
            l.add(column);
        }
        return l;
    }

    public String toString() {
        return getTableName() + " Definition";
    }

    public String getDropQuery() {
        return "DROP TABLE IF EXISTS " + getTableName();
    }

    public String getCreateQuery() {
        // For KodiServerDefinition this yields "CREATE TABLE kodi_server(_id INTEGER PRIMARY KEY,
        // title TEXT, ip TEXT, host TEXT, port INTEGER, username TEXT, password TEXT, wifi TEXT
        // )".
        String base = "CREATE TABLE " + getTableName() + "(_id INTEGER PRIMARY KEY, ";
        List<String> attr = new ArrayList<>();
        int[] types = getColumnTypes();
        for (int i = 0; i < getColumns().length; i++) {
            // columns without a declared type fall back to VOID
            attr.add(getColumns()[i] + " " + getType(i < types.length ? types[i] : -1));
        }
        base += StringUtils.join(attr, ", ");
        base += " )";
        return base;
    }

    /**
     * Time, day and JSON types are stored as TEXT, and booleans as INTEGER.
     */
    private String getType(int type) {
        switch (type) {
            case TYPE_INT:
            case TYPE_BOOLEAN:
                return "INTEGER";
            case TYPE_TEXT:
            case TYPE_TIME:
            case TYPE_JSON_OBJECT:
            case TYPE_JSON_ARRAY:
            case TYPE_DAY:
                return "TEXT";
            case TYPE_DOUBLE:
                return "REAL";
            default:
                return "VOID";
        }
    }
}
