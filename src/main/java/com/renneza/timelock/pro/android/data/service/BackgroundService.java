/*
 * Runs queued actions on one worker thread and keeps the queue in SharedPreferences so it outlives
 * the process. The static start methods send an intent that onStartCommand turns back into an
 * action, appends, persists and hands to the worker. The worker repeatedly takes the head, runs
 * one execute step and saves, removing the head once it is complete. The last action run is kept
 * as cacheAction and persisted with the queue, so its result can be broadcast once the queue is
 * empty.
 */
package com.renneza.timelock.pro.android.data.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background service that persists a FIFO queue of actions.
 * Survives app restarts via SharedPreferences.
 */
public class BackgroundService extends Service implements Runnable {

    /**
     * runLock guards only the running flag, so ensureWorker starts at most one thread; listLock
     * guards the pending list and its persistence.
     */
    private final Object runLock = new Object();
    private final Object listLock = new Object();
    private ProgressInfo progressState;
    private boolean running = false;
    private Thread worker;
    /**
     * Raw list of ActionController, null until loadPending first reads it from preferences; after
     * that the in-memory list is the source of truth and every change is written back by
     * savePending.
     */
    ArrayList pendingActions = null;
    /**
     * The action the worker last picked up; notifyState broadcasts it once the queue is empty and
     * then clears it.
     */
    ActionController cacheAction = null;

    // --- Public API -----------------------------------------------------------------

    public static void start(Activity activity) {
        activity.startService(new Intent(activity.getApplicationContext(), BackgroundService.class));
    }

    public static void startFileAction(Activity activity, Object[] items, int type, int folder,
                                       boolean external, String passcode, boolean deleteOriginal) {
        // A null or empty item array sends nothing and starts no service.
        if (items == null || items.length <= 0) return;
        Intent intent = new Intent(activity.getApplicationContext(), BackgroundService.class);
        ActionFactory.createFileAction(activity, ActionFactory.FILE, items, type, folder,
                external, passcode, deleteOriginal).writeToIntent(intent);
        activity.startService(intent);
    }

    public static void startFileActionWithOffsets(Activity activity, Object[] items, int[] types,
                                                  int[] folders, boolean external, String passcode,
                                                  boolean deleteOriginal) {
        if (items == null || items.length <= 0) return;
        Intent intent = new Intent(activity.getApplicationContext(), BackgroundService.class);
        ActionFactory.createFileActionWithOffsets(activity, ActionFactory.FILE, items, types,
                folders, external, passcode, deleteOriginal).writeToIntent(intent);
        activity.startService(intent);
    }

    public static void startPasscodeAction(Activity activity, String oldPass, String newPass,
                                           int hourHand, int minuteHand, int secondHand) {
        // Both passcodes must be non-empty, otherwise no action is queued.
        if (oldPass == null || oldPass.length() <= 0 || newPass == null || newPass.length() <= 0) return;
        Intent intent = new Intent(activity.getApplicationContext(), BackgroundService.class);
        ActionFactory.createPasscodeAction(activity, ActionFactory.PASSCODE, oldPass, newPass,
                hourHand, minuteHand, secondHand).writeToIntent(intent);
        activity.startService(intent);
    }

    // --- Persistence ----------------------------------------------------------------

    private SharedPreferences getPreferences() {
        return getApplicationContext().getSharedPreferences("BackgroundService.List", MODE_PRIVATE);
    }

    /**
     * Loads if needed, appends at the tail and persists, all inside listLock; FIFO order follows
     * from add here and get(0) in nextAction.
     */
    private void enqueue(ActionController action) {
        synchronized (listLock) {
            ArrayList al = loadPending();
            al.add(action);
            savePending();
        }
    }

    /**
     * Restores the queue on first use only: an unparsable stored array yields an empty list, each
     * entry is rebuilt through ActionFactory.fromJson, and the cached action comes from its own
     * key.
     */
    private ArrayList loadPending() {
        if (pendingActions == null) {
            pendingActions = new ArrayList();
            String jcString = getPreferences().getString("pending_actions", "[]");
            JSONArray jc;
            try {
                jc = new JSONArray(jcString);
            } catch (Exception ex) {
                jc = null;
            }
            if (jc != null) {
                for (int i = 0; i < jc.length(); i++) {
                    try {
                        ActionController entry = ActionFactory.fromJson(this, jc.getJSONObject(i));
                        pendingActions.add(entry);
                    } catch (Exception ex) { /* ignore */ }
                }
            }
            String ace = getPreferences().getString("cache_action", "{}");
            try {
                cacheAction = ActionFactory.fromJson(this, new JSONObject(ace));
            } catch (Exception ex) { /* ignore */ }
        }
        return pendingActions;
    }

    private void savePending() {
        try {
            JSONArray jc = new JSONArray();
            // loadPending reads preferences only while the list is null, so here it returns the
            // same list each pass. An entry whose toJson throws is left out of the saved array but
            // stays in memory.
            for (int i = 0; i < loadPending().size(); i++) {
                try {
                    ActionController entry = (ActionController) loadPending().get(i);
                    jc.put(entry.toJson());
                } catch (Exception ex) { /* ignore */ }
            }
            SharedPreferences.Editor pe = getPreferences().edit();
            pe.putString("pending_actions", jc.toString());
            try {
                if (cacheAction != null) {
                    pe.putString("cache_action", cacheAction.toJson().toString());
                } else {
                    pe.putString("cache_action", "{}");
                }
            } catch (Exception ex) { /* ignore */ }
            // commit writes synchronously, so the queue is stored before the caller continues.
            pe.commit();
        } catch (Exception ex) { /* ignore */ }
    }

    private ProgressInfo getProgress() {
        if (progressState == null) progressState = new ProgressInfo();
        return progressState;
    }

    /**
     * With work pending, copies the head's progress into the service's own ProgressInfo and
     * broadcasts it with working set to true. With an empty queue it broadcasts working as false,
     * carrying the cached action's fields if there is one; only then is the cache cleared and
     * saved and the service stopped, so the final result goes out once.
     */
    private void notifyState() {
        ActionController next = nextAction();
        if (next == null) {
            Intent event = new Intent("my-event");
            event.putExtra("working", false);
            boolean send = false;
            if (cacheAction != null) {
                cacheAction.writeToIntent(event);
                send = true;
            }
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(event);
            if (send) {
                cacheAction = null;
                savePending();
                stopSelf();
            }
        } else {
            next.copyProgressTo(getProgress());
            Intent event = new Intent("my-event");
            event.putExtra("working", true);
            getProgress().writeToIntent(event);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(event);
        }
    }

    // --- Worker thread --------------------------------------------------------------

    private void ensureWorker() {
        // The flag is tested and set under runLock, but the thread is started outside it; only the
        // caller that flipped running from false starts one.
        boolean create;
        synchronized (runLock) {
            create = !running;
            running = true;
        }
        if (create) startThread();
    }

    private void startThread() {
        worker = new Thread(this);
        worker.start();
    }

    // --- Action queue access --------------------------------------------------------

    public ActionController nextAction() {
        synchronized (listLock) {
            ActionController result = null;
            // Peeks without removing; the worker removes the action only after isComplete reports
            // true.
            if (!loadPending().isEmpty()) result = (ActionController) loadPending().get(0);
            return result;
        }
    }

    public void removeAction(ActionController action) {
        synchronized (listLock) {
            loadPending().remove(action);
            savePending();
        }
    }

    // --- Service lifecycle ----------------------------------------------------------

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A queue restored from a previous run restarts the worker as soon as the service is
        // created.
        if (!loadPending().isEmpty()) ensureWorker();
    }

    @Override
    public void onDestroy() {
        try {
            // reset clears the head action's in-memory active flag; on an empty queue get(0)
            // throws, and the exception is ignored.
            ActionController action = (ActionController) loadPending().get(0);
            action.reset();
        } catch (Exception ex) { /* ignore */ }
        // Save state so interrupted actions persist across restarts
        savePending();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean notify = false;
        // An intent without an action, including the null intent a sticky restart delivers, is
        // treated as a status request.
        if (intent == null || !intent.hasExtra("action")) {
            notify = true;
        } else {
            switch (intent.getIntExtra("action", 0)) {
                case ActionFactory.PASSCODE:
                case ActionFactory.FILE: {
                    // Create and queue the appropriate action
                    ActionController action = ActionFactory.fromIntent(this, intent);
                    enqueue(action);
                    ensureWorker();
                    break;
                }
                default:
                    notify = true;
                    break;
            }
        }
        if (notify) notifyState();
        // START_STICKY asks the system to recreate the service after it is killed, and the
        // persisted queue lets onCreate resume the work.
        return START_STICKY;
    }

    @Override
    public void run() {
        while (true) {
            // Each pass either removes a finished head or advances it by one item and saves, so
            // progress is stored after every item.
            ActionController action = nextAction();
            if (action == null) break;
            cacheAction = action;
            if (action.isComplete()) {
                // Remove the finished action from the queue
                removeAction(action);
            } else {
                // Process the action's next item
                action.execute();
                // Persist the progress
                savePending();
            }
            try {
                Thread.sleep(100L);
            } catch (Exception ex) { /* ignore */ }
        }
        // No broadcast is sent here; notifyState does that when a status request arrives.
        stopSelf();
    }
}
