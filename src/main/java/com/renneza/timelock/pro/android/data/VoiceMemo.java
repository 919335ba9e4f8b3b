/*
 * Holds one voice memo row (id, date, name, stored path) plus an in-memory decrypted path. It maps
 * to the voicememo table through columns, fromCursor and toContentValues, and is listed as a
 * ListItem.
 */
package com.renneza.timelock.pro.android.data;

import android.content.ContentValues;
import android.database.Cursor;

import app.files.ListItem;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * decryptedPath is held in memory only. It is not among the columns, so it is never stored or loaded and
 * stays null after fromCursor.
 */
public class VoiceMemo implements ListItem {
    /**
     * Shared by getDateString; date is taken as milliseconds since the epoch and shown as
     * day-month-year in the default time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

    private long memoId;
    private long date;
    private String name;
    private String decryptedPath;
    private String path;

    /**
     * Reads by position, so the cursor must have been built from columns in this order; the id is
     * read with getInt.
     */
    public static VoiceMemo fromCursor(Cursor cr) {
        VoiceMemo res = new VoiceMemo();
        res.memoId = cr.getInt(0);
        res.date = cr.getLong(1);
        res.name = cr.getString(2);
        res.path = cr.getString(3);

        return res;
    }

    public static final String[] columns = new String[] {
        "_id",
        "date",
        "name",
        "path",
    };

    @Override
    public int getItemType() {
        return 0;
    }

    public void setMemoId(long val) {
        this.memoId = val;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getMemoId() {
        return this.memoId;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDate() {
        return this.date;
    }

    public void setDecryptedPath(String decryptedPath) {
        this.decryptedPath = decryptedPath;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public String getDecryptedPath() {
        return this.decryptedPath;
    }

    public String getDateString() {
        return dateFormat.format(new Date(date));
    }

    /**
     * _id is left out so an insert lets the database assign it, which insertVoiceMemo then copies
     * back with setMemoId.
     */
    public ContentValues toContentValues() {
        ContentValues content = new ContentValues();

        content.put("date", this.date);
        content.put("name", this.name);
        content.put("path", this.path);

        return content;
    }


}
