/*
 * Idle check posted by ViewerActivity: once hideDelayMs has passed since lastInteraction it
 * collapses the header; otherwise it reposts itself for the time that remains.
 */
package com.renneza.timelock.pro.android.viewer;

class HideHeaderTask implements Runnable {
    final ViewerActivity owner;

    HideHeaderTask(ViewerActivity owner) {this.owner = owner;}

    @Override
    public void run() {
        if (System.currentTimeMillis() - owner.lastInteraction >= owner.hideDelayMs) {
            owner.collapseHeader();
        } else {
            // Example: with hideDelayMs 3000 and the last touch 1000 ms ago, the check runs again
            // in 2000 ms.
            owner.scheduleIdleCheck(owner.hideDelayMs - System.currentTimeMillis() + owner.lastInteraction);
        }
    }
}
