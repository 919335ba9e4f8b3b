/*
 * Exercises the Voice folder screen against memos written straight into VoiceMemoStore. addMemo
 * encrypts a sound with the same KEY the screen receives as its passcode extra, so the screen can
 * list, decrypt and play it. Playback decrypts to a plain file held in playingFile while player
 * runs, and a second tap on the row stops it and deletes that file. A long press asks for
 * confirmation and removes both the row and the encrypted file.
 */
package com.renneza.timelock.pro.android.viewer;

import static com.renneza.timelock.pro.android.Looping.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.files.CryptoUtil;
import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.VoicesActivity;
import com.renneza.timelock.pro.android.data.VoiceMemo;
import com.renneza.timelock.pro.android.data.VoiceMemoStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The Voice folder of the vault root: list, play, delete, record and import. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMemoTest {
    /**
     * This lock code both encrypts the test memos and is handed to the screen, so the two match
     * and playback can decrypt.
     */
    static final String KEY = TimeLockApplication.formatLockCode(4, 5, 6);
    static final byte[] SOUND = "#!AMR\n pretend this is speech".getBytes();
    TimeLockApplication app;

    @Before
    public void setUp() {
        app = (TimeLockApplication) RuntimeEnvironment.getApplication();
        // The lock code is set through a static method, so it is cleared before each test to keep
        // one test's code out of the next.
        TimeLockApplication.setLockCode(null);
        // Every data source gets media info with a 5000 ms duration and no preparation delay, so
        // Robolectric's MediaPlayer shadow can prepare and play the decrypted file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    /** The intent the folder screen builds for the Voice tile, plus the passcode its startActivity adds. */
    ActivityController<VoicesActivity> openVoices() {
        Intent intent = new Intent(app, VoicesActivity.class).putExtra("folder", 2147483645)
                .putExtra("intent_cache_passcode", KEY);
        return Robolectric.buildActivity(VoicesActivity.class, intent).setup();
    }

    long addMemo(String name, byte[] sound) throws Exception {
        // Spaces in the name become underscores in the file name, while the stored display name
        // keeps them.
        File file = new File(app.getFilesDir(), name.replace(' ', '_'));
        OutputStream out = CryptoUtil.encryptStream(new FileOutputStream(file), KEY);
        out.write(sound);
        out.close();
        VoiceMemo memo = new VoiceMemo();
        memo.setName(name);
        memo.setPath(file.getAbsolutePath());
        memo.setDate(System.currentTimeMillis());
        // Returns the new row's id, which the delete test uses to look the memo up again.
        return new VoiceMemoStore(app).insertVoiceMemo(memo);
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // Reads in 1024-byte chunks until read returns -1, then closes the stream, so callers need
        // not close it.
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }



    static String title(ListView list, int row) {
        // Builds a fresh row view from the adapter, so the check does not depend on the list
        // having laid out its children.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void listShowsMemosAndATapPlaysTheDecryptedOne() throws Exception {
        addMemo("First memo", "older".getBytes());
        addMemo("Second memo", SOUND);
        ActivityController<VoicesActivity> controller = openVoices();
        // VoicesActivity is held as a PlayerActivity here to reach its player and playingFile
        // fields.
        final PlayerActivity activity = controller.get();
        assertEquals(app.getString(R.string.folder_voice_title),
                ((TextView) activity.findViewById(R.id.title)).getText().toString());
        final ListView list = (ListView) activity.findViewById(R.id.list);
        // The list fills after setup, so the test waits for both rows; the memo added last comes
        // out as row 0.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Second memo", title(list, 0));
        assertEquals("First memo", title(list, 1));

        list.performItemClick(null, 0, 0);
        await(() -> activity.player != null);
        assertTrue(activity.player.isPlaying());
        File played = activity.playingFile;
        // The played file holds the plain SOUND bytes, which shows the memo was decrypted before
        // playing.
        assertArrayEquals(SOUND, read(new FileInputStream(played)));

        // a second tap stops it, and the decrypted copy is gone
        list.performItemClick(null, 0, 0);
        assertNull(activity.player);
        assertFalse(played.exists());
    }

    @Test
    public void longPressAsksAndDeletesTheMemo() throws Exception {
        long id = addMemo("Delete me", SOUND);
        String path = new VoiceMemoStore(app).getVoiceMemo(id).getPath();
        final PlayerActivity activity = openVoices().get();
        final ListView list = (ListView) activity.findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() == 1);

        View row = list.getAdapter().getView(0, null, list);
        // The long-click listener is called directly with a fresh row view as the pressed item.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to delete?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(() -> list.getAdapter().getCount() == 0);
        assertNull(new VoiceMemoStore(app).getVoiceMemo(id));
        assertFalse(new File(path).exists());
    }
}
