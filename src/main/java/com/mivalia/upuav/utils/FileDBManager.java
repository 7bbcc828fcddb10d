/*
 * Opens the local downloads.db SQLite store and creates three tables the first time it is used.
 * photodownload and videodownload each hold a filename and a URL, and table_media also holds a
 * file type. Callers name the target table in each call, usually with the two public name
 * constants. Every data method gets the helper's writable database. insert, printDB and
 * insertIfNotExit close it when they finish, while hasThisData, delete and update leave it open
 * for the helper's close() to release.
 */
package com.mivalia.upuav.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FileDBManager extends SQLiteOpenHelper {

    /**
     * These must match the names in the CREATE statements below, because callers pass them
     * straight in as TABLENAME.
     */
    public static String VIDEO_TABLE_NAME = "videodownload";
    public static String PHOTO_TABLE_NAME = "photodownload";

    private static final String CREATE_TBL_PHOTO = "create table photodownload("
            + "_id integer primary key autoincrement, "
            + "filename text, "
            + "fileurl text)";

    private static final String CREATE_TBL_VIDEO = "create table videodownload("
            + "_id integer primary key autoincrement, "
            + "filename text, "
            + "fileurl text)";

    private static final String CREATE_TBL_MEDIA = "create table table_media("
            + "_id integer primary key autoincrement, "
            + "fileType text, "
            + "fileName text, "
            + "fileUrl text)";

    private static final String DB_NAME = "downloads.db";
    /**
     * Raising this would run onUpgrade, which only prints a line and leaves the schema unchanged.
     */
    private static final int VERSION = 1;
    private SQLiteDatabase db;

    public FileDBManager(Context context, String name,
                                  SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public FileDBManager(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public FileDBManager(Context context) {
        this(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This handle is kept for close(), and it is set only on the run that first creates the
        // database; close() also releases the helper's own handle.
        this.db = db;
        db.execSQL(CREATE_TBL_PHOTO);
        db.execSQL(CREATE_TBL_VIDEO);
        db.execSQL(CREATE_TBL_MEDIA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("update Database");
    }

    // 添加数据
    public void insert(ContentValues values, String TABLENAME) {
        // 获取SQLiteDatabase实例
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLENAME, null, values);
        db.close();
    }

    public void printDB(String TABLENAME) {
        String filename;
        String fileurl;

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(TABLENAME, null, null, null,
                null, null, null, null);

        while (cursor.moveToNext()) {
            // Positions follow the CREATE order (0 _id, 1 filename, 2 fileurl), so the printout
            // fits the two download tables; in table_media, position 1 is fileType.
            filename = cursor.getString(1);
            fileurl = cursor.getString(2);
            System.out.println(cursor.getString(0) + " | " + filename + " | " + fileurl);
        }
        cursor.close();

        db.close();
    }

    public void insertIfNotExit(String TABLENAME, String filename, String fileurl) {
        SQLiteDatabase db = getWritableDatabase();

        // The four placeholders bind in order: first the pair to insert, then the pair tested by
        // the NOT EXISTS subquery. A row is added only when no row has both the same filename and
        // the same fileurl, so the same name with a new URL still gets a second row.
        db.execSQL(String.format("insert into %s(filename, fileurl) select ?, ? where not exists(select * from %s where filename=? and fileurl=?)", TABLENAME, TABLENAME),
                new Object[]{filename, fileurl, filename, fileurl});

        db.close();
    }

    public boolean hasThisData(String TABLENAME, String COLUMN_NAME,  String Data_name) {
        boolean flag = false;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(TABLENAME, null, null, null,
                null, null, null, null);
        while (cursor.moveToNext()) {
            String filename = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
            // The column is found by name, so any column can be searched. A stored null never
            // matches, but Data_name itself must not be null.
            if (Data_name.equals(filename)) {
                flag = true;
                break;
            }
        }
        cursor.close();

        return  flag;
    }

    public void delete(String TABLENAME, String filename) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every row with this filename, whatever its URL. A null filename becomes the text
        // "null" through String.valueOf.
        db.delete(TABLENAME, "filename=?", new String[] { String.valueOf(filename) });
    }

    public void update(String TABLENAME, ContentValues values, String whereClause,
                       String[] whereArgs)
    {
        SQLiteDatabase db = getWritableDatabase();
        // A null whereClause updates every row in the table.
        db.update(TABLENAME,values,whereClause,whereArgs);
    }

    @Override
    public void close() {
        if (db != null)
            db.close();
        super.close();
    }
}
