/*
 * Reads and writes voice memo rows in the voicememo table of safe.db, converting them with
 * VoiceMemo.toContentValues and VoiceMemo.fromCursor over VoiceMemo.columns. Every method fetches
 * the database from its own SafeDatabaseHelper, runs a single statement and closes cursor and
 * database in finally, so open() has no work. Exceptions are swallowed and show up only as the
 * default result: 0, -1, null, or a list cut short. Only the row is handled; nothing here touches
 * the file at path.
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

public class VoiceMemoStore implements DataSource {

    SQLiteOpenHelper helper;

    /**
     * The helper is created here, but the database file is opened only on the first get...Database
     * call.
     */
    public VoiceMemoStore(Context ctx) {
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
     * Removes by id alone, so the object must carry the id set by insertVoiceMemo or fromCursor.
     */
    public int removeVoiceMemo(VoiceMemo item) {
        return this.deleteVoiceMemo(item.getMemoId());
    }

    public int deleteVoiceMemo(long itemId) {
        SQLiteDatabase db = null;
        int res = 0;
        try {
            db = this.helper.getWritableDatabase();
            res = db.delete("voicememo", "_id=" + itemId, null);

            // Zero deleted rows, as from an unknown id, is logged and returned as 0.
            if (res <= 0)
                Log.e("meobuerror", "###delete record FAILED, don't know why? id:" + itemId);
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

    public long insertVoiceMemo(VoiceMemo item) {
        SQLiteDatabase db = null;
        long res = -1;
        try {
            db = this.helper.getWritableDatabase();

            ContentValues contentValues = item.toContentValues();
            res = db.insert("voicememo", null, contentValues);
            // A negative result means the insert failed, so the memo keeps its previous id.
            if (res >= 0) {
                item.setMemoId(res);
            }
        } catch (Exception e) {
        } finally {
            if (db != null) try {
                db.close();
            } catch (Exception e) {
            }
        }

        return res;
    }

    public VoiceMemo getVoiceMemo(long itemId) {
        Cursor cr = null;
        SQLiteDatabase db = null;
        VoiceMemo res = null;

        try {
            db = this.helper.getReadableDatabase();

            cr = db.rawQuery(SQLiteQueryBuilder.buildQueryString(
                    false,
                    "voicememo",
                    VoiceMemo.columns,
                    "_id=" + itemId,
                    null,
                    null,
                    "_id desc",
                    null
            ), null);

            // The cursor is walked to the end and the last row is kept; since _id is the primary
            // key there is at most one, and an empty result leaves null.
            cr.moveToFirst();

            while (!cr.isAfterLast()) {
                res = VoiceMemo.fromCursor(cr);
                cr.moveToNext();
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

    public ArrayList<ListItem> listVoiceMemos(int offset, int maxResult) {
        Cursor cr = null;
        SQLiteDatabase db = null;
        ArrayList<ListItem> res = new ArrayList<>();

        try {
            db = this.helper.getReadableDatabase();

            // Rows come highest _id first, and the limit takes the "offset, maxResult" form:
            // offset 0 with maxResult 25 returns the 25 newest memos, and offset 25 returns the
            // next 25.
            cr = db.rawQuery(SQLiteQueryBuilder.buildQueryString(
                    false,
                    "voicememo",
                    VoiceMemo.columns,
                    null,
                    null,
                    null,
                    "_id desc",
                    offset + ", " + maxResult
            ), null);

            cr.moveToFirst();

            while (!cr.isAfterLast()) {
                VoiceMemo item = null;

                item = VoiceMemo.fromCursor(cr);
                if (item != null) {
                    res.add(item);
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

    public int deleteAllVoiceMemos() {
        SQLiteDatabase db = null;
        int res = 0;
        try {
            db = this.helper.getWritableDatabase();
            // With no where clause every voicememo row is deleted and the count is returned.
            res = db.delete("voicememo", null, null);
        } catch (Exception e) {
        } finally {
            if (db != null) try {db.close();} catch (Exception e) {}
        }

        return res;
    }


}
