/*
 * Stores notes in the notes table of safe.db, turning Note objects into rows with toContentValues
 * and rows back into notes with Note.fromCursor over Note.columns. Each method gets the database
 * from the helper, runs one statement and closes the database and any cursor in a finally block,
 * so no connection is held between calls and open() has nothing to do. Exceptions are caught
 * without rethrow, so callers see only the default result: 0 rows, -1, null, or the list as built
 * so far.
 */
package com.renneza.timelock.pro.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import app.files.DataSource;
import app.files.ListItem;

import java.util.ArrayList;

public class NoteStore implements DataSource {

    /**
     * Each store builds its own helper on the same database file, so notes and voice memos share
     * one schema and version.
     */
    SQLiteOpenHelper helper;

    public NoteStore(Context ctx) {
        this.helper = new SafeDatabaseHelper(ctx);
    }

    @Override
    public void open() {

    }

    @Override
    public void close() {
        this.helper.close();
    }

    /**
     * Deletes by the note's id alone; a note never inserted keeps id 0, which matches no row
     * because autoincrement ids start at 1.
     */
    public int removeNote(Note note) {
        return this.deleteNote(note.getNoteId());
    }


    /**
     * Returns the number of rows changed, which is 0 when the id does not exist or an exception
     * occurred. A null name or content clears that column.
     */
    public int updateNote(Note entry) {
        SQLiteDatabase db = null;
        int res = 0;
        try {
            db = this.helper.getWritableDatabase();

            ContentValues contentValues = entry.toContentValues();
            res = db.update("notes", contentValues, "_id="  + entry.getNoteId(), null);
        } catch (Exception e) {
        } finally {
            if (db != null) try {
                db.close();
            } catch (Exception e) {
            }
        }

        return res;
    }

    public int deleteNote(long entryId) {
        SQLiteDatabase db = null;
        int res = 0;
        try {
            db = this.helper.getWritableDatabase();

            res = db.delete("notes", "_id=" + entryId, null);

            // A result of 0 means no row had that id; it is logged and still returned to the
            // caller.
            if (res <= 0)
                Log.e("meobuerror", "###delete record FAILED, don't know why? id:" + entryId);
        } catch (Exception e) {
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                }
            }
        }

        return res;
    }

    public long insertNote(Note entry) {
        SQLiteDatabase db = null;
        long res = -1;
        try {
            db = this.helper.getWritableDatabase();

            ContentValues contentValues = entry.toContentValues();
            // Writing the returned row id back into the entry lets later update and delete calls
            // on the same object find this row.
            res = db.insert("notes", null, contentValues);
            if (res >= 0) {
                entry.setNoteId(res);
            }
        } catch (Exception e) {
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                }
            }
        }

        return res;
    }

    public Note getNote(long entryId) {
        Cursor cr = null;
        SQLiteDatabase db = null;
        Note res = null;

        try {
            db = this.helper.getReadableDatabase();

            cr = db.rawQuery(SQLiteQueryBuilder.buildQueryString(
                    false,
                    "notes",
                    Note.columns,
                    "_id=" + entryId,
                    null,
                    null,
                    "_id desc",
                    null
            ), null);

            // With _id the primary key the query yields at most one row; on an empty cursor
            // isAfterLast is true at once, the loop body never runs and null is returned.
            cr.moveToFirst();

            while (!cr.isAfterLast()) {
                res = Note.fromCursor(cr);
                break;
            }
        } catch (Exception e) {
        } finally {
            if (cr != null) try {
                cr.close();
            } catch (Exception e) {
            }
            if (db != null) try {
                db.close();
            } catch (Exception e) {
            }
        }

        return res;
    }

    public ArrayList<ListItem> listNotes(int offset, int maxResult) {
        Cursor cr = null;
        SQLiteDatabase db = null;
        ArrayList<ListItem> res = new ArrayList<>();

        try {
            db = this.helper.getReadableDatabase();

            // The limit string uses SQLite's "offset, count" form: offset 20 and maxResult 10 skip
            // the 20 highest ids and return the next 10, most recently inserted first under
            // autoincrement.
            cr = db.rawQuery(SQLiteQueryBuilder.buildQueryString(
                    false,
                    "notes",
                    Note.columns,
                    null,
                    null,
                    null,
                    "_id desc",
                    offset + ", " + maxResult
            ), null);

            cr.moveToFirst();

            while (!cr.isAfterLast()) {
                Note entry = null;

                entry = Note.fromCursor(cr);
                if (entry != null) {
                    res.add(entry);
                }

                cr.moveToNext();
            }
        } catch (Exception e) {
        } finally {
            if (cr != null) {
                try {
                    cr.close();
                } catch (Exception e) {
                }
            }
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                }
            }
        }

        return res;
    }

    public int deleteAllNotes() {
        SQLiteDatabase db = null;
        int res = 0;
        try {
            db = this.helper.getWritableDatabase();
            // A null where clause deletes every row in notes and returns how many were removed.
            res = db.delete("notes", null, null);
        } catch (Exception e) {
        } finally {
            if (db != null) try {db.close();} catch (Exception e) {}
        }

        return res;
    }

}
