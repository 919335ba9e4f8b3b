/*
 * Tests NotesActivity, the list screen of the vault's Notes folder, on notes written straight into
 * NoteStore. addNote encrypts each note with KEY, derived from lock code 1, 2, 3. Because setUp
 * clears the app's lock code, the screen gets that key only through the intent built by
 * notesIntent. The list loads in the background, so tests await the adapter count before reading
 * rows with rowText. NotesEditorTest reuses KEY, notesIntent and addNote.
 */
package com.renneza.timelock.pro.android;

import static com.renneza.timelock.pro.android.Looping.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import app.files.CryptoUtil;
import com.renneza.timelock.pro.android.data.Note;
import com.renneza.timelock.pro.android.data.NoteStore;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Notes folder of the vault root: the list, and the add button. */
@RunWith(RobolectricTestRunner.class)
public class NotesListTest {
    /**
     * The key string for code 1, 2, 3: the same value encrypts the test notes and travels as the
     * intent's passcode.
     */
    static final String KEY = TimeLockApplication.formatLockCode(1, 2, 3);
    TimeLockApplication app;

    @Before
    public void setUp() {
        app = (TimeLockApplication) RuntimeEnvironment.getApplication();
        // the key reaches the screen only through the intent, as after a process restart
        TimeLockApplication.setLockCode(null);
    }

    /** The intent the folder screen builds for the Notes tile, plus the passcode its startActivity adds. */
    static Intent notesIntent(TimeLockApplication app) {
        // 2147483646 is the same value as NOTES in CoreFolderTableTest, and KEY goes into the
        // passcode extra.
        return new Intent(app, NotesActivity.class).putExtra("folder", 2147483646)
                .putExtra("intent_cache_passcode", KEY);
    }

    /**
     * Null text leaves content and name unset, which is the no-title case. Otherwise the name is
     * the first 20 characters, e.g. "Shopping list: milk, bread and eggs" gives "Shopping list:
     * milk,". Returns the id the store assigns.
     */
    static long addNote(NoteStore store, long date, String text) throws Exception {
        Note note = new Note();
        note.setDate(date);
        if (text != null) {
            note.setContent(CryptoUtil.encryptString(text, KEY));
            note.setName(CryptoUtil.encryptString(text.length() > 20 ? text.substring(0, 20) : text, KEY));
        }
        return store.insertNote(note);
    }



    static String rowText(ListView list, int row, int id) {
        // Asks the adapter for a new row view, with no old view to reuse, and reads one of its
        // TextViews; this works without the ListView laying out its children.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsNotesNewestFirstWithDecryptedTitles() throws Exception {
        NoteStore store = new NoteStore(app);
        // All three notes share one date; the last one added is expected at the top, and the one
        // without text in the middle with the no-title string.
        long date = 1700000000000L;
        long oldest = addNote(store, date, "Shopping list: milk, bread and eggs");
        addNote(store, date, null);
        addNote(store, date, "Newest note");

        ActivityController<NotesActivity> controller =
                Robolectric.buildActivity(NotesActivity.class, notesIntent(app)).setup();
        NotesActivity activity = controller.get();
        final ListView list = (ListView) activity.findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() == 3);

        assertEquals("Newest note", rowText(list, 0, R.id.title));
        assertEquals(app.getString(R.string.note_item_notitle), rowText(list, 1, R.id.title));
        assertEquals("Shopping list: milk,", rowText(list, 2, R.id.title));
        // The date column shows MM/dd/yy in the default locale and time zone.
        assertEquals(new SimpleDateFormat("MM/dd/yy").format(new Date(date)), rowText(list, 2, R.id.date));

        // a tap opens that note in the editor
        list.performItemClick(null, 2, 2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityNoteDetail.class.getName(), next.getComponent().getClassName());
        assertEquals(oldest, next.getLongExtra("noteid", -1));

        // the list reloads on resume
        addNote(store, date, "Added elsewhere");
        // Pausing and resuming makes the list load again, so the note added in the meantime shows
        // on top.
        controller.pause().resume();
        await(() -> list.getAdapter().getCount() == 4);
        assertEquals("Added elsewhere", rowText(list, 0, R.id.title));
    }

    @Test
    public void addInsertsAnEmptyNoteAndOpensIt() throws Exception {
        // Taken before the add, this bounds the new note's stored date from below.
        long before = System.currentTimeMillis();
        addNote(new NoteStore(app), before, "Older note");
        NotesActivity activity = Robolectric.buildActivity(NotesActivity.class, notesIntent(app)).setup().get();
        // the list's load and the add button use the same database: the add waits for the load to end
        final ListView list = (ListView) activity.findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() == 1);
        // Add inserts a note with no content and starts the editor with its id and the same
        // passcode; the stored date falls between before and now.
        activity.findViewById(R.id.add).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivityNoteDetail.class.getName(), next.getComponent().getClassName());
        long id = next.getLongExtra("noteid", -1);
        assertEquals(KEY, next.getStringExtra("intent_cache_passcode"));
        Note stored = new NoteStore(app).getNote(id);
        assertNotNull(stored);
        assertEquals(null, stored.getContent());
        assertTrue(stored.getDate() >= before && stored.getDate() <= System.currentTimeMillis());
    }
}
