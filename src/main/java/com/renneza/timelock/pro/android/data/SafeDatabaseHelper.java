/*
 * Creates and migrates the shared safe.db database at schema version 7, which holds the contents,
 * folders, notes and voicememo tables. A fresh install gets the full schema from onCreate; an
 * existing file at a lower version is brought forward by onUpgrade.
 */
package com.renneza.timelock.pro.android.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SafeDatabaseHelper extends SQLiteOpenHelper {
    public SafeDatabaseHelper(Context context) {
        super(context, "safe.db", null, 7);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table contents(_id integer primary key autoincrement, type integer not null, path text not null, thumbnail text not null, date integer not null, fileext text default null, name text default null, folder integer default 0, location integer default 0, encthumb text default null);");

        db.execSQL("create table folders(_id integer primary key autoincrement, name text default null, folder integer default 0);");

        // The notes and voicememo definitions are the same as those created by the upgrade steps
        // for versions 3 and 6, so both paths give identical tables.
        db.execSQL("create table notes(_id integer primary key autoincrement, date integer not null, name text default null, content text default null);");

        db.execSQL("create table voicememo(_id integer primary key autoincrement, date integer not null, name text not null, path text not null);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
        // Steps are separate ifs, not else-if, so they are cumulative: a database at version 3
        // runs the steps for 4, 5, 6 and 7 in that order.
        if (oldv < 2) {
            db.execSQL("ALTER TABLE contents ADD COLUMN folder integer default 0;");

            db.execSQL("ALTER TABLE contents ADD COLUMN fileext text default null;");

            db.execSQL("ALTER TABLE contents ADD COLUMN name text default null;");

            db.execSQL("create table folders(_id integer primary key autoincrement, name text default null, folder integer default 0);");
        }

        if (oldv < 3) {
            db.execSQL("create table notes(_id integer primary key autoincrement, date integer not null, name text default null, content text default null);");
        }

        if (oldv < 4) {
            // Steps wrapped in try let a failed ALTER pass so later steps still run; an exception
            // in an unwrapped step leaves onUpgrade, and the helper's transaction rolls back,
            // keeping the old version.
            try {
                db.execSQL("ALTER TABLE contents ADD COLUMN where integer default 0;");
            } catch (Exception e) {
                // ignore
            }
        }

        if (oldv < 5) {
            try {
                db.execSQL("ALTER TABLE contents ADD COLUMN location integer default 0;");
            } catch (Exception e) {
                // ignore
            }
        }

        if (oldv < 6) {
            db.execSQL("create table voicememo(_id integer primary key autoincrement, date integer not null, name text not null, path text not null);");
        }

        if (oldv < 7) {
            db.execSQL("ALTER TABLE contents ADD COLUMN encthumb text default null;");
        }

    }
}
