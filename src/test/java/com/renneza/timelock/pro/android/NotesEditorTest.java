/*
 * Tests ActivityNoteDetail opened the way NotesActivity opens it, on notes created by
 * NotesListTest.addNote and encrypted with its KEY. open builds the list from
 * NotesListTest.notesIntent and asks it to open a note. It then starts the editor from the intent
 * the list produced and waits until the editor's note field is loaded. Loading, saving and
 * deleting finish in the background, so tests wait with Looping.await for the note to load,
 * saveTask to clear or the store to change before checking.
 */
package com.renneza.timelock.pro.android;

import static com.renneza.timelock.pro.android.Looping.idle;
import static com.renneza.timelock.pro.android.Looping.await;
import static com.renneza.timelock.pro.android.NotesListTest.KEY;
import static com.renneza.timelock.pro.android.NotesListTest.addNote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import app.files.CryptoUtil;
import com.renneza.timelock.pro.android.data.Note;
import com.renneza.timelock.pro.android.data.NoteStore;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The note editor as the Notes list opens it: save, clear, delete, back, pinch. */
@RunWith(RobolectricTestRunner.class)
public class NotesEditorTest {
    TimeLockApplication app;
    NoteStore store;

    @Before
    public void setUp() {
        app = (TimeLockApplication) RuntimeEnvironment.getApplication();
        // With the app's lock code cleared, the passcode in the intent is the only key the editor
        // can decrypt with.
        TimeLockApplication.setLockCode(null);
        store = new NoteStore(app);
    }

    /** Opens the note through the list, the way a tap on its row does. */
    ActivityNoteDetail open(long id) throws Exception {
        NotesActivity list = Robolectric.buildActivity(NotesActivity.class, NotesListTest.notesIntent(app)).setup().get();
        list.openNote(id);
        Intent intent = shadowOf(list).getNextStartedActivity();
        final ActivityNoteDetail editor = Robolectric.buildActivity(ActivityNoteDetail.class, intent).setup().get();
        // The editor is returned only once its note has loaded.
        await(() -> editor.note != null);
        return editor;
    }

    /**
     * Current text of the TextView or EditText with that id, as a String.
     */
    static String text(ActivityNoteDetail editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    @Test
    public void saveStoresContentAndTitleEncryptedAndTheyReadBack() throws Exception {
        long id = addNote(store, System.currentTimeMillis(), null);
        final ActivityNoteDetail editor = open(id);
        // A note stored without text shows the no-title string.
        assertEquals(app.getString(R.string.note_item_notitle), text(editor, R.id.title));

        String content = "Dear diary, today the vault held.";
        ((EditText) editor.findViewById(R.id.content)).setText(content);
        editor.findViewById(R.id.save).performClick();
        // saveTask goes back to null when the save has finished.
        await(() -> editor.saveTask == null);

        Note stored = store.getNote(id);
        // The stored content is not the plain text but decrypts with KEY to it; the stored name is
        // its first 20 characters, "Dear diary, today th", which also becomes the shown title.
        assertNotEquals(content, stored.getContent());
        assertEquals(content, CryptoUtil.decryptString(stored.getContent(), KEY));
        assertEquals("Dear diary, today th", CryptoUtil.decryptString(stored.getName(), KEY));
        assertEquals("Dear diary, today th", text(editor, R.id.title));

        // a fresh editor decrypts what was stored
        ActivityNoteDetail again = open(id);
        assertEquals(content, text(again, R.id.content));
        assertEquals("Dear diary, today th", text(again, R.id.title));
    }

    @Test
    public void savingAnEmptiedNoteClearsTheStoredText() throws Exception {
        long id = addNote(store, System.currentTimeMillis(), "Text that will be removed");
        final ActivityNoteDetail editor = open(id);
        assertEquals("Text that will be removed", text(editor, R.id.content));

        ((EditText) editor.findViewById(R.id.content)).setText("");
        editor.findViewById(R.id.save).performClick();
        await(() -> editor.saveTask == null);

        Note stored = store.getNote(id);
        // Saving empty text stores null for both content and name, and the title falls back to the
        // no-title string.
        assertNull(stored.getContent());
        assertNull(stored.getName());
        assertEquals(app.getString(R.string.note_item_notitle), text(editor, R.id.title));
    }

    @Test
    public void deleteRemovesTheNoteAndClosesTheEditor() throws Exception {
        long id = addNote(store, System.currentTimeMillis(), "Soon gone");
        ActivityNoteDetail editor = open(id);

        // The delete runs in the background; once the store no longer returns the note, the editor
        // must be finishing and the store must list no notes.
        editor.findViewById(R.id.delete).performClick();
        await(() -> store.getNote(id) == null);
        assertTrue(editor.isFinishing());
        assertTrue(store.listNotes(0, 10).isEmpty());
    }

    @Test
    public void backWithUnsavedEditsAsksDiscardOrCancel() throws Exception {
        long id = addNote(store, System.currentTimeMillis(), "Original");
        ActivityNoteDetail editor = open(id);

        // no edits: back just closes
        ActivityNoteDetail untouched = open(id);
        // Back with no edits closes at once, without a dialog.
        untouched.onBackPressed();
        assertTrue(untouched.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((EditText) editor.findViewById(R.id.content)).setText("Original, edited");
        // Back after an edit opens the not-saved dialog and leaves the editor open.
        editor.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.note_item_notsave), shadowOf(dialog).getMessage().toString());
        assertFalse(editor.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Cancel
        idle();
        // Cancel only dismisses the dialog; the editor stays.
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.btn_discard), again.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The negative button is Discard: the editor closes and the stored content is still
        // "Original".
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
        assertEquals("Original", CryptoUtil.decryptString(store.getNote(id).getContent(), KEY));
    }

    @Test
    public void backWhileTheNoteIsStillLoadingCloses() throws Exception {
        // A do-nothing executor means no AsyncTask runs, so the note never loads, yet back must
        // still close the editor.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the load has not finished yet
        ActivityNoteDetail editor = Robolectric.buildActivity(ActivityNoteDetail.class,
                ActivityNoteDetail.createIntent(app, addNote(store, System.currentTimeMillis(), "Slow"))).setup().get();
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void pinchScalesTheTextAndTheSizeIsKept() throws Exception {
        long id = addNote(store, System.currentTimeMillis(), "Big letters");
        ActivityNoteDetail editor = open(id);
        EditText content = (EditText) editor.findViewById(R.id.content);
        float before = content.getTextSize();

        long t = SystemClock.uptimeMillis();
        // The first finger stays at 100 while the second is at 500, 700 and 1000, giving spans of
        // 400, 600 and 900. The expected factor of 1.5 is 900 over 600, checked within 0.5 px.
        touch(content, t, MotionEvent.ACTION_DOWN, 100);
        touch(content, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500);
        touch(content, t + 20, MotionEvent.ACTION_MOVE, 700);
        touch(content, t + 30, MotionEvent.ACTION_MOVE, 1000);
        touch(content, t + 40, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1000);

        assertEquals(before * 1.5f, content.getTextSize(), 0.5f);
        // The new size is kept in the "settings" preferences under "note_text_size"; -1 would mean
        // nothing was stored.
        float saved = app.getSharedPreferences("settings", 0).getFloat("note_text_size", -1);
        assertEquals(before * 1.5f, saved, 0.5f);
        // the next editor starts with the kept size
        assertEquals(saved, ((EditText) open(id).findViewById(R.id.content)).getTextSize(), 0.5f);
    }

    /** One event of a two-finger gesture: the first finger stays at x=100, the second is at x2. */
    static void touch(EditText view, long time, int action, float x2) {
        // ACTION_DOWN carries only the first finger, and every other action carries both. The down
        // and up of the second finger put pointer index 1 into the action bits.
        boolean one = action == MotionEvent.ACTION_DOWN;
        int count = one ? 1 : 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? 100 : x2;
            coords[i].y = 100;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Meta and button state are 0, precision is 1 by 1, device and edge flags are 0, the
        // source is the touchscreen and flags are 0. The event is recycled back to MotionEvent's
        // pool after dispatch.
        MotionEvent event = MotionEvent.obtain(time, time, action, count, props, coords, 0, 0, 1, 1, 0, 0,
                android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
