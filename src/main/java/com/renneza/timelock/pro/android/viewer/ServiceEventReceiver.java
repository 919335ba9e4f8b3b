/*
 * Receives the "my-event" local broadcasts for MediaListScreen and dispatches them by the working
 * flag. A working broadcast makes sure the progress dialog is up, updates its counts and schedules
 * another service start; any other broadcast is turned into a result object by ActionFactory and
 * handed to the matching handler.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renneza.timelock.pro.android.data.service.ActionController;
import com.renneza.timelock.pro.android.data.service.ActionFactory;
import com.renneza.timelock.pro.android.data.service.ActionProcessor;
import com.renneza.timelock.pro.android.data.service.CryptAction;
import com.renneza.timelock.pro.android.data.service.ProgressInfo;

class ServiceEventReceiver extends BroadcastReceiver {
    final MediaListScreen activity;

    ServiceEventReceiver(MediaListScreen screen) {
        this.activity = screen;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra("working", false)) {
            // showAddProgress is called only when the dialog is hidden, since it also registers
            // the receiver again.
            if (activity.getAddProcessingDialog().isShowing()) {
            } else {
                activity.showAddProgress();
            }
            ProgressInfo info = ProgressInfo.fromIntent(intent);
            activity.showProgress(info.listTotal, info.listCurrent,
                    info.itemTotal, info.itemCurrent);
            activity.scheduleServiceStart();
        } else {
            ActionController controller = ActionFactory.fromIntent(activity, intent);
            boolean fallback = true;
            if (controller != null) {
                if (controller instanceof ActionProcessor) {
                    activity.handleImportResult((ActionProcessor) controller);
                    fallback = false;
                } else if (controller instanceof CryptAction) {
                    activity.handlePasscodeResult((CryptAction) controller);
                    fallback = false;
                }
            }
            // A null or unrecognized result goes to handleImportResult(null), which hides the
            // progress and ends any pending refresh.
            if (fallback) {
                activity.handleImportResult(null);
            }
        }
    }
}
