/*
 * Maps the integer action type to a concrete controller: FILE builds an ActionProcessor and
 * PASSCODE a CryptAction. Each is either configured from caller values or rebuilt from an intent's
 * extras or a stored JSON object. BackgroundService uses the create methods to fill the intents it
 * sends to itself, and uses fromJson to restore its persisted queue.
 */
package com.renneza.timelock.pro.android.data.service;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Factory for creating background action handlers from bundles and JSON.
 */
public final class ActionFactory {

    /** Action type constant for file operations. */
    public static final int FILE = 1;
    /** Action type constant for passcode operations. */
    public static final int PASSCODE = 2;

    /** Create a passcode-change action. */
    public static ActionController createPasscodeAction(Context context, int actionType,
                                                         String oldPassword, String newPassword,
                                                         int hourHand, int minuteHand, int secondHand) {
        // The controller is configured directly here and reaches the service only through
        // writeToIntent; the receiving side rebuilds a new instance with fromIntent.
        CryptAction action = new CryptAction(context);
        action.configure(oldPassword, newPassword, hourHand, minuteHand, secondHand);
        return action;
    }

    /** Create a file-processing action with one value set for all items. */
    public static ActionController createFileAction(Context context, int actionType,
                                                     Object[] items, int itemType, int folder,
                                                     boolean external, String passcode,
                                                     boolean deleteOriginal) {
        ActionProcessor processor = new ActionProcessor(context);
        processor.setItems(items, itemType, folder, external, passcode, deleteOriginal);
        return processor;
    }

    /** Create a file-processing action with per-item values. */
    public static ActionController createFileActionWithOffsets(Context context, int actionType,
                                                                Object[] items, int[] itemTypes,
                                                                int[] folders, boolean external,
                                                                String passcode, boolean deleteOriginal) {
        ActionProcessor processor = new ActionProcessor(context);
        // Per-item types and folders are passed as arrays alongside the items; their lengths are
        // not compared here.
        processor.setItemsEach(items, itemTypes, folders, external, passcode, deleteOriginal);
        return processor;
    }

    /** Reconstruct an action from an intent bundle. */
    public static ActionController fromIntent(Context context, Intent data) {
        ActionController result = null;
        // A missing extra reads as 0, which matches neither constant, so the result is null.
        int type = data.getIntExtra("action", 0);
        if (type == FILE) {
            result = new ActionProcessor(context);
            result.readFromIntent(data);
        } else if (type == PASSCODE) {
            result = new CryptAction(context);
            result.readFromIntent(data);
        }
        return result;
    }

    /** Reconstruct an action from a JSON object. */
    public static ActionController fromJson(Context context, JSONObject data) {
        ActionController result = null;
        try {
            // getInt throws when the key is absent, as with the empty object stored when there is
            // no cached action; the catch then leaves the result null.
            int type = data.getInt("action");
            if (type == FILE) {
                result = new ActionProcessor(context);
                // result is assigned before reading, so if readFromJson threw, the partly read
                // instance would be returned rather than null.
                result.readFromJson(data);
            } else if (type == PASSCODE) {
                result = new CryptAction(context);
                result.readFromJson(data);
            } else {
                result = null;
            }
        } catch (Exception ex) { /* ignore */ }
        return result;
    }
}
