/*
 * One row of the settings table; id is -1 until set from a row.
 */
package app.files;

public class SettingEntry {
    public int id = -1;
    public String name = null;
    public String value = null;
}
