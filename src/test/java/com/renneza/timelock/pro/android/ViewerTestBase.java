/*
 * Shared base for the viewer tests. Before each test, setUpVault sets KEY as the lock code and
 * opens ContentDao and FolderDao on the Robolectric application. importItem then writes encrypted
 * content plus plain and encrypted thumbnails and registers them in root folder 0, and openViewer
 * starts ViewActivity at an index of that folder. Both depend on setUpVault having set app,
 * contents, folders and the lock code. The static helpers synthesize touches and swipes, run the
 * pager's scroll to its end with settle, and build fixture bytes: a PNG, a small three-page PDF
 * and fake video bytes.
 */
package com.renneza.timelock.pro.android;

import static com.renneza.timelock.pro.android.Looping.idle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.files.CryptoUtil;
import com.renneza.timelock.pro.android.data.ContentDao;
import com.renneza.timelock.pro.android.data.ContentRecord;
import com.renneza.timelock.pro.android.data.FolderDao;
import com.renneza.timelock.pro.android.data.ThumbnailGenerator;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A root folder filled the way the import stores files, and the viewer opened on it as the folder screen does. */
abstract class ViewerTestBase {
    /**
     * The lock code for 4, 5, 6. It also serves as the encryption key for every stored file and
     * thumbnail.
     */
    static final String KEY = TimeLockApplication.formatLockCode(4, 5, 6);
    /** A 2x2 GIF with two frames (red, blue). */
    static final byte[] GIF = Base64.getDecoder().decode(
            "R0lGODlhAgACAIAAAP8AAAAA/yH/C05FVFNDQVBFMi4wAwEAAAAh+QQACgAAACwAAAAAAgACAAACAwQABQAh+QQACgAAACwAAAAAAgACAAACA0wSBQA7");
    /**
     * These bytes are not a playable video. Only their exact bytes matter, because the e-mail test
     * compares the exported attachment against them.
     */
    static final byte[] VIDEO = "....ftypmp42 a short video".getBytes();

    TimeLockApplication app;
    ContentDao contents;
    FolderDao folders;
    /**
     * Import timestamps start here and fall by 1000 ms for each item.
     */
    private long date = 1_900_000_000_000L;

    @Before
    public void setUpVault() {
        // The cast requires that the Robolectric application is a TimeLockApplication.
        app = (TimeLockApplication) RuntimeEnvironment.getApplication();
        TimeLockApplication.setLockCode(KEY);
        contents = new ContentDao(app);
        contents.open();
        folders = new FolderDao(app);
        folders.open();
    }

    /**
     * Stores data as the import does (AES content, plain and encrypted thumbnail) and registers it
     * in the root folder after the items imported before it.
     */
    ContentRecord importItem(String name, FileType type, byte[] data) throws Exception {
        SystemClock.sleep(5); // the stored file is named after the current time
        // paths[0] holds the content and paths[1] the plain thumbnail. The encrypted thumbnail
        // goes to the content path with "6" appended, and all three are passed to addContent in
        // that order.
        String[] paths = ThumbnailGenerator.buildTimestampPaths(app, false);
        String[] stored = {paths[0], paths[1], paths[0] + "6"};
        writeEncrypted(stored[0], data);
        byte[] thumbnail = png(4, 3);
        try (OutputStream out = new FileOutputStream(stored[1])) {
            out.write(thumbnail);
        }
        writeEncrypted(stored[2], thumbnail);
        // The first import gets 1_899_999_999_000 and the second 1_899_999_998_000. With the
        // folder sorted newest first, import order therefore equals position order.
        date -= 1000; // newest first: each import is older than the one before
        app.addContent(name, stored, type.ordinal(), contents, folders, date, 0);
        ArrayList entries = app.getFolderEntries(0);
        // Because of that ordering, the item just added is always the last entry of folder 0.
        return (ContentRecord) entries.get(entries.size() - 1);
    }

    ViewActivity openViewer(int index) {
        Intent intent = new Intent(app, ViewActivity.class)
                .putExtra(ViewActivity.INDEX_EXTRA, index).putExtra("folder", 0);
        // setup() takes the activity through create, start and resume. The idle that follows runs
        // posted work, so the pages exist before the test reads views.
        ViewActivity viewer = Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
        idle();
        return viewer;
    }

    static String title(ViewActivity viewer) {
        return ((TextView) viewer.findViewById(R.id.title)).getText().toString();
    }

    /** The page the pager shows (pages carry their position as id). */
    static View currentPage(ViewActivity viewer) {
        android.support.v4.view.ViewPager pager = viewer.findViewById(R.id.pager);
        // Returns null when no child carries that position as its id.
        return pager.findViewById(pager.getCurrentItem());
    }

    /** Drags a finger across the viewer; a negative dx shows the next item. */
    static void swipe(ViewActivity viewer, float dx) {
        View pager = viewer.findViewById(R.id.pager);
        // Leftward drags start at 80% of the width and rightward drags at 20%, so the whole dx
        // stays inside the pager. For example, with a width of 480 and dx of -200 the finger moves
        // from 384 to 184.
        float x = dx < 0 ? pager.getWidth() * 0.8f : pager.getWidth() * 0.2f, y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(viewer, MotionEvent.ACTION_DOWN, t, x, y);
        // Ten moves, 10 ms apart, each advance one tenth of dx. The UP follows at t + 110, giving
        // the pager both a distance and a velocity to judge the page change from.
        for (int i = 1; i <= 10; i++) {
            touch(viewer, MotionEvent.ACTION_MOVE, t + i * 10, x + dx * i / 10, y);
        }
        touch(viewer, MotionEvent.ACTION_UP, t + 110, x + dx, y);
        settle(viewer);
    }

    static void touch(ViewActivity viewer, int action, long time, float x, float y) {
        // Down and event times are the same and meta state is 0. Each event is recycled after
        // dispatch because obtain draws it from a shared pool.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        viewer.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Lets the pager's scroll run out, as drawing frames would. */
    static void settle(ViewActivity viewer) {
        android.support.v4.view.ViewPager pager = viewer.findViewById(R.id.pager);
        // No frames are drawn in tests, so computeScroll is called by hand after each 50 ms step
        // to advance the scroller, 1000 ms in all. The final idle then runs callbacks posted when
        // the scroll ends.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pager.computeScroll();
        }
        idle();
    }



    static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank ARGB_8888 bitmap. The 100 quality argument has no effect on PNG output.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A PDF of three pages: two inherit the tree's A4 MediaBox, one is landscape Letter. */
    static byte[] pdf() {
        return ("%PDF-1.4\n"
                + "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R 5 0 R] /Count 3 /MediaBox [0 0 595 842] >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
                + "4 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 792 612] >> endobj\n"
                + "5 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
                + "trailer << /Root 1 0 R >>\n%%EOF\n").getBytes();
    }

    static void writeEncrypted(String path, byte[] data) throws Exception {
        // The stream is closed before returning, so importItem registers the file only after
        // writing has ended.
        try (OutputStream out = CryptoUtil.encryptStream(new FileOutputStream(path), KEY)) {
            out.write(data);
        }
    }

    static byte[] read(String path) throws Exception {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The loop ends when read returns -1 at end of stream. FileInputStream returns 0 only
            // for an empty buffer, which never happens here.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
