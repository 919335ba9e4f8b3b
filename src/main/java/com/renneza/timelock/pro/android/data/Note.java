package com.renneza.timelock.pro.android.data;

import android.content.ContentValues;
import android.database.Cursor;

import app.files.ListItem;
import app.files.CryptoUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * fromCursor reads columns by position, so the order of the columns array must match the indexes
 * used there.
 */
public class Note implements ListItem {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

    private long noteId;
    private long date;
    private String name;
    private String content;

    private String plainName;
    private String plainContent;

    /**
     * Expects a cursor built from Note.columns, in that order. Only the stored fields are filled;
     * the plain fields stay null.
     */
    public static Note fromCursor(Cursor cr) {
        Note res = new Note();
        res.noteId = cr.getInt(0);
        res.date = cr.getLong(1);
        res.name = cr.getString(2);
        res.content = cr.getString(3);

        return res;
    }

    public static final String[] columns = new String[]{
            "_id",
            "date",
            "name",
            "content",
    };


    @Override
    public int getItemType() {
        return 0;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * If the key operation throws, name keeps the text that was passed in.
     */
    public void setNameWithKey(String name, String key) {
        this.name = Note.encrypt(name, key);
    }

    public long getNoteId() {
        return noteId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * If the key operation throws, content keeps the text that was passed in.
     */
    public void setContentWithKey(String content, String key) {
        this.content = Note.encrypt(content, key);
    }

    public void setDate(long date) {
        this.date = date;
    }


    public long getDate() {
        return this.date;
    }

    public void setPlainName(String plainName) {
        this.plainName = plainName;
    }

    public void setPlainNameWithKey(String encryptedName, String key) {
        this.plainName = Note.decrypt(encryptedName, key);
    }

    public String getName() {
        return this.name;
    }

    public void setPlainContent(String plainContent) {
        this.plainContent = plainContent;
    }

    public void setPlainContentWithKey(String encryptedContent, String key) {
        this.plainContent = Note.decrypt(encryptedContent, key);
    }

    public String getContent() {
        return this.content;
    }

    public String getPlainName() {
        return this.plainName;
    }

    public String getPlainContent() {
        return this.plainContent;
    }

    /**
     * Copies every field, including the plain values and the date.
     */
    public static Note copyOf(Note src) {
        Note res = new Note();

        res.noteId = src.noteId;
        res.name = src.name;
        res.content = src.content;

        res.plainName = src.plainName;
        res.plainContent = src.plainContent;
        res.date = src.date;

        return res;
    }

    // On failure the input is returned unchanged
    private static String encrypt(String value, String key) {
        String res = value;

        try {
            res = CryptoUtil.encryptString(value, key);
        } catch (Exception e) {
        }

        return res;
    }

    // On failure the input is returned unchanged
    private static String decrypt(String value, String key) {
        String res = value;

        try {
            res = CryptoUtil.decryptString(value, key);
        } catch (Exception e) {
        }

        return res;
    }

    /**
     * date is read as milliseconds since the epoch and shown as day-month-year.
     */
    public String getDateString() {
        return dateFormat.format(new Date(date));
    }

    /**
     * Only date, name and content are written. _id is left to the database and the plain
     * fields are not stored.
     */
    public ContentValues toContentValues() {
        ContentValues content = new ContentValues();

        content.put("date", this.date);
        // A null name or content is written as NULL, so an update of an emptied note clears the
        // stored text and title.
        content.put("name", this.name);

        content.put("content", this.content);

        return content;
    }
}
