package com.zendatra.kodiplay;

import android.database.sqlite.SQLiteOpenHelper;

import com.zendatra.kodi.layout.KodiServerActivityBase;
import com.zendatra.kodiplay.db.KodiDbHelper;

/**
 * Connects the shared server-activity base to this app: KodiPlayActivity is its origin class and
 * KodiDbHelper its database helper.
 */
public class KodiServerActivity extends KodiServerActivityBase {

    @Override
    protected Class<?> getOriginClass() {
        return KodiPlayActivity.class;
    }

    @Override
    protected SQLiteOpenHelper getDbHelper() {
        // Returns a new helper on each call.
        return new KodiDbHelper(this);
    }
}
