/*
 * Settings screen with one switch for the cache option. onResume reads the current setting from
 * the application and draws the matching switch image, and clicks go to CacheToggleListener.
 * startConversion shows a progress dialog and runs CacheConvertTask with the requested flag, while
 * updateProgress and hideProgress update and close that dialog. The content DAO is built on first
 * use and serves as this screen's data source.
 */
package com.renneza.timelock.pro.android;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import app.files.DataSource;
import com.renneza.timelock.pro.android.data.ContentDao;

public class CacheActivity extends BaseActivity {

    private Drawable onDrawable;
    private Drawable offDrawable;
    /**
     * Copy of the application's setting, refreshed on every onResume.
     */
    boolean cacheEnabled;
    protected ContentDao contentDao;
    private AlertDialog progressDialog;

    @Override
    public void onBackPressed() {
        exitWithSlide();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_cache);
        bindClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        cacheEnabled = ((TimeLockApplication) getApplication()).isCacheOptionEnabled();
        updateView(cacheEnabled);
    }

    private void exitWithSlide() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    void startConversion(boolean cache) {
        // The dialog is shown before the task starts, so it is already up for the first progress
        // update; the flag is the task's single parameter.
        showProgress();
        CacheConvertTask task = new CacheConvertTask(this);
        task.execute(cache);
    }

    void updateView(boolean cacheEnabled) {
        ImageView imgView = (ImageView) findViewById(R.id.cacheEnable);
        if (cacheEnabled) {
            imgView.setImageDrawable(getOnDrawable());
        } else {
            imgView.setImageDrawable(getOffDrawable());
        }
    }

    private void bindClickListener() {
        findViewById(R.id.cacheEnable).setOnClickListener(new CacheToggleListener(this));
    }

    /**
     * Loaded once and reused on every redraw.
     */
    private Drawable getOnDrawable() {
        if (onDrawable == null) {
            onDrawable = getResources().getDrawable(R.drawable.switch_on);
        }
        return onDrawable;
    }

    private Drawable getOffDrawable() {
        if (offDrawable == null) {
            offDrawable = getResources().getDrawable(R.drawable.switch_off);
        }
        return offDrawable;
    }

    protected AlertDialog getProgressDialog() {
        if (progressDialog == null) {
            // setCancelable(false) keeps the back key from dismissing it while work runs.
            progressDialog = new AlertDialog.Builder(this).setMessage(R.string.cache_option_checking)
                    .setCancelable(false).create();
        }
        return progressDialog;
    }

    protected void updateProgress(int curProgress, int maxProgress) {
        String progressText = getString(R.string.cache_option_checking);
        // curProgress is zero-based and shown one-based: 0 with a max of 5 reads "1/5".
        progressText += "\n" + (curProgress + 1) + "/" + maxProgress;
        getProgressDialog().setMessage(progressText);
    }

    protected void showProgress() {
        // Paired with markActive in hideProgress.
        markIdle();
        getProgressDialog().show();
    }

    protected void hideProgress() {
        // markActive runs only if the dialog was showing, so a repeated call does nothing.
        if (getProgressDialog().isShowing()) {
            getProgressDialog().dismiss();
            markActive();
        }
    }

    protected ContentDao getContentDao() {
        if (contentDao == null) {
            contentDao = new ContentDao(this);
        }
        return contentDao;
    }

    @Override
    protected boolean shouldLock() {
        return true;
    }

    @Override
    protected DataSource getDataSource() {
        return getContentDao();
    }
}
