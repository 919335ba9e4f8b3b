/*
 * Turns local broadcasts from the passcode-change service into calls on PasscodeChangeActivity. A
 * broadcast whose working extra is true carries progress, which is read through ProgressInfo and
 * re-arms the delayed service start. Any other broadcast is the final one: it is decoded by
 * ActionFactory and passed on as a CryptAction or as null.
 */
package com.renneza.timelock.pro.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renneza.timelock.pro.android.data.service.ActionController;
import com.renneza.timelock.pro.android.data.service.ActionFactory;
import com.renneza.timelock.pro.android.data.service.CryptAction;
import com.renneza.timelock.pro.android.data.service.ProgressInfo;

class ProgressReceiver extends BroadcastReceiver {
    final PasscodeChangeActivity owner;

    ProgressReceiver(PasscodeChangeActivity activity) {
        super();
        this.owner = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing working extra counts as false, so such an intent is handled as the final
        // result.
        boolean working = intent.getBooleanExtra("working", false);
        if(working) {
            // A progress broadcast with the dialog hidden shows the dialog again and registers the
            // receiver again.
            if(!this.owner.getProgressDialog().isShowing()) {
                this.owner.startListening();
            }

            ProgressInfo info = ProgressInfo.fromIntent(intent);
            // The argument order matches updateProgress: list total, list current, item total,
            // item current.
            PasscodeChangeActivity.dispatchProgress(this.owner, info.listTotal, info.listCurrent, info.itemTotal, info.itemCurrent);
            this.owner.scheduleServiceStart();
        }
        else {
            ActionController controller = ActionFactory.fromIntent(this.owner, intent);
            // Anything other than a CryptAction, including no controller at all, is reported as
            // null.
            if(controller != null && controller instanceof CryptAction) {
                PasscodeChangeActivity.dispatchChangeResult(this.owner, (CryptAction)controller);
            }
            else {
                PasscodeChangeActivity.dispatchChangeResult(this.owner, null);
            }
        }

    }
}
