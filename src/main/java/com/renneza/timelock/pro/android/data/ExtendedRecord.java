/*
 * Adds to a folder record lazily created collections (file entries keyed by integer, a file entry
 * list, child folder records) plus a group list and a timestamp. The properties, items and extras
 * getters create an empty collection on first call and return that same instance afterwards, so
 * callers fill them in place. copyOf carries over only id, name and folder.
 */
package com.renneza.timelock.pro.android.data;

import com.renneza.timelock.pro.android.FileEntry;
import com.renneza.timelock.pro.android.GroupItem;

import java.util.ArrayList;
import java.util.Hashtable;

public class ExtendedRecord extends FolderRecord {
    private Hashtable<Integer, FileEntry> properties = null;
    private ArrayList<FileEntry> items = null;
    private ArrayList<GroupItem> list = null;
    private ArrayList<FolderRecord> extras = null;
    public long timestamp;

    public static ExtendedRecord copyOf(FolderRecord src) {
        ExtendedRecord res = new ExtendedRecord();

        res.setId(src.getId());
        res.setName(src.getName());
        res.setFolder(src.getFolder());

        return res;
    }

    public void setList(ArrayList<GroupItem> val) {
        list = val;
    }

    public Hashtable<Integer, FileEntry> getProperties() {
        if (properties == null)
            properties = new Hashtable<>();

        return properties;
    }

    public ArrayList<FileEntry> getItems() {
        if (items == null)
            items = new ArrayList<>();

        return items;
    }

    /**
     * Unlike the other getters this one creates nothing, so it returns null until setList is
     * called.
     */
    public ArrayList<GroupItem> getList() {
        return list;
    }

    public ArrayList<FolderRecord> getExtras() {
        if (extras == null)
            extras = new ArrayList<>();

        return extras;
    }
}
