/*
 * Adds nothing to StorageActionHandler beyond passing the activity to its constructor.
 */
package com.renneza.timelock.pro.android.io;

import com.renneza.timelock.pro.android.LockTimeoutActivity;

public class RouteHandler extends StorageActionHandler {
    public RouteHandler(LockTimeoutActivity activity) {
        super(activity);
    }
}
