package com.zendatra.kodi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendatra.db.AbstractDbDefinitionHelper;
import com.zendatra.kodi.KodiHost;

import java.util.List;

/**
 * Reads and writes kodi_server rows through the given open helper, which close() closes. Rows
 * are found by _id, not by the definition's title key, so that a server can be renamed.
 */
public class KodiServerDbHelper extends AbstractDbDefinitionHelper<KodiHost> {

    public KodiServerDbHelper(Context context, SQLiteOpenHelper helper) {
        super(helper, new KodiServerDefinition(), false);
    }

    public List<KodiHost> getAllHosts() {
        return retrieve(null, "_id");
    }

    /**
     * Returns null when no server has that id.
     */
    public KodiHost get(int id) {
        return retrieveSingle(getBeanWhere(), null, "" + id);
    }

    public void delete(int id) {
        db_.delete(getTableName(), getBeanWhere(), new String[]{"" + id});
    }

    @Override
    protected String getBeanWhere() {
        return "_id = ?";
    }

    @Override
    protected String[] getIdValues(KodiHost host) {
        return new String[]{"" + host.getDbId()};
    }

    @Override
    protected ContentValues getContentValues(KodiHost host) {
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

    @Override
    protected KodiHost createBean(Cursor cursor) {
        return new KodiHost(cursor);
    }
}
