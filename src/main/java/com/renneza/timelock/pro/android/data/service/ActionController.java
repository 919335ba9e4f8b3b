/*
 * Declares the contract for a queued background action: moving its state through Intents and JSON,
 * copying out progress, resetting, checking completion and running it.
 */
package com.renneza.timelock.pro.android.data.service;

import android.content.Intent;

import org.json.JSONObject;

public interface ActionController {
    void writeToIntent(android.content.Intent intent);
    void copyProgressTo(ProgressInfo progress);
    void readFromIntent(Intent intent);
    void readFromJson(JSONObject json);
    void reset();
    boolean isComplete();
    void execute();
    JSONObject toJson();
}
