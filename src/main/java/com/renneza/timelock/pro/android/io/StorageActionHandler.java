/*
 * Handles the write actions of the Wi-Fi file server. handleUnsupported dispatches iStorageAction
 * URIs to folder creation, deletion, passcode checks and uploads, and each of these replies with
 * the plain text 'true' or 'false'. Serving and downloading stay with MediaHandler. An upload is
 * parsed as multipart with mime4j into a temporary file, encrypted and thumbnailed into
 * timestamped paths from ThumbnailGenerator, and then registered in the session's current folder.
 * The passcode check stores its outcome in the session's securedOpen flag.
 */
package com.renneza.timelock.pro.android.io;

import android.util.Log;

import com.renneza.timelock.pro.android.FileEntry;
import com.renneza.timelock.pro.android.FileType;
import com.renneza.timelock.pro.android.LockTimeoutActivity;
import com.renneza.timelock.pro.android.SecureActivity;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.ThumbnailGenerator;
import com.renneza.timelock.pro.android.viewer.WifiIfileActivity;

import app.files.FileTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.james.mime4j.stream.EntityState;
import org.apache.james.mime4j.stream.MimeTokenStream;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;

public class StorageActionHandler extends MediaHandler {
    public StorageActionHandler(LockTimeoutActivity activity) {
        super(activity);
    }

    // Parses the multipart upload (with the request's Content-Type), writes the body to the given file and guesses the type from its mime type; -1 when no body was written.
    private int saveUploadedFile(InputStream is, File file, String contentType) {
        // The type starts as Photo, so a body whose mime type matches none of the checks below is
        // stored as a photo.
        int type = FileType.Photo.ordinal();
        boolean saved = false;
        try {
            MimeTokenStream reader = new MimeTokenStream();
            reader.parseHeadless(is, contentType);
            EntityState stage = reader.getState();
            // Every body part is copied to the same file, and type and saved are reassigned each
            // time, so they reflect the last part processed.
            while (stage != EntityState.T_END_OF_STREAM) {
                switch (stage) {
                    case T_BODY: {
                        Log.d("meobu", "Body detected, header data = " + reader.getBodyDescriptor());
                        String mimeType = reader.getBodyDescriptor().getMimeType();
                        // The checks run in order and the first match sets the type. For example,
                        // 'application/vnd.ms-excel' becomes Excel, and 'text/plain' keeps the
                        // previous value.
                        if (mimeType.contains("image")) type = FileType.Photo.ordinal(); else if (mimeType.contains("video")) type = FileType.Video.ordinal(); else if (mimeType.contains("pdf")) type = FileType.Pdf.ordinal(); else if (mimeType.contains("msword") || mimeType.contains("ms-word") || mimeType.contains("wordprocessingml")) type = FileType.Word.ordinal(); else if (mimeType.contains("ms-excel") || mimeType.contains("spreadsheetml")) type = FileType.Excel.ordinal();
                        saved = FileTools.copyFromStream(reader.getDecodedInputStream(), file, null);
                        break;
                    }
                }
                stage = reader.next();
            }
        } catch (Exception ignored) { ; }
        try {
            Log.d("meobu", "Length: " + new File(file.getAbsolutePath()).length());
        } catch (Exception ignored) { ; }
        // A result of -1 makes uploadFile discard the reserved output paths.
        return saved ? type : -1;
    }

    private void validatePasscode(HttpRequest request, HttpResponse response) throws IOException {
        String res = "false";
        // A request without a body answers 'false' and leaves securedOpen unchanged.
        if (request instanceof HttpEntityEnclosingRequest) {
            HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
            String guess = IoUtils.readStream(entity.getContent());
            if (SecureActivity.matchesPasscode(owner.getApplicationContext(), guess)) res = "true";
            // securedOpen is overwritten on every attempt, so a wrong guess also clears an earlier
            // success.
            getSession().securedOpen = "true".equals(res);
        }
        response.setEntity(new StringEntity(res));
    }

    private void createFolder(HttpRequest request, HttpResponse response) throws IOException {
        String res = "false";
        TimeLockApplication app = (TimeLockApplication) owner.getApplication();
        WifiIfileActivity activity = (WifiIfileActivity) owner;
        if (request instanceof HttpEntityEnclosingRequest) {
            HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
            String name = IoUtils.readStream(entity.getContent());
            // The folder is created under the session's current folder. The reply is 'true'
            // whenever a body was present, because createFolder reports no outcome here.
            app.createFolder(name, getSession().folderId, activity.getFolderStore());
            res = "true";
        }
        response.setEntity(new StringEntity(res));
    }

    private void deleteFile(HttpRequest request, HttpResponse response) throws IOException {
        if (request instanceof HttpEntityEnclosingRequest) {
            HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
            // The body holds an item URI, matched by fragment in the same order as handleDefault.
            // Media needs a resolvable entry to answer 'true'. Note and memo ids go straight to
            // their stores, even when they are -1, and always answer 'true'.
            String line = IoUtils.readStream(entity.getContent());
            TimeLockApplication app = (TimeLockApplication) owner.getApplication();
            WifiIfileActivity activity = (WifiIfileActivity) owner;
            StringEntity res = new StringEntity("true");
            if (line.contains("/media/")) {
                int fileId = parseId(line, "/media/");
                if (fileId >= 0) {
                    FileEntry entry = findItem(fileId);
                    if (entry != null) {
                        app.deleteEntry(entry, activity.getFileStore(), getSession().folderId);
                        response.setEntity(res);
                        return;
                    }
                }
            } else if (line.contains("/note/")) {
                int noteId = parseId(line, "/note/");
                activity.getNoteStore().deleteNote(noteId);
                response.setEntity(res);
                return;
            } else if (line.contains("/memo/")) {
                int memoId = parseId(line, "/memo/");
                activity.getVoiceStore().deleteVoiceMemo(memoId);
                response.setEntity(res);
                return;
            }
        }
        response.setEntity(new StringEntity("false"));
    }

    private void uploadFile(HttpRequest request, HttpResponse response) throws IOException {
        if (request instanceof HttpEntityEnclosingRequest) {
            HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
            int fileType = FileType.Photo.ordinal();
            TimeLockApplication app = (TimeLockApplication) owner.getApplication();
            WifiIfileActivity activity = (WifiIfileActivity) owner;
            boolean finished = false;
            InputStream is = null;
            // The output paths are reserved before parsing so that paths[0] and paths[1] can be
            // deleted if the upload fails.
            String[] paths = ThumbnailGenerator.buildTimestampPaths(owner, app.isStoreExternalEnabled());
            try {
                is = entity.getContent();
                File src = File.createTempFile("mbu", null);
                // The Content-Type header supplies the multipart boundary. If the header is
                // missing, the exception is caught below and finished stays false.
                fileType = saveUploadedFile(is, src, request.getFirstHeader("Content-Type").getValue());
                // Encryption and thumbnailing run even when fileType is -1. finished then stays
                // false, and the outputs are deleted below.
                ThumbnailGenerator.encryptFileLogged(src, fileType, paths, activity.getPasscode(), null, null);
                try {
                    ThumbnailGenerator.generateThumbnailLogged(src, fileType, paths, null, null);
                } catch (Exception ignored) { ; }
                try {
                    // The plaintext temporary file is removed after encryption and thumbnailing.
                    src.delete();
                } catch (Exception ignored) { ; }
                // finished is true only when a body was saved and no step above threw.
                finished = fileType >= 0;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // If getContent threw, is is still null, and the exception from closing it is
                    // swallowed.
                    is.close();
                } catch (Exception ignored) { ; }
            }
            if (finished) {
                // The encrypted file and thumbnail paths are registered under the current folder,
                // with the upload time as their timestamp.
                app.addContent(null, paths, fileType, activity.getFileStore(), activity.getFolderStore(), System.currentTimeMillis(), getSession().folderId);
                response.setEntity(new StringEntity("true"));
                return;
            } else {
                try {
                    new File(paths[0]).delete();
                } catch (Exception ignored) { ; }
                try {
                    new File(paths[1]).delete();
                } catch (Exception ignored) { ; }
            }
        }
        response.setEntity(new StringEntity("false"));
    }

    @Override
    public void handleUnsupported(HttpRequest request, HttpResponse response, HttpContext ctx) throws IOException {
        String target = request.getRequestLine().getUri();
        // Targets are matched by substring in this order. An unmatched target is only logged, and
        // its response gets no entity.
        if (target.contains("iStorageAction_newFolder")) {
            createFolder(request, response);
        } else if (target.contains("iStorageAction_deleteFile")) {
            deleteFile(request, response);
        } else if (target.contains("iStorageAction_enterPasscode")) {
            validatePasscode(request, response);
        } else if (target.contains("iStorageAction_uploadFile")) {
            uploadFile(request, response);
        } else {
            Log.d("meobu", "Unsupported: " + target);
        }
    }
}
