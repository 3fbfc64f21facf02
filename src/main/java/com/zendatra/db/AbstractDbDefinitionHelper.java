package com.zendatra.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendatra.json.JSONArray;
import com.zendatra.json.JSONObject;
import com.zendatra.util.StringUtils;
import com.zendatra.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads and writes the beans of one table. Queries select every column in table order (_id
 * first), which is how the beans read their cursor. Bean-keyed operations match the definition's
 * getPKey columns against getIdValues. close() must be called when done.
 */
public abstract class AbstractDbDefinitionHelper<T> {
    protected SQLiteDatabase db_;

    private final SQLiteOpenHelper helper_;
    private final DbDefinition definition_;

    /**
     * Opens the database for reading.
     */
    public AbstractDbDefinitionHelper(SQLiteOpenHelper helper, DbDefinition definition) {
        this(helper, definition, true);
    }

    public AbstractDbDefinitionHelper(SQLiteOpenHelper helper, DbDefinition definition, boolean readOnly) {
        helper_ = helper;
        definition_ = definition;
        db_ = readOnly ? helper.getReadableDatabase() : helper.getWritableDatabase();
    }

    /**
     * The key values of the bean, in getPKey order.
     */
    protected abstract String[] getIdValues(T bean);

    protected abstract ContentValues getContentValues(T bean);

    protected abstract T createBean(Cursor cursor);

    protected String val(Date date) {
        return TimeUtils.getTime(date);
    }

    protected String val(JSONObject json) {
        return json == null ? null : json.toCompactString();
    }

    protected String val(JSONArray json) {
        return json == null ? null : json.toString();
    }

    /**
     * "column IN (?,?,?)" with one placeholder per value.
     */
    protected String whereIn(String column, List<String> values) {
        List<String> marks = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            marks.add("?");
        }
        return column + " IN (" + StringUtils.join(marks, ",") + ")";
    }

    /**
     * "a = ? AND b = ?", the values bound in the same order.
     */
    protected String whereAll(String... columns) {
        List<String> parts = new ArrayList<>();
        for (String column : columns) {
            parts.add(column + " = ?");
        }
        return StringUtils.join(parts, " AND ");
    }

    protected String getBeanWhere() {
        return whereAll(definition_.getPKey());
    }

    protected String getTableName() {
        return definition_.getTableName();
    }

    protected SQLiteDatabase getDb() {
        return db_;
    }

    /**
     * One bean per row. The cursor is closed.
     */
    protected List<T> createBeanList(Cursor cursor) {
        List<T> beans = new ArrayList<>();
        while (cursor.moveToNext()) {
            beans.add(createBean(cursor));
        }
        cursor.close();
        return beans;
    }

    public List<T> retrieve() {
        return retrieve(null, null);
    }

    /**
     * The stored row with the bean's key, or null.
     */
    public T retrieve(T bean) {
        return retrieveSingle(getBeanWhere(), null, getIdValues(bean));
    }

    /**
     * orderBy may end in "LIMIT n [OFFSET m]"; SQLiteDatabase.query places it after ORDER BY.
     */
    protected List<T> retrieve(String selection, String orderBy, String... args) {
        Cursor cursor = db_.query(getTableName(), null, selection, args, null, null, orderBy);
        return createBeanList(cursor);
    }

    /**
     * The first matching row, or null when none matches.
     */
    protected T retrieveSingle(String selection, String orderBy, String... args) {
        List<T> beans = retrieve(selection, orderBy, args);
        return beans.isEmpty() ? null : beans.get(0);
    }

    public void insert(T bean) {
        db_.insert(getTableName(), null, getContentValues(bean));
    }

    public void update(T bean) {
        db_.update(getTableName(), getContentValues(bean), getBeanWhere(), getIdValues(bean));
    }

    /**
     * Updates the row with the bean's key, or inserts one when there is none.
     */
    public void updateInsert(T bean) {
        if (retrieve(bean) != null) {
            update(bean);
        } else {
            insert(bean);
        }
    }

    public void delete(T bean) {
        db_.delete(getTableName(), getBeanWhere(), getIdValues(bean));
    }

    public void deleteAll() {
        db_.delete(getTableName(), null, null);
    }

    public void close() {
        db_.close();
        helper_.close();
    }
}
