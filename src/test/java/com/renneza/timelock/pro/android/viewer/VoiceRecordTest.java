/*
 * Follows a recording from the Voice folder through ActivityVoiceRecord and back. The folder
 * starts the recorder for a result, and the recorder writes a plain .voice file and returns its
 * path under "voicepath". On that result the folder encrypts the file with KEY, adds a
 * VoiceMemoStore row and deletes the plain file. The other tests cover the recorder's own pause
 * and resume, the back key, a failed start with its retry and cancel dialog, and an import whose
 * row insert fails.
 */
package com.renneza.timelock.pro.android.viewer;

import static com.renneza.timelock.pro.android.Looping.idle;
import static com.renneza.timelock.pro.android.Looping.await;
import static com.renneza.timelock.pro.android.viewer.VoiceMemoTest.KEY;
import static com.renneza.timelock.pro.android.viewer.VoiceMemoTest.SOUND;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.files.CryptoUtil;
import com.renneza.timelock.pro.android.ActivityVoiceRecord;
import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.VoicesActivity;
import com.renneza.timelock.pro.android.data.VoiceMemo;
import com.renneza.timelock.pro.android.data.VoiceMemoStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

/** Recording a memo from the Voice folder, and its import into the vault. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordTest {
    TimeLockApplication app;

    @Before
    public void setUp() {
        app = (TimeLockApplication) RuntimeEnvironment.getApplication();
        // The lock code is set through a static method, so it is cleared before each test.
        TimeLockApplication.setLockCode(null);
    }

    /** The voice memo folder, opened as the vault opens it. */
    ActivityController<VoicesActivity> openVoices() {
        Intent open = new Intent(app, VoicesActivity.class).putExtra("folder", 2147483645)
                .putExtra("intent_cache_passcode", KEY);
        return Robolectric.buildActivity(VoicesActivity.class, open).setup();
    }

    /**
     * Built from ActivityVoiceRecord but returned as VoiceRecordActivity, whose recorder and
     * voicePath fields the tests read and overwrite.
     */
    VoiceRecordActivity openRecorder(Intent intent) {
        return Robolectric.buildActivity(ActivityVoiceRecord.class, intent).setup().get();
    }

    @Test
    public void recordStopThenImportEncryptsAddsTheRowAndDeletesThePlainFile() throws Exception {
        ActivityController<VoicesActivity> controller = openVoices();
        VoicesActivity voices = controller.get();

        voices.findViewById(R.id.add).performClick();
        ShadowActivity.IntentForResult request = shadowOf(voices).getNextStartedActivityForResult();
        // The add button starts the recorder for a result with request code 100; the same request
        // intent opens the recorder below and is handed back with the result.
        assertEquals(100, request.requestCode);
        assertEquals(ActivityVoiceRecord.class.getName(), request.intent.getComponent().getClassName());
        // The folder is paused while the recorder is in front, as on a device, so the result
        // arrives at a paused screen.
        controller.pause();

        VoiceRecordActivity recorder = openRecorder(request.intent);
        EditText name = (EditText) recorder.findViewById(R.id.name);
        // The name is the time the screen opened; a second may have ticked since.
        SimpleDateFormat time = new SimpleDateFormat("hh:mm:ss a ");
        long now = System.currentTimeMillis();
        String shown = name.getText().toString();
        assertTrue(shown, shown.equals(time.format(new Date(now))) || shown.equals(time.format(new Date(now - 1000))));
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.record).getVisibility());
        recorder.findViewById(R.id.record).performClick();
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.stop).getVisibility());
        File plain = new File(recorder.voicePath);
        // The recorder's output is a plain file ending in .voice, which the import later encrypts
        // and deletes.
        assertTrue(plain.getName().endsWith(".voice"));
        // Robolectric's recorder writes nothing: put the "recorded" sound in its output file
        FileOutputStream out = new FileOutputStream(plain);
        out.write(SOUND);
        out.close();
        // The name typed before stop is the one the stored memo ends up with.
        name.setText("Meeting");
        recorder.findViewById(R.id.stop).performClick();

        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        Intent result = shadowOf(recorder).getResultIntent();
        assertEquals(plain.getAbsolutePath(), result.getStringExtra("voicepath"));

        // The result is delivered while the folder is still paused and resume follows, the same
        // order Android uses for onActivityResult and onResume.
        shadowOf(voices).receiveResult(request.intent, Activity.RESULT_OK, result);
        controller.resume();
        final ListView list = (ListView) voices.findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() == 1);

        VoiceMemo memo = (VoiceMemo) new VoiceMemoStore(app).listVoiceMemos(0, 10).get(0);
        assertEquals("Meeting", memo.getName());
        // The stored file decrypts with KEY back to SOUND, and the plain recording is gone once
        // the import ends and its progress dialog has closed.
        assertArrayEquals(SOUND, VoiceMemoTest.read(CryptoUtil.decryptStream(new FileInputStream(memo.getPath()), KEY)));
        assertFalse(plain.exists());
        assertFalse(voices.getProgressDialog().isShowing());
    }

    @Test
    public void pausingReleasesTheMicrophoneAndResumingPreparesANewRecorder() {
        ActivityController<ActivityVoiceRecord> screen = Robolectric.buildActivity(ActivityVoiceRecord.class,
                ActivityVoiceRecord.createIntent(app, true)).setup();
        VoiceRecordActivity recorder = screen.get();
        MediaRecorder first = recorder.recorder;
        screen.pause();
        // Pausing releases the recorder and frees the microphone; because a released MediaRecorder
        // cannot be used again, resuming has to build and prepare a new one.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).getState());
        screen.resume();
        assertNotSame(first, recorder.recorder);
        assertEquals(ShadowMediaRecorder.STATE_PREPARED, shadowOf(recorder.recorder).getState());
    }

    @Test
    public void backCancelsTheRecording() {
        VoiceRecordActivity recorder = openRecorder(ActivityVoiceRecord.createIntent(app, true));
        // Back ends the screen with RESULT_CANCELED instead of returning a recording.
        recorder.onBackPressed();
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
    }

    @Test
    public void aFailedStartOffersRetryAndCancel() {
        VoiceRecordActivity recorder = openRecorder(ActivityVoiceRecord.createIntent(app, true));
        recorder.recorder = null; // the recorder is gone, so start throws
        recorder.findViewById(R.id.record).performClick();
        // The failure shows a dialog with "Retry now" as the positive button and a cancel choice
        // as the negative one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Retry now", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the idle, the retry has built a new recorder and the record button shows again.
        idle();
        assertNotNull(recorder.recorder);
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.record).getVisibility());

        // This time the second failure is cancelled: the negative button, "Cancel record", ends
        // the screen with RESULT_CANCELED.
        recorder.recorder = null;
        recorder.findViewById(R.id.record).performClick();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cancel record", again.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
    }

    @Test
    public void aFailedImportKeepsTheRecording() throws Exception {
        ActivityController<VoicesActivity> controller = openVoices();
        VoicesActivity voices = controller.get();
        ((VoiceListActivity) voices).dataStore = new VoiceMemoStore(voices) {
            @Override
            public long insertVoiceMemo(VoiceMemo item) {
                return -1; // the row could not be written
            }
        };
        // The plain recording is written straight into the cache folder, and only its path is
        // returned as the result.
        File plain = new File(app.getCacheDir(), "memo.voice");
        FileOutputStream out = new FileOutputStream(plain);
        out.write(SOUND);
        out.close();

        voices.findViewById(R.id.add).performClick();
        Intent request = shadowOf(voices).getNextStartedActivityForResult().intent;
        controller.pause();
        shadowOf(voices).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("voicepath", plain.getPath()));
        controller.resume();
        // The progress dialog closing marks the end of the import attempt, and idle then lets any
        // follow-up work run before the file check.
        await(() -> !voices.getProgressDialog().isShowing());
        idle();
        // A failed insert leaves the plain recording in place, so the sound is not lost when the
        // row cannot be written.
        assertTrue(plain.exists());
    }
}
