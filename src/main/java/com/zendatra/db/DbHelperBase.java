package com.zendatra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One database file whose tables are the definitions registered by populateTables. An upgrade
 * drops every table and creates it again, so stored rows are lost.
 */
public abstract class DbHelperBase extends SQLiteOpenHelper {
    private final List<DbDefinition> tables_ = new ArrayList<>();

    public DbHelperBase(Context context, String dbName, int version) {
        super(context, dbName, null, version);
        populateTables(tables_);
    }

    protected abstract void populateTables(List<DbDefinition> tables);

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (DbDefinition table : tables_) {
            db.execSQL(table.getCreateQuery());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (DbDefinition table : tables_) {
            db.execSQL(table.getDropQuery());
        }
        onCreate(db);
    }
}
