/*
 * Hides the header after hideDelayMs without user input. Each interaction shows the header and
 * records the time. A HideHeaderTask posted on the header view then hides the header, or reposts
 * itself for the time that remains. Resume starts the check, and pause removes it.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;

import com.renneza.timelock.pro.android.R;

public class ViewerActivity extends MediaViewActivity {
    long lastInteraction = 0;
    long hideDelayMs = 3000;
    /**
     * A single Runnable is used, so removeCallbacks in cancelIdleCheck can find every posted copy.
     */
    private Runnable hideTask = new HideHeaderTask(this);

    private View getHeaderView() {
        View headerView = findViewById(R.id.header);
        // Falls back to main_header for layouts without a header view; collapseHeader and
        // showHeader use only R.id.header.
        if (headerView == null) headerView = findViewById(R.id.main_header);
        return headerView;
    }

    void scheduleIdleCheck(long delay) {
        // A negative delay posts nothing.
        if (delay >= 0) {
            getHeaderView().postDelayed(hideTask, delay);
        }
    }

    private void cancelIdleCheck() {
        View headerView = getHeaderView();
        headerView.removeCallbacks(hideTask);
    }

    @Override
    protected void hideHeader() {

    }

    final void collapseHeader() {
        View headerView = findViewById(R.id.header);
        headerView.setVisibility(View.INVISIBLE);
    }

    private void showHeader() {
        View headerView = findViewById(R.id.header);
        headerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();

        cancelIdleCheck();
    }

    @Override
    protected void onResume() {
        super.onResume();

        scheduleIdleCheck(hideDelayMs);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        showHeader();

        // A new check is posted only when the previous window has already run out; otherwise the
        // pending check sees the new time and reposts itself.
        if (System.currentTimeMillis() - lastInteraction > hideDelayMs) {
            lastInteraction = System.currentTimeMillis();
            scheduleIdleCheck(hideDelayMs);
        } else {
            lastInteraction = System.currentTimeMillis();
        }
    }
}
