package com.renneza.timelock.pro.android.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.renneza.timelock.pro.android.SecureActivity;
import com.renneza.timelock.pro.android.data.Note;
import com.renneza.timelock.pro.android.data.NoteStore;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The rules the Wi-Fi transfer rests on. */
@RunWith(RobolectricTestRunner.class)
public class WifiRulesTest extends WifiTestBase {

    @Test
    public void switchNeedsWifiAndAPauseAfterSwitchingOff() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        tapSwitch();
        assertFalse(waitForPort(true));

        wifi.setWifiEnabled(true);
        startServer();
        tapSwitch();
        assertTrue(waitForPort(false));
        tapSwitch();
        assertEquals("Please wait sometime..", ShadowToast.getTextOfLatestToast());
        assertFalse(portOpen());

        Thread.sleep(3100);
        startServer();
        assertTrue(portOpen());
    }

    @Test
    public void theIdleLockAppliesAgainOnceTheServerStops() throws Exception {
        startServer();
        tapSwitch();
        assertTrue(waitForPort(false));
        activity.lastActiveTime = 0;
        ShadowLooper.idleMainLooper(5 * 60, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyRouteButTheAssetsNeedsTheLogin() throws Exception {
        startServer();
        for (String path : new String[] {"/", "/NOTES", "/SECURED", "/folder/0", "/media/1", "/note/1", "/memo/1",
                "/media-thumbnail/nothumbnail", "/iStorageAction_downloadFile/media/1", "/filter/Video",
                "/images/../index.html"})
            assertTrue(path, get(path).contains("loginForm"));
        for (String path : new String[] {"/iStorageAction_newFolder", "/iStorageAction_deleteFile",
                "/iStorageAction_enterPasscode", "/iStorageAction_uploadFile"})
            assertTrue(path, post(path, "Hidden").contains("loginForm"));

        assertEquals("text/css", request("GET", "/styles/main.css", null, null).contentType);
        assertTrue(get("/scripts/main.js").contains("function uploadFiles"));
        byte[] png = request("GET", "/images/folder.png", null, null).body;
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));

        login();
        assertFalse(get("/").contains("Hidden"));
        assertTrue(request("GET", "/media-thumbnail/nothumbnail", null, null).body.length > 0);
        assertTrue(request("GET", "/media-thumbnail/itempdf", null, null).body.length > 0);
    }

    @Test
    public void aLoginHoldsOnlyForTheBrowserThatLoggedIn() throws Exception {
        startServer();
        login();
        String raw;
        try (Socket socket = new Socket("127.0.0.1", PORT, InetAddress.getByName("127.0.0.2"), 0)) {
            socket.getOutputStream().write("GET / HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n"
                    .getBytes(StandardCharsets.US_ASCII));
            raw = new String(readAll(socket.getInputStream()), StandardCharsets.US_ASCII);
        }
        assertTrue(raw, raw.contains("loginForm"));
        assertFalse(get("/").contains("loginForm"));
    }

    @Test
    public void thumbnailsAreServedFromTheAppFilesOnly() throws Exception {
        File thumb = new File(app.getFilesDir(), "13"), other = new File(app.getCacheDir(), "13");
        Files.write(thumb.toPath(), bytes(10, 1));
        Files.write(other.toPath(), bytes(10, 1));
        startServer();
        login();
        assertEquals(10, request("GET", "/media-thumbnail/" + thumb.getPath(), null, null).body.length);
        assertEquals(0, request("GET", "/media-thumbnail/" + other.getPath(), null, null).body.length);
    }

    @Test
    public void theIntruderFolderIsNeverFiltered() throws Exception {
        startServer();
        login();
        get("/INTRUDER");
        assertEquals("true", upload("face.jpg", "image/jpeg", bytes(2000, 5)));
        assertEquals("true", get("/filter/Video"));
        assertEquals(1, ids(get("/INTRUDER"), "/media/").size());
        get("/");
        upload("a.jpg", "image/jpeg", bytes(2000, 6));
        assertTrue(ids(get("/"), "/media/").isEmpty());
    }

    @Test
    public void securedFolderAsksForItsOwnPassword() throws Exception {
        startServer();
        login();
        assertTrue(get("/").contains("href=\"/SECURED\""));
        get("/SECURED");
        upload("a.jpg", "image/jpeg", bytes(2000, 8));

        app.getSharedPreferences("setting", 0).edit().putBoolean("secured_folder_password", true).commit();
        app.getSharedPreferences("securedfolder", 0).edit()
                .putString("passcode", SecureActivity.hashPasscode("2468")).commit();
        String root = get("/");
        assertFalse(root.contains("href=\"/SECURED\""));
        assertTrue(root.contains("enterPasscode()"));
        assertTrue(ids(get("/SECURED"), "/media/").isEmpty());
        assertEquals("false", post("/iStorageAction_enterPasscode", "1357"));
        assertEquals("true", post("/iStorageAction_enterPasscode", "2468"));
        assertEquals(1, ids(get("/SECURED"), "/media/").size());
    }

    @Test
    public void anUploadThatIsNotMultipartIsRefused() throws Exception {
        startServer();
        login();
        get("/");
        assertEquals("false", get("/iStorageAction_uploadFile"));
        String raw;
        try (Socket socket = new Socket("127.0.0.1", PORT)) {
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            out.write(("POST /iStorageAction_uploadFile HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Length: 5\r\n"
                    + "Connection: close\r\n\r\nhello").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            InputStream in = socket.getInputStream();
            raw = new String(readAll(in), StandardCharsets.US_ASCII);
        }
        assertTrue(raw, raw.endsWith("false"));
        assertEquals("false", request("POST", "/iStorageAction_uploadFile", "multipart/form-data; boundary=b",
                "hello".getBytes(StandardCharsets.US_ASCII)).text());
        assertTrue(ids(get("/"), "/media/").isEmpty());
    }

    @Test
    public void anEmptyNoteAndAnUnknownMemoBreakNothing() throws Exception {
        Note empty = new Note();
        empty.setNameWithKey("Blank", key);
        empty.setContent("");
        empty.setDate(System.currentTimeMillis());
        new NoteStore(app).insertNote(empty);
        Note full = new Note();
        full.setNameWithKey("Full", key);
        full.setContentWithKey("text", key);
        new NoteStore(app).insertNote(full);

        startServer();
        login();
        String notes = get("/NOTES");
        assertTrue(notes.contains("/note/" + empty.getNoteId()));
        assertTrue(notes.contains("/note/" + full.getNoteId()));
        Reply memo = request("GET", "/memo/999", null, null);
        assertEquals(0, memo.body.length);
    }
}
