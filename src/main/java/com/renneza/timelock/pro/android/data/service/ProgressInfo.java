/*
 * Tracks progress as a position in the item list plus counts within the current item. Intent
 * extras carry all four values, while JSON keeps only listCurrent, so a request restored from JSON
 * resumes at its list position with per-item counts cleared.
 */
package com.renneza.timelock.pro.android.data.service;

import android.content.Intent;

import org.json.JSONObject;

public class ProgressInfo {
    public int listTotal = 0;
    public int listCurrent = 0;
    public int itemTotal = 0;
    public int itemCurrent = 0;

    public ProgressInfo() {
    }

    public static ProgressInfo fromIntent(Intent intent) {
        ProgressInfo ret = new ProgressInfo();
        ret.readFromIntent(intent);
        return ret;
    }

    /**
     * listTotal is kept, so the same list can be walked again against the same total.
     */
    public void reset() {
        listCurrent = itemCurrent = itemTotal = 0;
    }

    public void copyTo(ProgressInfo target) {
        target.listTotal = listTotal;
        target.listCurrent = listCurrent;
        target.itemTotal = itemTotal;
        target.itemCurrent = itemCurrent;
    }

    /**
     * A missing key leaves listCurrent as it was, and a bad value resets it to 0; the item counts
     * are cleared in both cases.
     */
    public void readFromJson(JSONObject json) {
        try {
            if (json.has("list_current"))
                listCurrent = json.getInt("list_current");
        } catch (Exception ignore) {
            listCurrent = 0;
        }
        itemCurrent = itemTotal = 0;
    }

    public void readFromIntent(Intent intent) {
        listTotal = intent.getIntExtra("listTotal", 0);
        listCurrent = intent.getIntExtra("listCurrent", 0);
        itemTotal = intent.getIntExtra("itemTotal", 0);
        itemCurrent = intent.getIntExtra("itemCurrent", 0);
    }

    public void writeToJson(JSONObject json) {
        try {
            json.put("list_current", listCurrent);
        } catch (Exception ignore) {
        }
    }

    /**
     * A negative total never reports done. Otherwise the list is done only once listCurrent passes
     * listTotal: with listTotal 3, positions 0 to 3 are not done and 4 is.
     */
    public boolean isListDone() {
        if (listTotal < 0)
            return false;
        return listCurrent > listTotal;
    }

    /**
     * Clears the per-item counts so reports for the next item start from zero.
     */
    public void nextList() {
        ++listCurrent;
        itemCurrent = itemTotal = 0;
    }

    public void writeToIntent(Intent intent) {
        intent.putExtra("listTotal", listTotal);
        intent.putExtra("listCurrent", listCurrent);
        intent.putExtra("itemTotal", itemTotal);
        intent.putExtra("itemCurrent", itemCurrent);
    }
}
