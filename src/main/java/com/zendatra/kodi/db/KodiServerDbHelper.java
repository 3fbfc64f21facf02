package com.zendatra.kodi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendatra.kodi.KodiHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes kodi_server rows by _id through the given open helper, which close() closes.
 */
public class KodiServerDbHelper {
    private static final String TABLE = KodiServerDefinition.TABLE_NAME;
    private static final String WHERE_ID = "_id = ?";

    private final SQLiteOpenHelper helper_;
    private final SQLiteDatabase db_;

    public KodiServerDbHelper(Context context, SQLiteOpenHelper helper) {
        helper_ = helper;
        db_ = helper.getWritableDatabase();
    }

    public List<KodiHost> getAllHosts() {
        return query(null, null);
    }

    /**
     * Returns null when no server has that id.
     */
    public KodiHost get(int id) {
        List<KodiHost> hosts = query(WHERE_ID, new String[]{"" + id});
        return hosts.isEmpty() ? null : hosts.get(0);
    }

    public void insert(KodiHost host) {
        db_.insert(TABLE, null, getContentValues(host));
    }

    public void update(KodiHost host) {
        db_.update(TABLE, getContentValues(host), WHERE_ID, new String[]{"" + host.getDbId()});
    }

    public void delete(int id) {
        db_.delete(TABLE, WHERE_ID, new String[]{"" + id});
    }

    public void close() {
        helper_.close();
    }

    private List<KodiHost> query(String selection, String[] args) {
        List<KodiHost> hosts = new ArrayList<>();
        // All columns in table order, as KodiHost reads them by position.
        Cursor cursor = db_.query(TABLE, null, selection, args, null, null, "_id");
        while (cursor.moveToNext()) {
            hosts.add(new KodiHost(cursor));
        }
        cursor.close();
        return hosts;
    }

    private ContentValues getContentValues(KodiHost host) {
        ContentValues cv = new ContentValues();
        cv.put(KodiServerDefinition.COL_TITLE, host.getName());
        cv.put(KodiServerDefinition.COL_IP, host.getIp());
        cv.put(KodiServerDefinition.COL_HOST, host.getHost());
        cv.put(KodiServerDefinition.COL_PORT, host.getPort());
        cv.put(KodiServerDefinition.COL_USERNAME, host.getUsername());
        cv.put(KodiServerDefinition.COL_PASSWORD, host.getPassword());
        cv.put(KodiServerDefinition.COL_WIFI, host.getWifi());
        return cv;
    }
}
