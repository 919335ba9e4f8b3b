/*
 * A single source item of a lock request, holding a path or URI string, a MediaStore id, a
 * modification date, a target folder and a file type. applySource fills it from a File, Uri,
 * PickedItem or String and returns a code that ActionRequest stores as actionSub, which chooses
 * the lock routine in ActionProcessor. toJson and fromJson round-trip the fields under
 * "ii_"-prefixed keys, and the string form of that JSON is what ActionRequest puts into Intents.
 */
package com.renneza.timelock.pro.android.data.service;

import android.net.Uri;

import app.files.PickedItem;

import java.io.File;

import org.json.JSONObject;

public class ActionItem {
    public String path;
    public long date;
    public long id;
    /**
     * folder and type come from the request's arguments, not from the source itself; type is
     * compared with FileType ordinals.
     */
    public int folder, type;

    public ActionItem() {
    }

    /**
     * Returns 0 for a File (absolute path), 1 for a Uri (its string form), 2 for a PickedItem (id,
     * path and date), and -1 for a plain String stored as the path. Any other object sets only
     * folder and type and returns 0. The -1 code matches none of the cases in
     * ActionProcessor.processItem.
     */
    public int applySource(Object unknownSource, int item_type, int item_folder) {
        int ret;
        folder = item_folder;
        type = item_type;
        if (unknownSource instanceof File) {
            setPathFromFile((File) unknownSource);
            ret = 0;
        } else if (unknownSource instanceof Uri) {
            setPathFromUri((Uri) unknownSource);
            ret = 1;
        } else if (unknownSource instanceof PickedItem) {
            setFromEntry((PickedItem) unknownSource);
            ret = 2;
        } else if (unknownSource instanceof String) {
            path = (String) unknownSource;
            ret = -1;
        } else {
            ret = 0;
        }
        return ret;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    public void setFromEntry(PickedItem media) {
        id = media.itemId;
        path = media.path;
        date = media.dateModified;
    }

    public void setPathFromUri(Uri value) {
        path = value.toString();
    }

    public void setPathFromFile(File value) {
        path = value.getAbsolutePath();
    }

    /**
     * Text that is not a valid JSON object is dropped silently, leaving every field as it was.
     */
    public void fromJsonString(String value) {
        try {
            fromJson(new JSONObject(value));
        } catch (Exception e) {
        }
    }

    /**
     * Each key is read on its own, so a missing or mistyped key leaves only that field unchanged;
     * for example {"ii_path":"/a"} replaces path and keeps the rest.
     */
    public void fromJson(JSONObject value) {
        try {
            type = value.getInt("ii_type");
        } catch (Exception e) {
        }
        try {
            path = value.getString("ii_path");
        } catch (Exception e) {
        }
        try {
            date = value.getLong("ii_date");
        } catch (Exception e) {
        }
        try {
            id = value.getLong("ii_id");
        } catch (Exception e) {
        }
        try {
            folder = value.getInt("ii_folder");
        } catch (Exception e) {
        }
    }

    /**
     * A null path is passed to put, which removes the key instead of storing null, so fromJson on
     * the result keeps whatever path it had.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("ii_type", type);
        } catch (Exception e) {
        }
        try {
            json.put("ii_path", path);
        } catch (Exception e) {
        }
        try {
            json.put("ii_date", date);
        } catch (Exception e) {
        }
        try {
            json.put("ii_id", id);
        } catch (Exception e) {
        }
        try {
            json.put("ii_folder", folder);
        } catch (Exception e) {
        }
        return json;
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
