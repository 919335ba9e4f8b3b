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

    ArrayList fileEntries;
    ArrayList keyEntries;
    ArrayList backupEntries;

    ContentDao fileDatabase;
    VoiceMemoStore settingsDatabase;
    NoteStore historyDatabase;

    private final Context context;
    PrintStream logStream = null;

    public CryptAction(Context ctx) {
        this.context = ctx;
    }

    // --- Item processing ------------------------------------------------------------

    @Override
    protected void processItem(int index) {
        // Update total progress counts
        getProgress().listTotal = getFileEntries().size() + getBackupEntries().size() +
                getKeyEntries().size();
        if (index < getFileEntries().size()) {
            // Process file entry
            ContentRecord fi = (ContentRecord) getFileEntries().get(index);
            restoreFile(fi);
        } else {
            index -= getFileEntries().size();
            if (index < getBackupEntries().size()) {
                // Process backup entry
                VoiceMemo bi = (VoiceMemo) getBackupEntries().get(index);
                restoreBackup(bi);
            } else {
                index -= getBackupEntries().size();
                if (index < getKeyEntries().size()) {
                    Note ki = (Note) getKeyEntries().get(index);
                    restoreEntry(ki);
                }
            }
        }
    }

    // --- Re-encryption helpers ------------------------------------------------------

    private void restoreFile(ContentRecord fi) {
        File f = new File(fi.getThumbnail());
        if (f.exists()) {
            // Re-encrypt the main file through a temporary path
            String cu;
            String np;
            cu = ThumbnailGenerator.buildTimestampPaths(context, false)[0];
            np = fi.getFilePath();
            encryptFile(cu, np, true);
            // A plain copy exists: encrypt it straight into the second target
            cu = fi.getThumbnail();
            np = fi.getEncThumb();
            decryptFile(cu, np, false);
        } else {
            // Re-encrypt both files through temporary paths
            String[] paths = ThumbnailGenerator.buildTimestampPaths(context, false);
            String cu = paths[0];
            String np = fi.getFilePath();
            encryptFile(cu, np, true);
            cu = paths[1];
            np = fi.getEncThumb();
            encryptFile(cu, np, false);
        }
    }

    private void restoreBackup(VoiceMemo bi) {
        // Re-encrypt a single voice memo file with the new passcode
        String[] parts = ThumbnailGenerator.buildTimestampPaths(context, false);
        File cuFile = new File(parts[0]);
        FileTools.copyDecryptWithProgress(bi.getPath(), cuFile, oldPasscode, this, getLogStream());
        // Nothing decrypted: the memo is counted as failed and kept as it is.
        if (!cuFile.exists()) {
            errorCount++;
            return;
        }
        FileTools.copyEncryptWithProgress(cuFile, new File(bi.getPath()), newPasscode, this, getLogStream());
        try {
            cuFile.delete();
        } catch (Exception ex) { /* ignore */ }
    }

    private void restoreEntry(Note ki) {
        // Re-encrypt note content and name entries; a note that fails counts once
        boolean failed = false;
        try {
            String plain = CryptoUtil.decryptString(ki.getContent(), oldPasscode);
            String ct = CryptoUtil.encryptString(plain, newPasscode);
            ki.setContent(ct);
        } catch (Exception ex) {
            failed = true;
        }
        try {
            String plain = CryptoUtil.decryptString(ki.getName(), oldPasscode);
            String ct = CryptoUtil.encryptString(plain, newPasscode);
            ki.setName(ct);
        } catch (Exception ex) {
            failed = true;
        }
        if (failed) errorCount++;
        // Persist the re-encrypted note back to the history database
        getHistoryDatabase().updateNote(ki);
    }

    private void encryptFile(String cu, String np, boolean isMedia) {
        // Decrypt source to a temporary file using the current passcode
        File tempFile = new File(cu);
        if (isMedia) {
            FileTools.copyDecryptWithProgress(np, tempFile, oldPasscode, this, getLogStream());
        } else {
            FileTools.copyDecryptWithProgress(np, tempFile, oldPasscode, null, null);
        }
        // Nothing decrypted (the file is missing, or its decryption failed): the target is kept,
        // and a content file counts as failed. A missing thumbnail (documents have none) is not a
        // failure.
        if (!tempFile.exists()) {
            if (isMedia) errorCount++;
            return;
        }
        // Write the temporary file back to the source path with the new passcode
        decryptFile(cu, np, isMedia);
        // Delete the temporary file after use
        try {
            File delFile = new File(cu);
            if (!delFile.delete() && !delFile.delete() && !delFile.delete() && !delFile.delete()) {
                delFile.delete();
            }
        } catch (Exception ex) { /* ignore */ }
    }

    private void decryptFile(String cu, String np, boolean isMedia) {
        // Replace the target with the plain file encrypted under the new passcode
        try {
            File oldFile = new File(np);
            if (!oldFile.delete() && !oldFile.delete() && !oldFile.delete() && !oldFile.delete()) {
                oldFile.delete();
            }
        } catch (Exception ex) { /* ignore */ }
        File fe1 = new File(cu);
        File fe2 = new File(np);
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

    private VoiceMemoStore getSettingsDatabase() {
        if (settingsDatabase == null) settingsDatabase = new VoiceMemoStore(context);
        return settingsDatabase;
    }

    private NoteStore getHistoryDatabase() {
        if (historyDatabase == null) historyDatabase = new NoteStore(context);
        return historyDatabase;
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

    ArrayList getBackupEntries() {
        if (backupEntries == null) {
            backupEntries = getSettingsDatabase().listVoiceMemos(0, Integer.MAX_VALUE);
        }
        return backupEntries;
    }

    ArrayList getKeyEntries() {
        if (keyEntries == null) {
            keyEntries = getHistoryDatabase().listNotes(0, Integer.MAX_VALUE);
        }
        return keyEntries;
    }

    // --- Logging --------------------------------------------------------------------

    protected PrintStream getLogStream() {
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
