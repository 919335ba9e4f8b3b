/*
 * Reads every row of the settings table into a Hashtable keyed by setting name, with the
 * SettingEntry as the value. open does nothing, and each load opens and closes the database
 * itself.
 */
package app.files;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.Hashtable;

public class SettingsRepository implements DataSource {

    SQLiteOpenHelper helper;
    public SettingsRepository(Context context) {
        this.helper = new SettingsDbHelper(context);
    }

    @Override
    public void open() {

    }

    @Override
    public void close() {
        this.helper.close();
    }
    public Hashtable loadSettings(){
        Hashtable settings = new Hashtable();
        SQLiteDatabase db = this.helper.getReadableDatabase();
        String sql = SQLiteQueryBuilder.buildQueryString(false,"settings", SettingsDbHelper.COLUMNS, null, null, null, null, null);
        Cursor cursor = db.rawQuery(sql, null);
        // On an empty table, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty Hashtable is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            SettingEntry entry = new SettingEntry();
            entry.id = cursor.getInt(0);
            entry.name = cursor.getString(1);
            entry.value = cursor.getString(2);
            // Duplicate names keep the last row read, because put replaces the earlier entry.
            // Hashtable rejects null keys, and the schema declares name not null.
            settings.put(entry.name, entry);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return settings;
    }

}
