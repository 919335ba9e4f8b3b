/*
 * Carries the passcode-change parameters and moves them between intent extras and JSON under
 * matching keys, on top of the progress handling in Action. processItem does nothing here, so the
 * actual work is done in subclasses such as CryptAction. Both readers default missing strings to
 * empty and set listTotal to -1 until the first processed item fills it.
 */
package com.renneza.timelock.pro.android.data.service;

import android.content.Intent;

import org.json.JSONObject;

/**
 * Passcode-change action: holds the old and new passcode, the log path and the
 * clock hand values, and serializes them to intents and JSON.
 */
public class PasscodeAction extends Action {

    /**
     * Always PASSCODE, written as the "action" key that ActionFactory and BackgroundService switch
     * on.
     */
    protected final int actionType = ActionFactory.PASSCODE;
    protected String newPasscode;
    protected String oldPasscode;
    /**
     * Failed items counted by subclasses; it is written to both forms, so the count survives a
     * restart and reaches the status broadcast.
     */
    public int errorCount;
    protected String logPath;
    public int hourHand;
    public int minuteHand;
    public int secondHand;

    public PasscodeAction() { /* empty */ }

    // --- Configuration --------------------------------------------------------------

    public void configure(String oldPasscode, String newPasscode, int hourHand, int minuteHand, int secondHand) {
        this.oldPasscode = oldPasscode;
        this.newPasscode = newPasscode;
        this.hourHand = hourHand;
        this.minuteHand = minuteHand;
        this.secondHand = secondHand;
    }

    // --- Serialization --------------------------------------------------------------

    @Override
    protected void processItem(int index) { /* subclasses override */ }

    @Override
    protected void writeToJson(JSONObject jj) {
        // Each put is guarded separately, so one failure does not skip the remaining keys;
        // JSONObject.put with a null value removes the key, so a null passcode or logPath is
        // simply absent.
        try {
            jj.put("action", actionType);
        } catch (Exception ex) { /* ignore */ }
        try {
            jj.put("new_passcode", newPasscode);
        } catch (Exception ex) { /* ignore */ }
        try {
            jj.put("old_passcode", oldPasscode);
        } catch (Exception ex) { /* ignore */ }
        try {
            jj.put("log_path", logPath);
        } catch (Exception ex) { /* ignore */ }
        try {
            jj.put("error_count", errorCount);
        } catch (Exception ex) { /* ignore */ }
        try {
            jj.put("hour_hand", hourHand);
        } catch (Exception ex) { /* ignore */ }
        try {
            jj.put("minute_hand", minuteHand);
        } catch (Exception ex) { /* ignore */ }
        try {
            jj.put("second_hand", secondHand);
        } catch (Exception ex) { /* ignore */ }
    }

    @Override
    public void readFromIntent(Intent data) {
        // super.readFromIntent resets the progress, so an action arriving by intent starts from
        // the beginning.
        super.readFromIntent(data);
        newPasscode = data.getStringExtra("new_passcode");
        if (newPasscode == null) newPasscode = "";
        oldPasscode = data.getStringExtra("old_passcode");
        if (oldPasscode == null) oldPasscode = "";
        logPath = data.getStringExtra("log_path");
        if (logPath == null) logPath = "";
        errorCount = data.getIntExtra("error_count", 0);
        hourHand = data.getIntExtra("hour_hand", 0);
        minuteHand = data.getIntExtra("minute_hand", 0);
        secondHand = data.getIntExtra("second_hand", 0);
        getProgress().listTotal = -1; // total is set when the first item is processed
    }

    @Override
    public void readFromJson(JSONObject data) {
        // super.readFromJson restores the stored progress position, so a queued action resumes
        // where it was saved. Each key is read separately, a missing key leaves its field
        // unchanged, and the strings then default to empty.
        super.readFromJson(data);
        try {
            newPasscode = data.getString("new_passcode");
        } catch (Exception ex) { /* ignore */ }
        if (newPasscode == null) newPasscode = "";
        try {
            oldPasscode = data.getString("old_passcode");
        } catch (Exception ex) { /* ignore */ }
        if (oldPasscode == null) oldPasscode = "";
        try {
            logPath = data.getString("log_path");
        } catch (Exception ex) { /* ignore */ }
        if (logPath == null) logPath = "";
        try {
            errorCount = data.getInt("error_count");
        } catch (Exception ex) { /* ignore */ }
        try {
            hourHand = data.getInt("hour_hand");
        } catch (Exception ex) { /* ignore */ }
        try {
            minuteHand = data.getInt("minute_hand");
        } catch (Exception ex) { /* ignore */ }
        try {
            secondHand = data.getInt("second_hand");
        } catch (Exception ex) { /* ignore */ }
        getProgress().listTotal = -1; // total is set when the first item is processed
    }

    @Override
    public void writeToIntent(Intent ii) {
        // Keys match writeToJson and both readers, so an action passes from caller to service and
        // into the status broadcast unchanged.
        ii.putExtra("action", actionType);
        ii.putExtra("new_passcode", newPasscode);
        ii.putExtra("old_passcode", oldPasscode);
        ii.putExtra("log_path", logPath);
        ii.putExtra("error_count", errorCount);
        ii.putExtra("hour_hand", hourHand);
        ii.putExtra("minute_hand", minuteHand);
        ii.putExtra("second_hand", secondHand);
    }
}
