/*
 * Holds the shared progress state for a queued background action and advances it one item per
 * execute call. Each call moves the progress list forward and hands the resulting position to the
 * subclass's processItem. toJson merges the subclass's own fields and the progress into one JSON
 * object.
 */
package com.renneza.timelock.pro.android.data.service;

import android.content.Intent;

import org.json.JSONObject;

/**
 * Base for queued background actions that keep a progress state
 * and process their items one at a time.
 */
public abstract class Action implements ActionController {

    /**
     * Cleared by reset; once false, execute does nothing, so the action makes no further progress
     * until a fresh instance is built.
     */
    protected boolean active = true;
    protected ProgressInfo progressState;

    @Override
    public void copyProgressTo(ProgressInfo target) {
        getProgress().copyTo(target);
    }

    @Override
    public void readFromIntent(Intent data) {
        getProgress().reset();
    }

    @Override
    public void readFromJson(JSONObject data) {
        getProgress().readFromJson(data);
    }

    @Override
    public void reset() {
        active = false;
    }

    @Override
    public boolean isComplete() {
        return getProgress().isListDone();
    }

    @Override
    public void execute() {
        if (active) {
            getProgress().nextList();
            if (!getProgress().isListDone()) {
                // The index passed is listCurrent minus one, so processItem receives a zero-based
                // position after nextList has run.
                processItem(getProgress().listCurrent - 1);
            }
        }
    }

    // --- Progress state management --------------------------------------------------

    protected final ProgressInfo getProgress() {
        if (progressState == null) progressState = new ProgressInfo();
        return progressState;
    }

    // --- Serialization --------------------------------------------------------------

    @Override
    public JSONObject toJson() {
        JSONObject jj = new JSONObject();
        writeToJson(jj);
        getProgress().writeToJson(jj);
        return jj;
    }

    protected abstract void processItem(int index);

    protected abstract void writeToJson(JSONObject jj);
}
