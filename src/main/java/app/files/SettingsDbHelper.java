/*
 * Creates the mbs.db database at schema version 1, with a single settings table of an
 * autoincrement id plus non-null name and value text.
 */
package app.files;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SettingsDbHelper extends SQLiteOpenHelper {

    /**
     * The column order matches the cursor indexes 0, 1 and 2 that SettingsRepository reads.
     */
    public final static String[] COLUMNS = new String[]{"_id", "name", "value"};
    public SettingsDbHelper(Context context){
        super(context, "mbs.db", null, 1);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table settings(" +
                "_id integer primary key autoincrement, " +
                "name text not null," +
                "value text not null" +
                ");";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
