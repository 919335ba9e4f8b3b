/*
 * Reads and writes rows of the folders table through a SafeDatabaseHelper, in the same way as
 * ContentDao. Each method opens a database, runs one statement or loop, closes it and returns the
 * count or row id that SQLite gave. open does nothing and close releases the helper. Rows are
 * matched by an _id clause built from an int.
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

public class FolderDao implements DataSource {
    private SQLiteOpenHelper dbHelper;

    public FolderDao(Context c) {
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
     * Writes name and folder. The generated row id is stored back into record with setId, and -1
     * is logged and returned when the insert fails.
     */
    public int insertFolder(FolderRecord record) {
        long rowId = -1L;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        rowId = db.insert("folders", null, record.toContentValues());
        if (rowId >= 0L) {
            record.setId((int) rowId);
        } else {
            Log.e("meobuerror", "###insert record FAILED, don't know why");
        }
        db.close();

        return (int) rowId;
    }

    /**
     * Returns the number of rows renamed, 0 when no folder has this id.
     */
    public int renameById(String newName, int rowId) {
        int updateCount = 0;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", newName);
        updateCount = db.update("folders", values, "_id" + "=" + String.valueOf(rowId), null);
        db.close();

        return updateCount;
    }

    /**
     * Clears only the folders table; contents rows keep their folder values.
     */
    public int deleteAll() {
        int deleteCount = 0;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        deleteCount = db.delete("folders", null, null);
        db.close();

        return deleteCount;
    }

    /**
     * One handle serves the whole loop. A delete that removes nothing is logged, and the loop
     * continues with the next folder. Each element must be a FolderRecord, or the cast throws.
     */
    public int deleteFolders(ArrayList folders) {
        int deleteCount = 0;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Iterator iterator = folders.iterator();
        while (iterator.hasNext()) {
            FolderRecord record = (FolderRecord) iterator.next();
            int deleted = db.delete("folders", "_id" + "=" + String.valueOf(record.getId()), null);
            deleteCount += deleted;
            if (deleted <= 0) {
                Log.e("meobuerror", "###delete record FAILED, don't know why? id " + record
                        .getId());
            }
        }
        db.close();

        return deleteCount;
    }

    /**
     * Sorted by ascending _id, unlike ContentDao.queryPage, so offset 0 and rows 50 returns the 50
     * lowest ids. Columns follow FolderRecord.columns, which fromCursor reads by position.
     */
    public ArrayList queryPage(int offset, int rows) {
        ArrayList records = new ArrayList();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(SQLiteQueryBuilder.buildQueryString(false, "folders",
                FolderRecord.columns, null, null, null, "_id asc",
                offset + ", " + rows),
                null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            records.add(FolderRecord.fromCursor(cursor));
        }
        cursor.close();
        db.close();

        return records;
    }
}
