/*
 * Reads and writes rows of the contents table through a SafeDatabaseHelper, turning ContentRecord
 * objects into rows and back. Each method gets a database from the helper, runs its delete,
 * update, insert or query, closes that database and returns what SQLite reported: a row count, a
 * new row id or a list of records. open does nothing, so any method can be called right after
 * construction, and close releases the helper. Rows are picked by an _id equality clause built
 * from an int.
 */
package com.renneza.timelock.pro.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import app.files.DataSource;

public class ContentDao implements DataSource {
    /**
     * Shared by every method; each call takes a fresh database from it and closes that database
     * before returning.
     */
    SQLiteOpenHelper dbHelper;

    public ContentDao(Context c) {
        dbHelper = new SafeDatabaseHelper(c);
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
        dbHelper.close();
    }

    /**
     * A null where clause removes every row of the contents table.
     */
    public int deleteAll() {
        int deleteCount = 0;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        deleteCount = db.delete("contents", null, null);
        db.close();

        return deleteCount;
    }

    /**
     * When no row has this id, delete reports 0, which is logged and returned.
     */
    public int deleteById(int rowId) {
        int deleteCount = 0;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        deleteCount =
                db.delete("contents", "_id" + "=" + String.valueOf(rowId), null);
        if (deleteCount <= 0) {
            Log.e("meobuerror", "###delete record FAILED, don't know why? id:" + rowId);
        }
        db.close();

        return deleteCount;
    }

    /**
     * Sets the folder column of each listed row to folderId with one update per id and sums the
     * rows changed. Ids that match no row add nothing, and an empty array returns 0 without
     * touching the table.
     */
    public int moveToFolder(int folderId, int[] ids) {
        int updateCount = 0;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (int i = 0; i < ids.length; i++) {
            ContentValues values = new ContentValues();
            values.put("folder", folderId);
            updateCount += db.update("contents", values, "_id" + "=" + String.valueOf(ids[i]), null);
        }
        db.close();

        return updateCount;
    }

    /**
     * On success the new row id is also written into record through setId. A failed insert returns
     * -1, which is logged and returned. The long id is cast to int in both places.
     */
    public int insertRecord(ContentRecord record) {
        long rowId = -1l;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        rowId = db.insert("contents", null, record.toContentValues());
        if (rowId >= 0) {
            record.setId((int) rowId);
        } else {
            Log.e("meobuerror", "###insert record FAILED, don't know why");
        }
        db.close();

        return (int) rowId;
    }

    /**
     * Changes only the name column and returns the number of rows updated, 0 when the id is
     * absent.
     */
    public int renameById(String newName, int rowId) {
        int updateCount = 0;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", newName);
        updateCount = db.update("contents", values, "_id" + "=" + String.valueOf(rowId), null);
        db.close();

        return updateCount;
    }

    /**
     * Only the record's row id is used; its other fields play no part in the delete.
     */
    public int deleteRecord(ContentRecord record) {
        return deleteById(record.getRowId());
    }

    /**
     * Replaces path and thumbnail together and leaves encthumb as it was; updatePathsById sets all
     * three.
     */
    public int updatePathById(String newPath, String thumbPath, int rowId) {
        int updateCount = 0;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("path", newPath);
        values.put("thumbnail", thumbPath);
        updateCount = db.update("contents", values, "_id" + "=" + String.valueOf(rowId), null);
        db.close();

        return updateCount;
    }

    public int updatePathsById(String newPath, String thumbPath, String encThumbPath,
                               int rowId) {
        int updateCount = 0;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("path", newPath);
        values.put("thumbnail", thumbPath);
        values.put("encthumb", encThumbPath);
        updateCount = db.update("contents", values, "_id" + "=" + String.valueOf(rowId), null);
        db.close();

        return updateCount;
    }

    /**
     * All deletes share one database handle opened before the loop. A delete that removes nothing
     * is logged, and the loop goes on with the next record. Each element must be a ContentRecord,
     * or the cast throws ClassCastException.
     */
    public int deleteRecords(ArrayList records) {
        int deleteCount = 0;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Iterator iterator = records.iterator();
        while (iterator.hasNext()) {
            ContentRecord record = (ContentRecord) iterator.next();
            int deleted =
                    db.delete("contents", "_id" + "=" + String.valueOf(record.getRowId()), null);
            deleteCount += deleted;
            if (deleted <= 0) {
                Log.e("meobuerror",
                        "###delete record FAILED, don't know why? id:" + record.getRowId());
            }
        }
        db.close();

        return deleteCount;
    }

    /**
     * Returns up to rows records, newest _id first, after skipping offset rows; the limit text
     * "offset, rows" is SQLite's LIMIT offset, count form. For example, offset 20 and rows 10
     * gives the 21st to 30th newest rows. Columns come in ContentRecord.columns order, which
     * fromCursor reads by position.
     */
    public ArrayList queryPage(int offset, int rows) {
        ArrayList records = new ArrayList();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(SQLiteQueryBuilder.buildQueryString(false, "contents",
                ContentRecord.columns, null, null, null, "_id desc",
                offset + ", " + rows),
                null);
        // An empty result leaves the cursor after the last row at once, so an empty list is
        // returned.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            records.add(ContentRecord.fromCursor(cursor));
        }
        cursor.close();
        db.close();

        return records;
    }
}
