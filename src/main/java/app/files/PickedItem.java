/*
 * Holds one legacy-picker result: its id, date and file path.
 */
package app.files;

public class PickedItem {
    public long itemId;
    public long dateModified;
    public String path;
}
