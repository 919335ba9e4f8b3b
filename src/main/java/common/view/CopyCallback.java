/*
 * Extends ProgressCallback with a five-value progress record for copies of several items.
 * Subclasses set totalCount and currentIndex, reportProgress starts an item, and onStatus records
 * its current stage, which every byte report then carries.
 */
package common.view;

/**
 * A task that copies several items one after another. Progress is published as {status,
 * currentIndex, totalCount, done, total}, where status is the last onStatus code of the current
 * item; a first value above 8888 marks a log entry whose code is the second value.
 */
public abstract class CopyCallback extends ProgressCallback {
    protected int totalCount, currentIndex;
    private int status = 0;

    public void onStatus(int code) {
        status = code;
    }

    public void onProgress(int stageCode) {
        // 9999 is above 8888, so this record is a log entry carrying stageCode; the trailing -1
        // values mark the counts as unknown.
        publishProgress(new Integer[]{9999, stageCode, 0, -1, -1});
    }

    @Override
    public void onProgress(int done, int total) {
        publishProgress(new Integer[]{status, currentIndex, totalCount, done, total});
    }

    /**
     * Starts a new item: its status goes back to 0.
     */
    public void reportProgress(int done, int total) {
        status = 0;
        onProgress(done, total);
    }
}
