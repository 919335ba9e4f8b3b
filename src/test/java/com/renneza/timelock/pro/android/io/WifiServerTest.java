package com.renneza.timelock.pro.android.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.data.Note;
import com.renneza.timelock.pro.android.data.NoteStore;
import com.renneza.timelock.pro.android.data.VoiceMemo;
import com.renneza.timelock.pro.android.data.VoiceMemoStore;

import app.files.FileTools;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The jobs of the Wi-Fi transfer: switch, login, browse, view/download, upload, new folder, delete. */
@RunWith(RobolectricTestRunner.class)
public class WifiServerTest extends WifiTestBase {

    @Test
    public void switchStartsTheServerShowsItsAddressAndStopsIt() throws Exception {
        TextView status = activity.findViewById(R.id.status);
        TextView url = activity.findViewById(R.id.url);
        assertFalse(portOpen());
        assertEquals(activity.getString(R.string.ifile_status_disable), status.getText().toString());

        startServer();
        assertTrue(portOpen());
        assertEquals(View.VISIBLE, url.getVisibility());
        assertEquals("http://" + IoUtils.getLocalIpAddress() + ":1234", url.getText().toString());
        assertEquals(activity.getString(R.string.ifile_status_enable), status.getText().toString());
        assertEquals(R.drawable.switch_on, shadowOf(((ImageView) activity.findViewById(R.id.ifileActivated))
                .getDrawable()).getCreatedFromResId());

        // while it serves, the idle check does not lock the screen however long it was idle
        activity.lastActiveTime = 0;
        ShadowLooper.idleMainLooper(5 * 60, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(activity.isFinishing());

        tapSwitch();
        assertTrue(waitForPort(false));
        assertEquals(View.GONE, url.getVisibility());
        assertEquals(activity.getString(R.string.ifile_status_disable), status.getText().toString());
    }

    @Test
    public void aStopBeforeTheServerThreadRunsEndsIt() throws Exception {
        Semaphore go = new Semaphore(0);
        CountDownLatch finished = new CountDownLatch(1);
        WebServer server = new WebServer() {
            @Override
            public void run() {
                go.acquireUninterruptibly(); // the thread begins only after stop
                super.run();
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                finished.countDown();
            }
        };
        server.start();
        server.stop();
        go.release();
        assertTrue(finished.await(5, java.util.concurrent.TimeUnit.SECONDS));
    }

    @Test
    public void leavingTheScreenStopsTheServerAndDropsDecryptedCopies() throws Exception {
        startServer();
        login();
        get("/");
        upload("a.jpg", "image/jpeg", bytes(1000, 7));
        int fileId = ids(get("/"), "/media/").get(0);
        get("/media/" + fileId);
        File decrypted = new File(entry(0, fileId).getDecryptedPath());
        assertTrue(decrypted.exists());

        controller.pause();
        assertTrue(waitForPort(false));
        assertFalse(decrypted.exists());
    }

    @Test
    public void loginWithTheClockTimeThenLogout() throws Exception {
        startServer();
        assertTrue(get("/").contains("loginForm"));
        assertEquals("false", post("/validate", "7:5:4"));
        assertTrue(get("/").contains("loginForm"));

        assertEquals("true", post("/validate", "7:5:3"));
        String page = get("/");
        assertTrue(page.contains("class=\"grid\""));
        assertFalse(page.contains("{GRID_CONTENT}"));

        get("/logout");
        assertTrue(get("/").contains("loginForm"));
    }

    @Test
    public void browseRootSpecialFoldersAndANewFolder() throws Exception {
        startServer();
        login();
        String root = get("/");
        for (String special : new String[] {"/SECURED", "/NOTES", "/VOICES", "/EMAILATTACHMENT", "/INTRUDER"})
            assertTrue(special, root.contains("href=\"" + special + "\""));
        assertFalse(root.contains("backButton"));
        assertTrue(root.contains("itemImg") && root.contains("dropZone") && root.contains("createFolderButton"));

        assertEquals("true", post("/iStorageAction_newFolder", "Trips"));
        root = get("/");
        assertTrue(root.contains(">Trips</label>"));
        assertTrue(root.contains("width:100%;"));
        int folderId = ids(root, "/folder/").get(0);
        assertEquals("Trips", app.findFolder(folderId).getName());
        String folder = get("/folder/" + folderId);
        assertTrue(folder.contains("backButton") && folder.contains("dropZone"));

        String notes = get("/NOTES");
        assertTrue(notes.contains("backButton"));
        assertFalse(notes.contains("dropZone") || notes.contains("itemImg"));
    }

    @Test
    public void uploadIntoTheFolderThenViewDownloadAndDelete() throws Exception {
        startServer();
        login();
        post("/iStorageAction_newFolder", "Trips");
        int folderId = ids(get("/"), "/folder/").get(0);
        get("/folder/" + folderId);

        byte[] photo = bytes(5000, 1);
        assertEquals("true", upload("beach.jpg", "image/jpeg", photo));
        int fileId = ids(get("/folder/" + folderId), "/media/").get(0);
        assertTrue(ids(get("/"), "/media/").isEmpty());

        // stored encrypted: neither the plain bytes nor any boundary line
        File stored = new File(entry(folderId, fileId).getFilePath());
        byte[] encrypted = Files.readAllBytes(stored.toPath());
        assertFalse(java.util.Arrays.equals(photo, encrypted));
        assertFalse(new String(encrypted, "ISO-8859-1").contains("WifiTestBoundary"));

        Reply view = request("GET", "/media/" + fileId, null, null);
        assertEquals("image/jpeg", view.contentType);
        assertArrayEquals(photo, view.body);

        Reply download = request("GET", "/iStorageAction_downloadFile/media/" + fileId, null, null);
        assertTrue(download.disposition, download.disposition.startsWith("attachment; filename="));
        assertTrue(download.disposition.endsWith(".jpeg"));
        assertArrayEquals(photo, download.body);

        get("/folder/" + folderId);
        assertEquals("true", post("/iStorageAction_deleteFile", "/media/" + fileId));
        assertTrue(ids(get("/folder/" + folderId), "/media/").isEmpty());
        assertFalse(stored.exists());
    }

    @Test
    public void filterShowsAllImagesOrVideo() throws Exception {
        startServer();
        login();
        get("/");
        upload("a.jpg", "image/jpeg", bytes(3000, 2));
        upload("b.3gp", "video/3gpp", bytes(3000, 3));
        int video = ids(get("/"), "/media/").get(0);
        int photo = ids(get("/"), "/media/").get(1);
        assertEquals("video/3gpp", request("GET", "/media/" + video, null, null).contentType);

        assertEquals("true", get("/filter/Images"));
        assertEquals(java.util.Collections.singletonList(photo), ids(get("/"), "/media/"));
        assertEquals("true", get("/filter/Video"));
        String page = get("/");
        assertEquals(java.util.Collections.singletonList(video), ids(page, "/media/"));
        assertTrue(page.contains("videoIcon"));
        assertEquals("true", get("/filter/All"));
        assertEquals(2, ids(get("/"), "/media/").size());
    }

    @Test
    public void notesAreListedDecryptedViewedDownloadedAndDeleted() throws Exception {
        Note note = new Note();
        note.setNameWithKey("Shopping", key);
        note.setContentWithKey("milk, eggs", key);
        note.setDate(System.currentTimeMillis());
        new NoteStore(app).insertNote(note);
        assertFalse("milk, eggs".equals(note.getContent()));
        long id = note.getNoteId();

        startServer();
        login();
        String notes = get("/NOTES");
        assertTrue(notes.contains("href=\"/note/" + id + "\""));
        assertTrue(notes.contains("Shopping<br/>"));
        assertEquals("milk, eggs", get("/note/" + id));
        Reply download = request("GET", "/iStorageAction_downloadFile/note/" + id, null, null);
        assertEquals("attachment; filename=" + id + ".txt", download.disposition);
        assertEquals("milk, eggs", download.text());

        assertEquals("true", post("/iStorageAction_deleteFile", "/note/" + id));
        assertFalse(get("/NOTES").contains("/note/" + id));
    }

    @Test
    public void memosAreListedViewedDownloadedAndDeleted() throws Exception {
        byte[] sound = bytes(4000, 4);
        File plain = File.createTempFile("memo", null);
        try (FileOutputStream out = new FileOutputStream(plain)) {
            out.write(sound);
        }
        File encrypted = new File(app.getFilesDir(), "memo1");
        FileTools.copyEncryptWithProgress(plain, encrypted, key, null, null);
        VoiceMemo memo = new VoiceMemo();
        memo.setName("Call ");
        memo.setPath(encrypted.getAbsolutePath());
        memo.setDate(System.currentTimeMillis());
        long id = new VoiceMemoStore(app).insertVoiceMemo(memo);

        startServer();
        login();
        assertTrue(get("/VOICES").contains("href=\"/memo/" + id + "\""));
        Reply play = request("GET", "/memo/" + id, null, null);
        assertEquals("audio/mpeg3", play.contentType);
        assertArrayEquals(sound, play.body);
        Reply download = request("GET", "/iStorageAction_downloadFile/memo/" + id, null, null);
        assertEquals("attachment; filename=" + id + " - Call.mp3", download.disposition);
        assertArrayEquals(sound, download.body);

        assertEquals("true", post("/iStorageAction_deleteFile", "/memo/" + id));
        assertFalse(get("/VOICES").contains("/memo/" + id));
    }
}
