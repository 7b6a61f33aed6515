/*
 * Base SQLiteOpenHelper for tables in the shared BeeApp.db file. A subclass fills TABLE_NAME,
 * TABLE_KEY and TABLE_MODIFY, and the methods build CREATE, INSERT, UPDATE, query and DELETE
 * statements from those arrays. Column i of TABLE_KEY pairs with type suffix i of TABLE_MODIFY and
 * with value i in the arrays passed to add and update. add, update, get and delete each open the
 * writable database and close it before returning.
 */
package com.ralnolia.bee.org.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class SQLBase extends SQLiteOpenHelper {

    /**
     * onUpgrade does nothing, so raising this number alters no existing table; tables missing from
     * the file still get created through onOpen.
     */
    private static final int DATA_BASE_VERSION = 4;
    /**
     * Subclasses must fill these arrays before any database access, since onCreate and every query
     * read them.
     */
    protected String[] TABLE_KEY;
    protected String TABLE_NAME = "";
    protected String[] TABLE_MODIFY;
    public static final String DATA_BASE_NAME = "BeeApp.db";
    // 类型修饰
    protected final String MODIFY_INTEGER_PRIMARY = " INTEGER PRIMARY KEY AUTOINCREMENT";
    protected final String MODIFY_TEXT = " TEXT";
    protected final String MODIFY_INTEGER = " INTEGER";

    public SQLBase(Context context) {
        super(context, DATA_BASE_NAME, null, DATA_BASE_VERSION);
    }

    /**
     * Runs when the database file is created, and again from onOpen, so each subclass's table
     * exists in the shared file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // For columns id and name with the integer-primary and text suffixes, this builds CREATE
        // TABLE IF NOT EXISTS t(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT).
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(";
        for (int i = 0; i < TABLE_KEY.length; i++) {
            if (i != (TABLE_KEY.length - 1)) {
                sql = sql + TABLE_KEY[i] + TABLE_MODIFY[i] + ", ";
            } else {
                sql = sql + TABLE_KEY[i] + TABLE_MODIFY[i] + ")";
            }
        }
        db.execSQL(sql);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 获取指定下标的字段名
     *
     * @param key 字段下标
     */
    public String getKey(int key) {
        return TABLE_KEY[key];
    }


    /**
     * 添加数据到数据库,数组传参应与初始化顺序一致
     *
     * @param value
     */
    public void add(String[] value) {
        SQLiteDatabase db = getWritableDatabase();
        String sql = "INSERT INTO " + TABLE_NAME + "(";
        for (int i = 0; i < TABLE_KEY.length; i++) {
            if (i != (TABLE_KEY.length - 1)) {
                sql = sql + TABLE_KEY[i] + ", ";
            } else {
                sql = sql + TABLE_KEY[i] + ") VALUES(";
            }
        }
        for (int i = 0; i < TABLE_KEY.length; i++) {
            if (i != (TABLE_KEY.length - 1)) {
                sql = sql + "?, ";
            } else {
                sql = sql + "?)";
            }
        }
        // value supplies one binding per ? placeholder, so it needs exactly one entry per column,
        // in TABLE_KEY order.
        db.execSQL(sql, value);
        if (db.isOpen()) {
            db.close();
        }
    }

    /**
     * 根据指定字段更新数据
     *
     * @param newValue
     * @param key
     */
    public void update(String[] newValue, String key, String keyValue) {
        // Puts every column, including the first, so newValue must cover all columns; key names
        // the column matched in the WHERE clause.
        ContentValues cv = new ContentValues();
        for (int i = 0; i < TABLE_KEY.length; i++) {
            cv.put(TABLE_KEY[i], newValue[i]);
        }
        String[] argString = new String[1];
        argString[0] = keyValue;
        key += "=?";
        SQLiteDatabase db = getWritableDatabase();
        db.update(TABLE_NAME, cv, key, argString);
        if (db.isOpen()) {
            db.close();
        }
    }

    /**
     * 获取数据库所有内容
     */
    public String[][] get() {
        // Returns null when the table is empty or any step throws; otherwise a rows-by-columns
        // array read by position, so the table's column order must match TABLE_KEY.
        SQLiteDatabase db;
        String[][] iValueString = null;
        try {
            db = getWritableDatabase();
            Cursor cur = db.query(TABLE_NAME, null, null, null, null, null, null);
            if (cur.getCount() > 0) {
                int row = cur.getCount();
                iValueString = new String[row][TABLE_KEY.length];
                cur.moveToFirst();
                for (int i = 0; i < iValueString.length; i++) {
                    for (int j = 0; j < iValueString[i].length; j++) {
                        iValueString[i][j] = cur.getString(j);
                    }
                    cur.moveToNext();
                }
            }
            cur.close();
            if (db.isOpen()) {
                db.close();
            }
        } catch (Exception e) {

        }
        return iValueString;
    }

    /**
     * 根据字段删除
     *
     * @param key
     * @param keyValue
     */
    public void delete(String key, String keyValue) {
        // Any exception is caught and ignored, so a failed delete leaves rows in place with no
        // signal to the caller.
        try {
            SQLiteDatabase db = getWritableDatabase();
            String[] value = new String[1];
            value[0] = keyValue;
            key += "=?";
            db.delete(TABLE_NAME, key, value);
            if (db.isOpen()) {
                db.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 删除该表所有内容
     */
    public void deleteTable() {
        // Removes every row but keeps the table, and leaves the database open after the call.
        String sql = "DELETE FROM " + TABLE_NAME;
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql);
    }
}
