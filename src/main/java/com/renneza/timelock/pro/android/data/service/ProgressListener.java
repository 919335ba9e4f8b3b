/*
 * Callback through which long-running steps report a total and a current count for the item being
 * handled.
 */
package com.renneza.timelock.pro.android.data.service;

public interface ProgressListener {
    void updateItemProgress(int total, int current);
}
