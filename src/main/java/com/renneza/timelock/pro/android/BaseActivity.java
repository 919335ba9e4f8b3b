/*
 * Routes LockTimeoutActivity's tracking hooks to two overridable defaults, so a plain subclass has
 * tracking off and no data source.
 */
package com.renneza.timelock.pro.android;

import app.files.DataSource;

/**
 * A settings screen that locks on idle; shouldLock and getDataSource name the data source it opens
 * while shown.
 */
public class BaseActivity extends LockTimeoutActivity {

    protected boolean shouldLock() {
        return false;
    }

    /**
     * Subclasses that have a store return it here so it is opened and closed with the screen.
     */
    protected DataSource getDataSource() {
        return null;
    }

    @Override
    protected boolean isTrackingEnabled() {
        return shouldLock();
    }

    @Override
    protected DataSource getTracker() {
        return getDataSource();
    }
}
