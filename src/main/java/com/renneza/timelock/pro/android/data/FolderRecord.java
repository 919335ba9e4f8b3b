/*
 * Holds one row of the folders table: an id, a name and an int folder value. fromCursor reads
 * columns by position, and toContentValues writes only name and folder, so the id comes from the
 * database on insert. A null name is stored as an empty string.
 */
package com.renneza.timelock.pro.android.data;

import android.content.ContentValues;
import android.database.Cursor;

public class FolderRecord {
    /**
     * Order must match the indexes 0 to 2 that fromCursor reads.
     */
    public static final String columns[] =
            {"_id", "name", "folder"};
    private int id;
    private String name;
    private int folder;

    public static FolderRecord fromCursor(Cursor cursor) {
        FolderRecord record = new FolderRecord();
        record.id = cursor.getInt(0);
        record.name = cursor.getString(1);
        record.folder = cursor.getInt(2);
        return record;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFolder() {
        return folder;
    }

    public void setFolder(int folder) {
        this.folder = folder;
    }

    public String getName() {
        return name;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("name", name == null ? "" : name);
        values.put("folder", folder);
        return values;
    }
}
