/*
 * Shows the entries of one folder in a swipeable pager. onResume copies the folder's entries from
 * the application into items, and MediaPagerAdapter builds a page for each one. Small listener
 * classes route share, play, stop and page-change events back to these methods. Video follows
 * loadItem, then DecryptTask, then playVideoAt, with videoView, currentPage and playingPosition
 * tracking the single playing page. Each long action shows a lazily built dialog and calls
 * markIdle before executeTask, and its task calls markActive once it finishes. onPause stops video
 * and dismisses every dialog, which also makes the pending tasks skip their UI follow-up.
 */
package com.renneza.timelock.pro.android.viewer;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.renneza.timelock.pro.android.FileEntry;
import com.renneza.timelock.pro.android.FileType;
import com.renneza.timelock.pro.android.LockTimeoutActivity;
import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.ContentDao;

import app.files.DataSource;
import app.files.MediaApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.view.HackyViewPager;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class MediaViewActivity extends LockTimeoutActivity {
    /**
     * Intent extra holding the page index to open, read by getStartPosition. A missing extra opens
     * index 0.
     */
    public static String INDEX_EXTRA = "INDEX_KEY";

    HackyViewPager pager;
    private AlertDialog saveDialog, playDialog, deleteDialog, emailDialog;
    // media playing support
    VideoView videoView;
    private final View.OnClickListener shareClickListener = new ShareClickListener(
            this);
    /**
     * Set by createTempFile, and null when the type has no matching extension or the file could
     * not be made.
     */
    String tempFilePath;
    ContentDao mediaData;
    MediaController mediaController;
    private DisplayImageOptions diskCacheOptions, noCacheOptions;
    private View.OnClickListener stopSlideshowListener = new StopSlideshowListener(
            this);
    boolean slideshowRunning = false;
    private Runnable slideshowRunnable = new SlideshowRunnable(this);
    /**
     * -1 means no video is playing. DeleteTask shifts or clears it when the list shrinks.
     */
    int playingPosition = -1; // Are we playing?
    /**
     * Page of the playing video, which PageChangeListener uses to restore the play controls.
     */
    View currentPage;
    protected final View.OnClickListener playClickListener = new PlayClickListener(
            this);
    private final ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener(this);
    final PagerAdapter pagerAdapter = new MediaPagerAdapter(this);
    /**
     * Replaced with a fresh copy on every onResume, so removals here leave the application's list
     * unchanged.
     */
    ArrayList<FileEntry> items;

    @Override
    public void onBackPressed() {
        closeViewer();
    }

    final AlertDialog getEmailDialog() {
        if (emailDialog == null) {
            emailDialog = new AlertDialog.Builder(this).setMessage(R.string.view_email_preparing)
                    .setCancelable(false).create();
        }
        return emailDialog;
    }

    /**
     * Shows the 1-based page over the count. With the current item at 2 of 5 entries, it shows
     * 3/5, and with no entries it shows 0/0.
     */
    final void updateTitle() {
        int count = items != null ? items.size() : 0;
        if (count == 0) {
            final TextView title = (TextView) findViewById(R.id.title);
            title.setText("0/0");
        } else {
            String markPosition = String.format("%d/%d", pager.getCurrentItem() + 1, count);
            final TextView title = (TextView) findViewById(R.id.title);
            title.setText(markPosition);
        }
    }

    /**
     * Plays the visible page with the progress dialog shown, decrypting it first if needed.
     */
    final void playCurrentItem() {
        loadItem(pager.getCurrentItem(), true, true);
    }

    private void attachMediaController(final VideoView video,
                                       final MediaController controller) {
        controller.setAnchorView(video);
        controller.setMediaPlayer(video);
        video.setMediaController(controller);
    }

    /**
     * Requires mounted external storage and otherwise only shows an alert. On success it hands the
     * entry to SaveItemToGalleryTask while the save dialog blocks input.
     */
    void saveToGallery(final FileEntry info) {
        final String exState = Environment.getExternalStorageState();
        if ((exState == null) || !exState.equals(Environment.MEDIA_MOUNTED)) {
            new AlertDialog.Builder(this).setNeutralButton(R.string.btn_ok1, null)
                    .setMessage(R.string.view_saveback_sdcard).create().show();
        } else {
            getSaveDialog().setMessage(getString(R.string.view_save_back_processing));
            getSaveDialog().show();
            markIdle();
            executeTask(new SaveItemToGalleryTask(this, info));
        }
    }

    /**
     * true hides the thumbnail, the play icon and the click overlay so the video surface is
     * visible, and false brings them back.
     */
    void setControlsVisible(final boolean showControls,
                            final View containingView) {
        if (showControls) {
            containingView.findViewById(R.id.thumbnail).setVisibility(View.GONE);
            containingView.findViewById(R.id.play).setVisibility(View.GONE);
            containingView.findViewById(R.id.videoClickable)
                    .setVisibility(View.GONE);
        } else {
            containingView.findViewById(R.id.thumbnail)
                    .setVisibility(View.VISIBLE);
            containingView.findViewById(R.id.play).setVisibility(View.VISIBLE);
            containingView.findViewById(R.id.videoClickable)
                    .setVisibility(View.VISIBLE);
        }
    }

    void refreshPager(int oldPosition) {
        // For example, with 5 entries and index 4 deleted, 4 items remain, 4 >= 4, and the pager
        // moves to 3.
        int newPosition = oldPosition >= items.size() ? oldPosition - 1
                : oldPosition;
        // Setting the adapter again discards the old pages, whose ids still hold their former
        // positions.
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(newPosition);
        updateTitle();
    }

    /**
     * Works like saveToGallery, but hands the entry to ShareFileTask behind the email dialog.
     */
    void emailItem(final FileEntry info) {
        final String exState = Environment.getExternalStorageState();
        if ((exState == null) || !exState.equals(Environment.MEDIA_MOUNTED)) {
            new AlertDialog.Builder(this).setNeutralButton(R.string.btn_ok1, null)
                    .setMessage(R.string.view_email_sdcard).create().show();
        } else {
            getEmailDialog().setMessage(getString(R.string.view_email_preparing));
            getEmailDialog().show();
            markIdle();
            executeTask(new ShareFileTask(this, info));
        }
    }

    /**
     * Photos get a .png file, videos an .mp4 file and PDFs a .pdf file in the public DCIM folder.
     * The file is marked for deletion when the process exits. Other types leave tempFilePath null.
     */
    void createTempFile(int fileType) {
        File newTempFile = null;
        // Reset first so that a failed call never leaves an earlier path behind.
        tempFilePath = null;
        try {
            final File cameraFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (fileType == FileType.Photo.ordinal()) {
                newTempFile = File.createTempFile("tmv", ".png", cameraFolder);
            } else if (fileType == FileType.Video.ordinal()) {
                newTempFile = File.createTempFile("tmv", ".mp4", cameraFolder);
            } else if (fileType == FileType.Pdf.ordinal()) {
                newTempFile = File.createTempFile("tmv", ".pdf", cameraFolder);
            }
            newTempFile.deleteOnExit();
            tempFilePath = newTempFile.getAbsolutePath();
        } catch (Exception e) {
        }
    }

    void deleteItem(final int position) {
        getDeleteDialog().show();
        markIdle();
        executeTask(new DeleteTask(this, position));
    }

    void closeViewer() {
        finish();
        // Applies the fade animations to the finish that was just requested.
        overridePendingTransition(R.anim.hold_fade_in, R.anim.hold_fade_out);
    }

    int getFolder() {
        // Folder index passed in the intent, defaulting to 0, used to load entries and to delete.
        return getIntent().getIntExtra("folder", 0);
    }

    /**
     * ShareOptionsListener handles a choice, and cancelling the dialog goes to
     * IdleReleaseListener.
     */
    void showShareOptions() {
        new AlertDialog.Builder(this).setTitle(R.string.view_share_title)
                .setItems(R.array.view_share_options,
                        new ShareOptionsListener(this)).setOnCancelListener(new IdleReleaseListener(this)).create().show();
        markIdle();
    }

    void startSlideshow() {
        hideHeader();
        findViewById(R.id.stopSlideshow).setVisibility(View.VISIBLE);
        // The flag is set before scheduling because SlideshowRunnable checks it on every run.
        slideshowRunning = true;
        scheduleNextSlide();
    }

    final void stopSlideshow() {
        // The already posted runnable stays queued, but it returns without advancing once it sees
        // the flag false.
        slideshowRunning = false;
        findViewById(R.id.header).setVisibility(View.VISIBLE);
        findViewById(R.id.stopSlideshow).setVisibility(View.GONE);
    }

    final void scheduleNextSlide() {
        // Advances one slide every 3000 ms.
        pager.postDelayed(slideshowRunnable, 3000);
    }

    final AlertDialog getDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(this).setMessage(R.string.view_share_delete_processing)
                    .setCancelable(false).create();
        }
        return deleteDialog;
    }

    final AlertDialog getSaveDialog() {
        if (saveDialog == null) {
            saveDialog = new AlertDialog.Builder(this).setMessage(R.string.view_save_back_processing)
                    .setCancelable(false).create();
        }
        return saveDialog;
    }

    /**
     * Also signals DecryptTask: its completion is handled only while this dialog is showing.
     */
    final AlertDialog getPlayDialog() {
        if (playDialog == null) {
            playDialog = new AlertDialog.Builder(this).setMessage(R.string.view_play_preprocessing)
                    .setCancelable(false).create();
        }
        return playDialog;
    }

    protected int getStartPosition() {
        return getIntent().getIntExtra(INDEX_EXTRA, 0);
    }

    /**
     * Loads the stored file through the encrypted scheme. It uses getDiskCacheOptions when the
     * application cache option is on and getNoCacheOptions otherwise.
     */
    protected View createPhotoView(ViewGroup parent, int position) {
        // Holds the entry's stored file path, which is loaded through the encrypted scheme.
        final String mMimeType = items.get(position).getFilePath();
        final PhotoView photoView = new PhotoView(parent.getContext());

        if (((TimeLockApplication) getApplication()).isCacheOptionEnabled()) {
            displayImage(mMimeType, photoView, true, getDiskCacheOptions());
        } else {
            displayImage(mMimeType, photoView, true, getNoCacheOptions());
        }
        return photoView;
    }

    /**
     * Pages are found by id, which MediaPagerAdapter sets to the position. The page must currently
     * exist in the pager. The decrypted copy at getDecryptedPath is what plays.
     */
    protected void playVideoAt(int position) {
        final FileEntry info = items.get(position);
        playingPosition = position;
        currentPage = pager.findViewById(playingPosition);
        videoView = (VideoView) currentPage.findViewById(R.id.video);
        // Plays the decrypted temporary copy made by DecryptTask.
        videoView.setVideoPath(info.getDecryptedPath());
        setControlsVisible(true, currentPage);
        attachMediaController(videoView, getVideoController());
        videoView.start();
    }

    /**
     * A null decrypted path means not yet decrypted. DecryptTask then sets the path and plays
     * afterwards when play is true. Otherwise playback starts at once if requested, and nothing
     * happens if not.
     */
    protected void loadItem(final int position, boolean play, boolean showProgress) {
        final FileEntry info = items.get(position);
        if (info.getDecryptedPath() == null) {
            if (showProgress) {
                getPlayDialog().setMessage(getString(R.string.view_play_preprocessing));
                getPlayDialog().show();
                markIdle();
            }
            executeTask(new DecryptTask(this, info, showProgress, play, position));
        } else if (play) {
            playVideoAt(position);
        }
    }

    @Override
    protected void loadImage(String mimeType, ImageView view) {
        // Does nothing when the application's image loader is off, and otherwise loads a plain
        // file without caching.
        if (((MediaApplication) getApplication()).isImageLoaderEnabled()) {
            displayImage(mimeType, view, false, getNoCacheOptions());
        }
    }

    protected void displayImage(String path, ImageView view, boolean isEncrypted, DisplayImageOptions options) {
        if (isEncrypted) {
            ImageLoader.getInstance().displayImage("localaeh256://" + path, view, options);
        } else {
            ImageLoader.getInstance().displayImage("file://" + path, view, options);
        }
    }

    /**
     * Gives no view, and MediaPagerAdapter adds whatever this returns as the page.
     */
    protected View createPdfView(ViewGroup parent, int position) {
        return null;
    }

    /**
     * Built once: caches decoded images on disk but not in memory.
     */
    protected DisplayImageOptions getDiskCacheOptions() {
        if (diskCacheOptions == null) {
            diskCacheOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(false)
                    .build();
        }
        return diskCacheOptions;
    }

    protected View createWordView(ViewGroup parent, int position) {
        return null;
    }

    @Override
    protected boolean isTrackingEnabled() {
        return true;
    }

    @Override
    protected DataSource getTracker() {
        // The tracker is the same lazily built ContentDao used for deletion.
        return getMediaData();
    }

    protected View createExcelView(ViewGroup parent, int position) {
        return null;
    }

    /**
     * Built once: caches neither on disk nor in memory.
     */
    protected DisplayImageOptions getNoCacheOptions() {
        if (noCacheOptions == null) {
            noCacheOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisk(false)
                    .cacheInMemory(false)
                    .build();
        }
        return noCacheOptions;
    }

    protected ContentDao getMediaData() {
        if (mediaData == null) {
            mediaData = new ContentDao(this);
        }
        return mediaData;
    }

    // collapse header
    protected void hideHeader() {
        findViewById(R.id.header).setVisibility(View.GONE);
    }

    /**
     * Called by PageChangeListener each time scrolling settles, and empty here.
     */
    protected void onItemChanged() {
    }

    /**
     * One controller is reused for every video this activity plays.
     */
    public MediaController getVideoController() {
        if (mediaController == null) {
            mediaController = new MediaController(this);
        }
        return mediaController;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);
        pager = (HackyViewPager) findViewById(R.id.pager);
        pager.setOnPageChangeListener(pageChangeListener);
        // items is still null here, so the pager starts with no pages until onResume.
        pager.setAdapter(pagerAdapter);
        findViewById(R.id.stopSlideshow).setOnClickListener(
                stopSlideshowListener);
        findViewById(R.id.share).setOnClickListener(shareClickListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((TimeLockApplication) getApplication()).clearCachedFiles();
        // Balances the markIdle of any dialog dismissed below.
        markActive();
        // stop playback
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
        // go through all popups and hide any that is showing
        if (getSaveDialog().isShowing()) {
            getSaveDialog().dismiss();
        }
        if (getDeleteDialog().isShowing()) {
            getDeleteDialog().dismiss();
        }
        if (getPlayDialog().isShowing()) {
            getPlayDialog().dismiss();
        }
        if (getEmailDialog().isShowing()) {
            getEmailDialog().dismiss();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onResume() {
        super.onResume();
        items = new ArrayList(((TimeLockApplication) getApplication())
                .getFolderEntries(getFolder()));
        pagerAdapter.notifyDataSetChanged();
        // Each resume returns to the intent's start index, not to the last page viewed.
        int displayItem = getStartPosition();
        pager.setCurrentItem(displayItem);
        updateTitle();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Stops any video before the parent's onShake handling.
     */
    @Override
    protected void onShake() {
        // Playback is stopped before the parent handles the shake.
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
        super.onShake();
    }
}
