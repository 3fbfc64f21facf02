/*
 * Describes the kodi_server table of saved servers: seven columns with their type codes, and title
 * as the key reported by getPKey.
 */
package com.zendatra.kodi.db;

import com.zendatra.db.DbDefinition;

public final class KodiServerDefinition extends DbDefinition {
    public static final String TABLE_NAME = "kodi_server";

    public static final String COL_TITLE = "title";
    public static final String COL_IP = "ip";
    public static final String COL_HOST = "host";
    public static final String COL_PORT = "port";
    public static final String COL_USERNAME = "username";
    public static final String COL_PASSWORD = "password";
    public static final String COL_WIFI = "wifi";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumns() {
        // Column order must match getColumnTypes index by index, because getCreateQuery pairs the
        // two arrays by position.
        return new String[]{COL_TITLE, COL_IP, COL_HOST, COL_PORT, COL_USERNAME, COL_PASSWORD, COL_WIFI};
    }

    @Override
    public int[] getColumnTypes() {
        // Only port is an integer; every other column is stored as text.
        return new int[]{TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_INT, TYPE_TEXT, TYPE_TEXT, TYPE_TEXT};
    }

    @Override
    public String[] getPKey() {
        return new String[]{COL_TITLE};
    }

}
