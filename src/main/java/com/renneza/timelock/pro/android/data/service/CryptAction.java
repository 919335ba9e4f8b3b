/*
 * Re-encrypts every stored content file, voice memo and note from the old passcode to the new one,
 * one item per execute step. The three lists are loaded lazily and treated as one sequence, files
 * first, then memos, then notes, so one index from the base class selects the item. Files are
 * decrypted to a temporary path and encrypted back to the original path; notes are re-encrypted as
 * strings and saved to the note store. Items that cannot be decrypted raise errorCount instead of
 * stopping the run, and file progress callbacks fill itemTotal and itemCurrent.
 */
package com.renneza.timelock.pro.android.data.service;

import android.content.Context;

import app.files.CryptoUtil;
import app.files.FileTools;

import com.renneza.timelock.pro.android.data.ContentDao;
import com.renneza.timelock.pro.android.data.ContentRecord;
import com.renneza.timelock.pro.android.data.Note;
import com.renneza.timelock.pro.android.data.NoteStore;
import com.renneza.timelock.pro.android.data.ThumbnailGenerator;
import com.renneza.timelock.pro.android.data.VoiceMemo;
import com.renneza.timelock.pro.android.data.VoiceMemoStore;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Re-encrypt all stored data with a new passcode.
 * Handles stored content files, voice memos and notes.
 */
public class CryptAction extends PasscodeAction implements ProgressListener {

    /**
     * Each list is loaded once on first use and kept for the life of the instance, so items added
     * afterwards are not part of this run.
     */
    ArrayList fileEntries;
    ArrayList noteEntries;
    ArrayList memoEntries;

    ContentDao fileDatabase;
    VoiceMemoStore memoStore;
    NoteStore noteStore;

    private final Context context;
    PrintStream logStream = null;

    public CryptAction(Context ctx) {
        this.context = ctx;
    }

    // --- Item processing ------------------------------------------------------------

    @Override
    protected void processItem(int index) {
        // Update total progress counts
        getProgress().listTotal = getFileEntries().size() + getMemoEntries().size() +
                getNoteEntries().size();
        // Worked example: with 3 files, 2 memos and 4 notes the total is 9. Index 4 is not a file,
        // becomes 1 and selects the second memo; index 6 becomes 3, then 1, and selects the second
        // note. An index of 9 or more matches nothing.
        if (index < getFileEntries().size()) {
            // Process file entry
            ContentRecord record = (ContentRecord) getFileEntries().get(index);
            reencryptContent(record);
        } else {
            index -= getFileEntries().size();
            if (index < getMemoEntries().size()) {
                // Process voice memo
                VoiceMemo memo = (VoiceMemo) getMemoEntries().get(index);
                reencryptMemo(memo);
            } else {
                index -= getMemoEntries().size();
                if (index < getNoteEntries().size()) {
                    Note note = (Note) getNoteEntries().get(index);
                    reencryptNote(note);
                }
            }
        }
    }

    // --- Re-encryption helpers ------------------------------------------------------

    private void reencryptContent(ContentRecord record) {
        // Branches on whether a plain file exists at getThumbnail. If so, only the main file needs
        // a decrypt pass, and the thumbnail is encrypted straight from that plain copy into
        // getEncThumb; otherwise both are first decrypted to fresh temporary paths.
        File f = new File(record.getThumbnail());
        if (f.exists()) {
            // Re-encrypt the main file through a temporary path
            String plainPath;
            String targetPath;
            plainPath = ThumbnailGenerator.buildTimestampPaths(context, false)[0];
            targetPath = record.getFilePath();
            reencryptFile(plainPath, targetPath, true);
            // A plain copy exists: encrypt it straight into the second target
            plainPath = record.getThumbnail();
            targetPath = record.getEncThumb();
            // Passing false uses no progress listener or log, so the thumbnail adds nothing to
            // item progress or errors.
            encryptReplacing(plainPath, targetPath, false);
        } else {
            // Re-encrypt both files through temporary paths
            String[] paths = ThumbnailGenerator.buildTimestampPaths(context, false);
            String plainPath = paths[0];
            String targetPath = record.getFilePath();
            reencryptFile(plainPath, targetPath, true);
            plainPath = paths[1];
            targetPath = record.getEncThumb();
            reencryptFile(plainPath, targetPath, false);
        }
    }

    private void reencryptMemo(VoiceMemo memo) {
        // Re-encrypt a single voice memo file with the new passcode
        String[] parts = ThumbnailGenerator.buildTimestampPaths(context, false);
        File tempFile = new File(parts[0]);
        FileTools.copyDecryptWithProgress(memo.getPath(), tempFile, oldPasscode, this, getLogStream());
        // Nothing decrypted: the memo is counted as failed and kept as it is.
        if (!tempFile.exists()) {
            errorCount++;
            return;
        }
        // The memo is overwritten at its original path; unlike content files, the target is not
        // deleted first.
        FileTools.copyEncryptWithProgress(tempFile, new File(memo.getPath()), newPasscode, this, getLogStream());
        try {
            tempFile.delete();
        } catch (Exception ex) { /* ignore */ }
    }

    private void reencryptNote(Note note) {
        // Re-encrypt note content and name entries; a note that fails counts once
        boolean failed = false;
        try {
            String plain = CryptoUtil.decryptString(note.getContent(), oldPasscode);
            String ct = CryptoUtil.encryptString(plain, newPasscode);
            note.setContent(ct);
        } catch (Exception ex) {
            failed = true;
        }
        try {
            String plain = CryptoUtil.decryptString(note.getName(), oldPasscode);
            String ct = CryptoUtil.encryptString(plain, newPasscode);
            note.setName(ct);
        } catch (Exception ex) {
            failed = true;
        }
        if (failed) errorCount++;
        // Persist the re-encrypted note back to the note store
        getNoteStore().updateNote(note);
    }

    /**
     * isMedia turns on progress reporting and logging for both passes and decides whether a failed
     * decrypt counts as an error.
     */
    private void reencryptFile(String plainPath, String targetPath, boolean isMedia) {
        // Decrypt source to a temporary file using the current passcode
        File tempFile = new File(plainPath);
        if (isMedia) {
            FileTools.copyDecryptWithProgress(targetPath, tempFile, oldPasscode, this, getLogStream());
        } else {
            FileTools.copyDecryptWithProgress(targetPath, tempFile, oldPasscode, null, null);
        }
        // Nothing decrypted (the file is missing, or its decryption failed): the target is kept,
        // and a content file counts as failed. A missing thumbnail (documents have none) is not a
        // failure.
        if (!tempFile.exists()) {
            if (isMedia) errorCount++;
            return;
        }
        // Write the temporary file back to the source path with the new passcode
        encryptReplacing(plainPath, targetPath, isMedia);
        // Delete the temporary file after use
        try {
            // Deletion is tried up to five times and stops at the first success; exceptions are
            // swallowed, so cleanup never fails the item.
            File delFile = new File(plainPath);
            if (!delFile.delete() && !delFile.delete() && !delFile.delete() && !delFile.delete()) {
                delFile.delete();
            }
        } catch (Exception ex) { /* ignore */ }
    }

    /**
     * Deletes the target first, trying up to five times, so the encrypted copy is written to a
     * fresh file; if deletion fails, the copy is written to the existing path anyway.
     */
    private void encryptReplacing(String plainPath, String targetPath, boolean isMedia) {
        // Replace the target with the plain file encrypted under the new passcode
        try {
            File oldFile = new File(targetPath);
            if (!oldFile.delete() && !oldFile.delete() && !oldFile.delete() && !oldFile.delete()) {
                oldFile.delete();
            }
        } catch (Exception ex) { /* ignore */ }
        File fe1 = new File(plainPath);
        File fe2 = new File(targetPath);
        if (isMedia) {
            FileTools.copyEncryptWithProgress(fe1, fe2, newPasscode, this, getLogStream());
        } else {
            FileTools.copyEncryptWithProgress(fe1, fe2, newPasscode, null, null);
        }
    }

    // --- Database accessors ----------------------------------------------------------

    private ContentDao getFileDatabase() {
        if (fileDatabase == null) fileDatabase = new ContentDao(context);
        return fileDatabase;
    }

    private VoiceMemoStore getMemoStore() {
        if (memoStore == null) memoStore = new VoiceMemoStore(context);
        return memoStore;
    }

    private NoteStore getNoteStore() {
        if (noteStore == null) noteStore = new NoteStore(context);
        return noteStore;
    }

    // --- Lazy-loaded entry lists ----------------------------------------------------

    ArrayList getFileEntries() {
        if (fileEntries == null) {
            fileEntries = getFileDatabase().queryPage(0, Integer.MAX_VALUE);
        }
        return fileEntries;
    }

    @Override
    public void updateItemProgress(int cl, int ci) {
        // Forward progress-listener callbacks into the shared progress state
        getProgress().itemTotal = cl;
        getProgress().itemCurrent = ci;
    }

    ArrayList getMemoEntries() {
        if (memoEntries == null) {
            memoEntries = getMemoStore().listVoiceMemos(0, Integer.MAX_VALUE);
        }
        return memoEntries;
    }

    ArrayList getNoteEntries() {
        if (noteEntries == null) {
            noteEntries = getNoteStore().listNotes(0, Integer.MAX_VALUE);
        }
        return noteEntries;
    }

    // --- Logging --------------------------------------------------------------------

    protected PrintStream getLogStream() {
        // The stream is opened once: at the stored logPath when one was restored, otherwise at a
        // new temporary file whose path is saved in logPath so it is serialized with the action.
        // If opening fails, null is returned and the file helpers receive a null log.
        if (logStream == null) {
            File file = null;
            if (logPath != null && logPath.length() > 0) {
                file = new File(logPath);
            } else {
                file = FileTools.createTempFile(context);
                logPath = file.getAbsolutePath();
            }
            try {
                logStream = new PrintStream(file);
            } catch (Exception ex) { /* ignore */ }
        }
        return logStream;
    }
}
