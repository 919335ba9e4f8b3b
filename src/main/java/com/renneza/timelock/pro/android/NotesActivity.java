/*
 * Shows the notes in a ListView bound through NotesListAdapter. An item click goes to
 * NotesItemClickListener and the add button to AddNoteClickListener; both are built with this
 * activity. A LoadNotesTask starts through executeCompat on every resume, and onPause cancels
 * loadTask when it is set. The NoteStore and the notes list are created lazily and kept
 * package-private for the helper classes that receive this activity.
 */
package com.renneza.timelock.pro.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;

import app.files.DataSource;
import app.files.ListBinder;
import com.renneza.timelock.pro.android.data.NoteStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NotesActivity extends LockTimeoutActivity {

    /**
     * Only one row layout is passed to NotesListAdapter.
     */
    static final int[] itemLayouts = new int[]{R.layout.activity_notes_item};

    ArrayList notes;

    AsyncTask loadTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        setupList();
        setupAddButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the task with interruption allowed, then clears the reference so a later pause
        // skips this step.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the list is loaded
        // again each time the screen returns to the foreground.
        executeCompat(new LoadNotesTask(this));
    }

    NoteStore noteStore;

    final AdapterView.OnItemClickListener itemClickListener = new NotesItemClickListener(this);
    final ListBinder adapter = new NotesListAdapter(this, itemLayouts);
    /**
     * Two-digit month, day and year in the device time zone; for example, a note date of 0 ms
     * gives 01/01/70 in UTC.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy");

    private void closeScreen() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * Built on first use and then reused; getTracker also goes through here, so both share one
     * store.
     */
    final NoteStore getNoteStore() {
        if (noteStore == null) {
            noteStore = new NoteStore(this);
        }
        return noteStore;
    }

    String formatDate(long noteDate) {
        Date myDate = new Date(noteDate);
        return dateFormat.format(myDate);
    }

    /**
     * Never returns null; the list starts empty until something adds to it.
     */
    ArrayList getNotes() {
        if (notes == null) {
            notes = new ArrayList();
        }
        return notes;
    }

    private void setupAddButton() {
        findViewById(R.id.add).setOnClickListener(new AddNoteClickListener(this));
    }

    private void setupList() {
        ((ListView) findViewById(R.id.list)).setOnItemClickListener(itemClickListener);
        adapter.attachToView(this, R.id.list);
    }

    /**
     * The note id goes to ActivityNoteDetail.createIntent, and the slide animations run opposite
     * to the ones closeScreen uses.
     */
    void openNote(long id) {
        Intent intent = ActivityNoteDetail.createIntent(this, id);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    @Override
    protected boolean isTrackingEnabled() {
        return true;
    }

    /**
     * Tracking uses the same lazily built NoteStore that the rest of the screen uses.
     */
    @Override
    protected DataSource getTracker() {
        return getNoteStore();
    }
}
