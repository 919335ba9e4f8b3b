/*
 * Holds one row of the contents table plus a few view-only values, and serves it both to the
 * database layer and to code that sees it as a FileEntry. fromCursor reads columns by position in
 * the columns order, and toContentValues writes every column but _id back. Several FileEntry
 * methods map onto fields with other names: getImageKind reads position, getDecryptedPath reads
 * tag, isDecrypted reads selected and getDescription reads name. Of these, tag, position and
 * selected are never written to the database.
 */
package com.renneza.timelock.pro.android.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.renneza.timelock.pro.android.FileEntry;

public class ContentRecord implements FileEntry {
    /**
     * fromCursor reads index 0 as _id through index 9 as encthumb, so reordering this array
     * changes which field receives which column.
     */
    public static final String columns[] =
            {"_id", "type", "path", "thumbnail", "date", "name", "fileext",
                    "folder", "location", "encthumb"};
    boolean selected;
    private String tag = null;
    private int id;
    private int type;
    private String path;
    private String thumbnail;
    private String encThumb;
    private long date;
    private String name;
    private String fileExt;
    private int folder;
    private int location;
    /**
     * Starts at 0, so getImageKind returns 0 until setImageKind is called.
     */
    int position = 0;

    /**
     * Fields not read from the cursor keep their defaults: tag null, selected false and position
     * 0.
     */
    public static ContentRecord fromCursor(Cursor cursor) {
        ContentRecord record = new ContentRecord();
        record.id = cursor.getInt(0);
        record.type = cursor.getInt(1);
        record.path = cursor.getString(2);
        record.thumbnail = cursor.getString(3);
        record.date = cursor.getLong(4);
        record.name = cursor.getString(5);
        record.fileExt = cursor.getString(6);
        record.folder = cursor.getInt(7);
        record.location = cursor.getInt(8);
        record.encThumb = cursor.getString(9);
        return record;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setImageKind(int type) {
        // Stores into position, which getImageKind returns; the type column changes only through
        // setTypeCode.
        this.position = type;
    }

    public void setDate(long date) {
        this.date = date;
    }

    @Override
    public void setDecryptedPath(String thumbnailPath) {
        // Kept in tag, which getDecryptedPath returns; the thumbnail column changes only through
        // setThumbnail.
        setTag(thumbnailPath);
    }

    @Override
    public void setDecrypted(boolean select) {
        this.selected = select;
    }

    @Override
    public int getFileType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public long getTimestamp() {
        return date;
    }

    public void setTypeCode(int type) {
        this.type = type;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public String getFilePath() {
        return path;
    }

    public void setFolderId(int folder) {
        this.folder = folder;
    }

    public void setEncThumb(String enc) {
        this.encThumb = enc;
    }

    @Override
    public String getThumbnail() {
        return thumbnail;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getEncThumb() {
        return encThumb;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String getDecryptedPath() {
        return tag;
    }

    @Override
    public boolean isDecrypted() {
        return selected;
    }

    @Override
    public int getImageKind() {
        return position;
    }

    @Override
    public String getDescription() {
        return getName();
    }

    /**
     * Same value as getId; ContentDao builds its _id where clauses from this getter.
     */
    public int getRowId() {
        return id;
    }

    public int getTypeCode() {
        return type;
    }

    public String getPathValue() {
        return path;
    }

    public String getEncThumbPath() {
        return encThumb;
    }

    public String getName() {
        return name;
    }

    public int getFolderId() {
        return folder;
    }


    /**
     * _id is left out so that SQLite assigns it on insert, and null strings become "" so no text
     * column is written as NULL from here. fileExt and location are set only by fromCursor, so a
     * record built with new writes "" and 0 for them.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("path", path == null ? "" : path);
        values.put("thumbnail", thumbnail == null ? "" : thumbnail);
        values.put("date", date);
        values.put("name", name == null ? "" : name);
        values.put("fileext", fileExt == null ? "" : fileExt);
        values.put("folder", folder);
        values.put("location", location);
        values.put("encthumb", encThumb == null ? "" : encThumb);
        return values;
    }
}
