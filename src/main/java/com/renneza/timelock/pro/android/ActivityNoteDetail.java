/*
 * Shows one note for reading and editing, found by the id in the intent, with load, save and
 * delete each run as a background task. onResume finishes on a missing or negative id, rebuilds
 * the working copy from originalNote when one is held, and otherwise starts a load. note is the
 * copy shown and edited, while originalNote is the reference whose date tells whether there are
 * unsaved edits. A pinch on the content field scales its text, and the final size is kept in the
 * "settings" preferences.
 */
package com.renneza.timelock.pro.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ScaleGestureDetector;
import android.widget.EditText;
import android.widget.TextView;

import app.files.DataSource;
import com.renneza.timelock.pro.android.data.Note;
import com.renneza.timelock.pro.android.data.NoteStore;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityNoteDetail extends BaseActivity implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Reference copy: onResume copies it into note when it is non-null, and refreshDisplay and
     * onBackPressed read its date.
     */
    Note originalNote;
    /**
     * Working copy shown in the views; null until a load, or a resume with originalNote held,
     * supplies one.
     */
    Note note;
    /**
     * Held so onPause can cancel them; starting a new task replaces the reference without
     * cancelling the earlier one.
     */
    AsyncTask saveTask, loadTask, deleteTask;
    NoteStore noteStore;
    /**
     * Pixel size that pinch scaling multiplies; taken from preferences or from the field at
     * creation, and replaced when a pinch ends.
     */
    private float baseTextSize;
    /**
     * Product of the detector's per-event factors since the current gesture began; reset to 1 when
     * each gesture begins.
     */
    private float scaleFactor;
    private ScaleGestureDetector scaleDetector;

    /**
     * Twelve-hour clock with an AM/PM marker, formatted in the default locale.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy, hh:mm a");

    /**
     * The id travels as a long extra under "noteid", the key onResume reads back.
     */
    public static Intent createIntent(Context context, long noteId) {
        Intent i = new Intent(context, ActivityNoteDetail.class);
        i.putExtra("noteid", noteId);
        return i;
    }

    void saveNote(Note note) {
        saveTask = new NoteSaveTask(this);
        executeTask(saveTask, note);
    }

    private void loadNote(long id) {
        loadTask = new NoteLoadTask(this);
        // The id goes to the task as a one-element Long array.
        executeTask(loadTask, new Long[]{id});
    }

    void deleteNote(Note note) {
        deleteTask = new NoteDeleteTask(this);
        executeTask(deleteTask, note);
    }

    final void exitWithSlide() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    private void bindListeners() {
        EditText contentInput = (EditText) findViewById(R.id.content);
        contentInput.addTextChangedListener(new NoteTextWatcher(this));
        findViewById(R.id.save).setOnClickListener(new NoteSaveListener(this));
        findViewById(R.id.delete).setOnClickListener(new NoteDeleteListener(this));
    }

    /**
     * A null or empty title falls back to the no-title string, and null content becomes "".
     */
    final void refreshDisplay() {
        String title = note.getPlainName();
        if (title == null || title.length() <= 0) {
            title = getString(R.string.note_item_notitle);
        }
        String dateText = formatDate(note.getDate());
        String content = note.getPlainContent();
        if (content == null || content.length() <= 0) {
            content = "";
        }
        TextView contentInput = (TextView) findViewById(R.id.content);
        contentInput.setText(content);

        TextView titleInput = (TextView) findViewById(R.id.title);
        titleInput.setText(title);

        TextView dateInput = (TextView) findViewById(R.id.date);
        dateInput.setText(dateText);

        // After the views are filled, note's date is set back to the original's, so onBackPressed
        // finds no later date and sees no unsaved edits; originalNote must already be set here.
        note.setDate(originalNote.getDate());
    }

    /**
     * Built once; the first call also attaches the touch listener to the content field, which is
     * how onCreate wires up pinch handling.
     */
    final ScaleGestureDetector getScaleDetector() {
        if (scaleDetector == null) {
            scaleDetector = new ScaleGestureDetector(this, this);
            findViewById(R.id.content).setOnTouchListener(new NoteTouchListener(this));
        }
        return scaleDetector;
    }

    private float getTextSize() {
        EditText contentInput = (EditText) findViewById(R.id.content);
        return contentInput.getTextSize();
    }

    final NoteStore getNoteStore() {
        if (noteStore == null) {
            noteStore = new NoteStore(this);
        }
        return noteStore;
    }

    /**
     * date is in epoch milliseconds, as java.util.Date takes it.
     */
    String formatDate(long date) {
        return dateFormat.format(new Date(date));
    }

    @Override
    public void onBackPressed() {
        // A working date later than the original's counts as unsaved edits; before the note has
        // loaded there are none. The positive button only closes the dialog.
        if (note != null && note.getDate() > originalNote.getDate()) {
            NoteDetailDialogListener listener = new NoteDetailDialogListener(this);
            AlertDialog dialog = new AlertDialog.Builder(this).setMessage(R.string.note_item_notsave)
                    .setNegativeButton(R.string.btn_discard, listener)
                    .setPositiveButton(R.string.btn_cancel, null).create();
            dialog.show();
        } else {
            exitWithSlide();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_note_edit);
        bindListeners();
        restoreTextSize();
        getScaleDetector();
    }

    @Override
    protected void onPause() {
        // The load is cancelled with interruption allowed, while save and delete are cancelled
        // without interrupting a running task; all three references are cleared.
        super.onPause();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (saveTask != null) {
            saveTask.cancel(false);
            saveTask = null;
        }
        if (deleteTask != null) {
            deleteTask.cancel(false);
            deleteTask = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing or unreadable extra leaves -1, which makes the activity finish.
        long noteId = -1L;
        try {
            noteId = getIntent().getLongExtra("noteid", -1l);
        } catch (Exception e) {
        }

        if (noteId < 0) {
            finish();
        } else if (originalNote != null) {
            note = Note.copyOf(originalNote);
            refreshDisplay();
        } else {
            loadNote(noteId);
        }
    }

    /**
     * Restores the saved note text size, if any.
     */
    protected void restoreTextSize() {
        // Without a stored size the field's current size becomes the base and nothing is applied.
        if (!getPreferences().contains("note_text_size")) {
            baseTextSize = getTextSize();
        } else {
            baseTextSize = getPreferences().getFloat("note_text_size", getTextSize());
            applyTextSize(baseTextSize);
        }
    }

    protected void saveTextSize(float size) {
        baseTextSize = size;
        // commit writes synchronously on the calling thread.
        getPreferences().edit().putFloat("note_text_size", size).commit();
    }

    protected SharedPreferences getPreferences() {
        return getApplication().getSharedPreferences("settings", MODE_PRIVATE);
    }

    protected void applyTextSize(float size) {
        EditText contentInput = (EditText) findViewById(R.id.content);
        // Pixels are used because getTextSize reports pixels, so stored and applied values share
        // one unit.
        contentInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Each event's factor is relative to the previous event, so multiplying gives the total:
        // factors 1.1 then 1.2 give 1.32, and a 40 px base shows at 52.8 px.
        scaleFactor *= detector.getScaleFactor();
        applyTextSize(baseTextSize * scaleFactor);

        Log.d("meobu", "onScale   " + detector.getScaleFactor() + "   " + (baseTextSize * scaleFactor));

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.d("meobu", "onScaleBegin   " + detector.getScaleFactor());
        scaleFactor = 1f;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // The scaled size becomes the new base, so the next pinch starts where this one ended.
        saveTextSize(baseTextSize * scaleFactor);
    }

    @Override
    protected boolean shouldLock() {
        return true;
    }

    @Override
    protected DataSource getDataSource() {
        return getNoteStore();
    }
}
