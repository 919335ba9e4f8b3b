/*
 * Deletes one entry in the background through the application's deleteEntry, then on the UI thread
 * brings the activity's item list, pager, title and playing position in line with the removal. The
 * background step always returns 1, so the list update runs whenever the delete dialog is still
 * showing at completion.
 */
package com.renneza.timelock.pro.android.viewer;

import android.os.AsyncTask;

import com.renneza.timelock.pro.android.FileEntry;
import com.renneza.timelock.pro.android.TimeLockApplication;

class DeleteTask extends AsyncTask {
    private final int position;
    final MediaViewActivity activity;

    DeleteTask(MediaViewActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    protected Integer deleteInBackground(Void... arg1) {
        // The position is fixed when the task is built, and the entry is read from the activity's
        // list on the background thread.
        final FileEntry info = (FileEntry) activity.items.get(position);
        ((TimeLockApplication) activity.getApplication()).deleteEntry(info,
                activity.getMediaData(), activity.getFolder());
        return 1;
    }

    protected void onDeleteComplete(Integer result) {
        // If onPause dismissed the dialog, the stored entry is already deleted but items still
        // holds it until onResume copies the folder's entries again.
        if (activity.getDeleteDialog().isShowing()) {
            activity.getDeleteDialog().dismiss();
            activity.markActive();
            if (((TimeLockApplication) activity.getApplication()).isSoundDeletionActive())
                activity.playSound(5);
            if (result > 0) {
                activity.items.remove(position);
                activity.pagerAdapter.notifyDataSetChanged();
                if (activity.items.isEmpty()) {
                    activity.closeViewer();
                } else {
                    // Rebuilds the pager's pages and moves back one page when the last item was
                    // the one removed.
                    activity.refreshPager(position);

                    // Keeps playingPosition aligned with the shorter list. Higher indexes shift
                    // down by one, and a match with the deleted index stops playback and resets the
                    // position to -1.
                    if (activity.playingPosition > position) {
                        // For example, deleting index 2 while index 4 plays leaves playingPosition
                        // at 3.
                        activity.playingPosition--;
                    } else if (activity.playingPosition == position) {
                        activity.playingPosition = -1;
                        if (activity.videoView != null) {
                            activity.videoView.stopPlayback();
                            activity.videoView = null;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected Object doInBackground(final Object... params) {
        return deleteInBackground((Void) null);
    }

    @Override
    protected void onPostExecute(final Object result) {
        onDeleteComplete((Integer) result);
    }
}
