/*
 * Holds a file-lock request's settings and its list of ActionItem sources, and moves them through
 * Intent extras and JSON under "i_"-prefixed keys, with each item in ActionItem's own JSON form.
 * setItems and setItemsEach build the list from raw sources and derive actionSub from them;
 * readFromIntent and readFromJson rebuild the list and set the progress listTotal to its size.
 * processItem does nothing here; ActionProcessor supplies the per-item work.
 */
package com.renneza.timelock.pro.android.data.service;

import android.content.Intent;
import android.net.Uri;

import app.files.PickedItem;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionRequest extends Action {
    /**
     * Written under "action" by both serializers; being final, it is never changed by reading.
     */
    protected final int action = ActionFactory.FILE;
    /**
     * Selects the routine in ActionProcessor.processItem; after setItems it holds the code
     * returned for the last item.
     */
    public int actionSub;
    public int itemType;
    protected int folder;
    protected boolean external;
    protected String passcode;
    public boolean deleteOriginal;
    public String logPath;
    /**
     * Serialized with the request, so a processor rebuilt from an Intent or JSON continues
     * counting from the stored value.
     */
    public int errorCount;
    /**
     * Raw list of ActionItem; access goes through getItems, which creates it when null.
     */
    public ArrayList items;

    public ActionRequest() {
    }

    @Override
    protected void processItem(int position) {
    }

    /**
     * Replaces a null passcode or logPath with "" in the fields themselves before writing, so the
     * object changes as a side effect. Items go out as an array of their JSON strings, the form
     * readFromIntent parses back.
     */
    @Override
    public void writeToIntent(Intent intent) {
        intent.putExtra("action", action);
        intent.putExtra("i_action_sub", actionSub);
        intent.putExtra("i_type", itemType);
        intent.putExtra("i_folder", folder);
        intent.putExtra("i_external", external);
        if (passcode == null) {
            passcode = "";
        }
        intent.putExtra("i_passcode", passcode);
        intent.putExtra("i_delete", deleteOriginal);
        if (logPath == null) {
            logPath = "";
        }
        intent.putExtra("i_logpath", logPath);
        intent.putExtra("i_errorcount", errorCount);
        String[] items = new String[getItems().size()];
        for (int i = 0; i < getItems().size(); i++) {
            items[i] = ((ActionItem) getItems().get(i)).toJsonString();
        }
        intent.putExtra("i_items", items);
    }

    /**
     * Each put is guarded separately, so one failure does not stop the rest. A null passcode or
     * logPath is passed as is, and put with null removes the key, so readFromJson later keeps
     * whatever value the field already held.
     */
    @Override
    protected void writeToJson(JSONObject json) {
        try {
            json.put("action", action);
        } catch (Exception e) {
        }
        try {
            json.put("i_action_sub", actionSub);
        } catch (Exception e) {
        }
        try {
            json.put("i_type", itemType);
        } catch (Exception e) {
        }
        try {
            json.put("i_folder", folder);
        } catch (Exception e) {
        }
        try {
            json.put("i_external", external);
        } catch (Exception e) {
        }
        try {
            json.put("i_passcode", passcode);
        } catch (Exception e) {
        }
        try {
            json.put("i_delete", deleteOriginal);
        } catch (Exception e) {
        }
        try {
            json.put("i_logpath", logPath);
        } catch (Exception e) {
        }
        try {
            json.put("i_errorcount", errorCount);
        } catch (Exception e) {
        }
        JSONArray array = new JSONArray();
        for (int i = 0; i < getItems().size(); i++) {
            try {
                array.put(((ActionItem) getItems().get(i)).toJson());
            } catch (Exception e2) {
            }
        }
        try {
            json.put("i_items", array);
        } catch (Exception e3) {
        }
    }

    /**
     * items must hold at least one element, since items[0] is read first. The actionSub taken from
     * items[0] is then overwritten by each applySource result, leaving the last item's code; a
     * mixed array such as [File, Uri] ends with 1 and sends both items through lockUriItem. The
     * list is cleared first, so a call replaces earlier items.
     */
    public void setItems(Object[] items, int item_type, int item_folder, boolean use_external, String item_passcode, boolean delete_original) {
        itemType = item_type;
        if (items[0] instanceof File) {
            actionSub = 0;
        } else if (items[0] instanceof Uri) {
            actionSub = 1;
        } else if (items[0] instanceof PickedItem) {
            actionSub = 2;
        }
        folder = item_folder;
        external = use_external;
        passcode = item_passcode;
        deleteOriginal = delete_original;

        getItems().clear();
        for (int i = 0; i < items.length; i++) {
            ActionItem actionItem = new ActionItem();
            actionSub = actionItem.applySource(items[i], item_type, item_folder);
            getItems().add(actionItem);
        }
    }

    /**
     * Like setItems, but each item gets its own type and folder from parallel arrays, which must
     * be at least as long as items. The request-level itemType and folder take element 0 only;
     * ActionProcessor reads each item's own folder.
     */
    public void setItemsEach(Object[] items, int[] item_type, int[] item_folder, boolean use_external, String item_passcode, boolean delete_original) {
        itemType = item_type[0];
        if (items[0] instanceof File) {
            actionSub = 0;
        } else if (items[0] instanceof Uri) {
            actionSub = 1;
        } else if (items[0] instanceof PickedItem) {
            actionSub = 2;
        }
        folder = item_folder[0];
        external = use_external;
        passcode = item_passcode;
        deleteOriginal = delete_original;

        getItems().clear();
        for (int i = 0; i < items.length; i++) {
            ActionItem actionItem = new ActionItem();
            actionSub = actionItem.applySource(items[i], item_type[i], item_folder[i]);
            getItems().add(actionItem);
        }
    }

    protected ArrayList getItems() {
        if (items == null) {
            items = new ArrayList<ActionItem>();
        }
        return items;
    }

    /**
     * Missing extras fall back to 0, false or "", and an absent item array yields an empty list.
     * An item string that fails to parse still adds an ActionItem with default fields. listTotal
     * is set only after the list is rebuilt.
     */
    @Override
    public void readFromIntent(Intent intent) {
        super.readFromIntent(intent);

        actionSub = intent.getIntExtra("i_action_sub", 0);
        itemType = intent.getIntExtra("i_type", 0);
        folder = intent.getIntExtra("i_folder", 0);
        external = intent.getBooleanExtra("i_external", false);
        passcode = intent.getStringExtra("i_passcode");
        if (passcode == null) {
            passcode = "";
        }
        deleteOriginal = intent.getBooleanExtra("i_delete", false);
        logPath = intent.getStringExtra("i_logpath");
        if (logPath == null) {
            logPath = "";
        }
        errorCount = intent.getIntExtra("i_errorcount", 0);

        String[] items = intent.getStringArrayExtra("i_items");
        getItems().clear();
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                ActionItem actionItem = new ActionItem();
                actionItem.fromJsonString(items[i]);
                getItems().add(actionItem);
            }
        }
        getProgress().listTotal = getItems().size();
    }

    /**
     * Unlike readFromIntent, a missing or mistyped key leaves the field as it was rather than
     * resetting it. The list is cleared even when "i_items" is absent, and entries that are not
     * objects are skipped, so listTotal counts only the items actually read.
     */
    @Override
    public void readFromJson(JSONObject json) {
        super.readFromJson(json);

        try {
            actionSub = json.getInt("i_action_sub");
        } catch (Exception e) {
        }
        try {
            itemType = json.getInt("i_type");
        } catch (Exception e) {
        }
        try {
            folder = json.getInt("i_folder");
        } catch (Exception e) {
        }
        try {
            external = json.getBoolean("i_external");
        } catch (Exception e) {
        }
        try {
            passcode = json.getString("i_passcode");
        } catch (Exception e) {
        }
        try {
            deleteOriginal = json.getBoolean("i_delete");
        } catch (Exception e) {
        }
        try {
            logPath = json.getString("i_logpath");
        } catch (Exception e) {
        }
        try {
            errorCount = json.getInt("i_errorcount");
        } catch (Exception e) {
        }

        getItems().clear();
        try {
            JSONArray array = json.getJSONArray("i_items");
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject obj = array.getJSONObject(i);
                    ActionItem item = new ActionItem();
                    item.fromJson(obj);
                    getItems().add(item);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        getProgress().listTotal = getItems().size();
    }
}
