/*
 * While checkEnabled is true, a folder load is replaced by a check run in MediaProcessTask, with
 * its progress shown in the shared add processing dialog.
 */
package com.renneza.timelock.pro.android.viewer;

import com.renneza.timelock.pro.android.R;

public class CacheCheckActivity extends AddItemActivity {
    boolean checkEnabled = true;

    protected void showCheckProgress() {
        getAddProcessingDialog().setMessage(getString(R.string.cache_option_checking));
        getAddProcessingDialog().show();
        markIdle();
    }

    protected void hideCheckProgress() {
        if (getAddProcessingDialog().isShowing()) {
            getAddProcessingDialog().dismiss();
            // Releases only when the dialog was showing, so a second call does not repeat
            // markActive.
            markActive();
        }
    }

    protected void startCheck() {
        showCheckProgress();
        new MediaProcessTask(this).execute(new Void[0]);
    }

    protected void updateCheckProgress(int count, int total) {
        // count is zero based, so count 0 of total 5 shows as 1/5.
        getAddProcessingDialog().setMessage(getString(R.string.cache_option_checking) + "\n" + (count + 1) + "/" + total);
    }

    @Override
    protected void loadFolder() {
        if (this.checkEnabled) {
            startCheck();
        } else {
            super.loadFolder();
        }
    }
}
