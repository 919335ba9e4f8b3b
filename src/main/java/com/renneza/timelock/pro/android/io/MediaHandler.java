/*
 * Serves items from the locked store over HTTP. handleDefault routes each request URI by path
 * fragment to the thumbnail, media, note or memo sender, and any other URI falls through to
 * GridHandler. Media files and voice memos are decrypted with the owner's passcode into a
 * temporary file on their first request, and that path is stored on the entry so later requests
 * reuse it. Document icons and the fallback thumbnail come from drawable resources, which are
 * compressed to JPEG once and kept in fields. The owner is cast to WifiIfileActivity to reach its
 * stores and passcode.
 */
package com.renneza.timelock.pro.android.io;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.renneza.timelock.pro.android.FileEntry;
import com.renneza.timelock.pro.android.FileType;
import com.renneza.timelock.pro.android.LockTimeoutActivity;
import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.ExtendedRecord;
import com.renneza.timelock.pro.android.data.Note;
import com.renneza.timelock.pro.android.data.ThumbnailGenerator;
import com.renneza.timelock.pro.android.data.VoiceMemo;
import com.renneza.timelock.pro.android.viewer.WifiIfileActivity;

import app.files.FileTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;

public class MediaHandler extends GridHandler {
    /**
     * These hold JPEG bytes of bundled icons, filled lazily and null until first requested. If
     * conversion fails, the empty array that results is cached as well, so the conversion is not
     * retried.
     */
    private byte[] defaultThumbCache;
    private byte[] pdfThumbCache;
    private byte[] wordThumbCache;
    private byte[] excelThumbCache;

    public MediaHandler(LockTimeoutActivity activity) {
        super(activity);
    }

    // Looks the entry up in the folder, then recursively in its subfolders.
    private FileEntry findItemInFolder(TimeLockApplication app, int folderId, int fileId) {
        ExtendedRecord folder = app.findFolder(folderId);
        FileEntry fileEntry = folder != null ? folder.getProperties().get(fileId) : null;
        if (fileEntry == null) {
            if (folder != null) {
                // The search is depth-first, so the first subfolder branch that yields a match
                // wins. With duplicate ids, the entry under the earlier listed subfolder is
                // returned.
                for (int i = 0; i < folder.getExtras().size(); i ++) {
                    int subFolderId = folder.getExtras().get(i).getId();
                    fileEntry = findItemInFolder(app, subFolderId, fileId);
                    if (fileEntry != null) break;
                }
            }
        }
        return fileEntry;
    }

    private void sendThumbnail(String uri, HttpResponse response) throws IOException {
        // Everything after '/media-thumbnail/' is read either as a file path or as a marker word.
        String value = thumbnailPath(uri);
        if (value != null && value.length() > 0) {
            // Marker words are tested before the file check, so any value containing one gets an
            // icon instead of a file. 'nothumbnail' is tested before the other markers.
            if (value.contains("nothumbnail")) {
                response.setEntity(new ByteArrayEntity(defaultThumbnail()));
            } else {
                if (value.contains("itempdf")) {
                    response.setEntity(new ByteArrayEntity(pdfThumbnail()));
                } else if (value.contains("itemword")) {
                    response.setEntity(new ByteArrayEntity(wordThumbnail()));
                } else if (value.contains("itemexcel")) {
                    response.setEntity(new ByteArrayEntity(excelThumbnail()));
                } else if (new File(value).getCanonicalPath().startsWith(owner.getFilesDir().getCanonicalPath() + File.separator)) {
                    // thumbnails are kept in the app's files folder; no other file is served
                    FileEntity entity = new FileEntity(new File(value), "image/jpeg");
                    response.setEntity(entity);
                }
            }
        }
    }

    private String thumbnailPath(String uri) {
        // For '/media-thumbnail/abc.jpg', p is 0 and the result is 'abc.jpg'. An empty suffix
        // returns '', which sendThumbnail ignores.
        int p = uri.indexOf("/media-thumbnail/");
        if (p >= 0) {
            return uri.substring(p + "/media-thumbnail/".length());
        } else {
            return null;
        }
    }

    private void sendMedia(String uri, HttpResponse response) {
        // A negative id means the prefix was missing or the remainder was not an integer, and
        // nothing is sent.
        int fileId = parseId(uri, "/media/");
        if (fileId >= 0) {
            FileEntry entry = findItem(fileId);
            if (entry != null) {
                // Decryption runs once per entry, and every later request reuses the cached
                // temporary path.
                if (entry.getDecryptedPath() == null) {
                    entry.setDecryptedPath(decryptToTempFile(entry.getFilePath()));
                }
                File mediaFile = new File(entry.getDecryptedPath());
                FileEntity entity = null;
                // Types are compared by enum ordinal because the entry stores an int. Any other
                // type leaves entity null and the response without an entity.
                if (entry.getFileType() == FileType.Photo.ordinal()) {
                    entity = new FileEntity(mediaFile, "image/jpeg");
                } else if (entry.getFileType() == FileType.Video.ordinal()) {
                    entity = new FileEntity(mediaFile, "video/3gpp");
                } else if (entry.getFileType() == FileType.Pdf.ordinal()) {
                    entity = new FileEntity(mediaFile, "application/pdf");
                } else if (entry.getFileType() == FileType.Word.ordinal()) {
                    entity = new FileEntity(mediaFile, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                } else if (entry.getFileType() == FileType.Excel.ordinal()) {
                    entity = new FileEntity(mediaFile, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                }
                if (entity != null) {
                    // Only download URIs get a Content-Disposition header, which uses the entry
                    // description as the base name and an extension matching the mime type chosen
                    // above. Other requests get the same entity without that header.
                    if (uri.startsWith("/iStorageAction_downloadFile")) {
                        if (entry.getFileType() == FileType.Photo.ordinal()) {
                            response.setHeader("Content-Disposition", "attachment; filename=" + entry.getDescription() + ".jpeg");
                        } else if (entry.getFileType() == FileType.Video.ordinal()) {
                            response.setHeader("Content-Disposition", "attachment; filename=" + entry.getDescription() + ".3gpp");
                        } else if (entry.getFileType() == FileType.Pdf.ordinal()) {
                            response.setHeader("Content-Disposition", "attachment; filename=" + entry.getDescription() + ".pdf");
                        } else if (entry.getFileType() == FileType.Word.ordinal()) {
                            response.setHeader("Content-Disposition", "attachment; filename=" + entry.getDescription() + ".docx");
                        } else if (entry.getFileType() == FileType.Excel.ordinal()) {
                            response.setHeader("Content-Disposition", "attachment; filename=" + entry.getDescription() + ".xlsx");
                        }
                    }
                    response.setEntity(entity);
                }
            }
        }
    }

    private byte[] drawableToJpeg(int iconRes) {
        byte[] res;
        try {
            // The drawable is cast to BitmapDrawable. A failed cast or any other exception yields
            // an empty array instead of propagating.
            BitmapDrawable drawable = (BitmapDrawable) owner.getResources().getDrawable(iconRes);
            Bitmap bitmap = drawable.getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            baos.flush();
            res = baos.toByteArray();
        } catch (Exception ignored) {
            res = new byte[] { };
        }
        return res;
    }

    // Decrypts the stored file into a temporary file and returns that file's path.
    private String decryptToTempFile(String filePath) {
        File imgFile = null;
        try {
            // The temporary file is marked deleteOnExit. If creating it fails, the first
            // timestamped path from ThumbnailGenerator is used instead, built with the flag that
            // uploadFile takes from isStoreExternalEnabled set to false.
            imgFile = File.createTempFile("tmv", null);
            imgFile.deleteOnExit();
        } catch (Exception ignored) { ; }
        if (imgFile == null) {
            String[] videoPaths = ThumbnailGenerator.buildTimestampPaths(owner, false);
            imgFile = new File(videoPaths[0]);
            imgFile.deleteOnExit();
        }
        // The copy's result is not checked, so the path is returned whatever the decryption
        // outcome.
        FileTools.copyDecryptWithProgress(filePath, imgFile, owner.getPasscode(), null, null);
        return imgFile.getAbsolutePath();
    }

    private void sendNote(String uri, HttpResponse response) {
        // Unlike media, an id of -1 is still passed to the note store.
        int noteId = parseId(uri, "/note/");
        WifiIfileActivity activity = (WifiIfileActivity) owner;
        Note note = activity.getNoteStore().getNote(noteId);
        if (note != null) {
            // Name and content are decrypted into the plain fields on every request. A null or
            // empty encrypted value sets the plain field to null, so plaintext from an earlier
            // request is not served again.
            if (note.getName() != null && note.getName().length() > 0) {
                note.setPlainNameWithKey(note.getName(), activity.getPasscode());
            } else {
                note.setPlainName(null);
            }
            if (note.getContent() != null && note.getContent().length() > 0) {
                note.setPlainContentWithKey(note.getContent(), activity.getPasscode());
            } else {
                note.setPlainContent(null);
            }

            // Any exception while building the entity, for example from null plain content, is
            // swallowed and leaves the response without an entity.
            try {
                StringEntity entity = new StringEntity(note.getPlainContent(), "utf-8");
                if (uri.startsWith("/iStorageAction_downloadFile")) response.setHeader("Content-Disposition", "attachment; filename=" + note.getNoteId() + ".txt");
                response.setEntity(entity);
            } catch (Exception ignored) { ; }
        }
    }

    private void sendMemo(String uri, HttpResponse response) {
        int memoId = parseId(uri, "/memo/");
        WifiIfileActivity activity = (WifiIfileActivity) owner;
        VoiceMemo memo = activity.getVoiceStore().getVoiceMemo(memoId);
        if (memo == null) return;
        // Memos use the same decrypt-once caching as media entries.
        if (memo.getDecryptedPath() == null) {
            memo.setDecryptedPath(decryptToTempFile(memo.getPath()));
        }
        File memoFile = new File(memo.getDecryptedPath());
        FileEntity entity = new FileEntity(memoFile, "audio/mpeg3");
        if (entity != null) {
            // For download URIs, the file name is built as memo id, ' - ', the trimmed memo name,
            // then '.mp3'.
            if (uri.startsWith("/iStorageAction_downloadFile")) response.setHeader("Content-Disposition", "attachment; filename=" + memo.getMemoId() + " - " + memo.getName().trim() + ".mp3");
            response.setEntity(entity);
        }
    }

    /**
     * Everything after the first occurrence of prefix is parsed as a whole. '/media/12' gives 12,
     * while '/media/12?x=1' or a missing prefix gives -1.
     */
    protected int parseId(String path, String prefix) {
        int status = -1;
        int next = path.indexOf(prefix);
        if (next >= 0) {
            try {
                String n = path.substring(next + prefix.length());
                status = Integer.parseInt(n);
            } catch (Exception ignored) {
            }
        }
        return status;
    }

    /**
     * The stores are first loaded into the application. The session's current folder is searched
     * first, with a full search from folder 0 as the fallback, so entries in other folders are
     * still found.
     */
    protected FileEntry findItem(int fileId) {
        TimeLockApplication app = (TimeLockApplication) owner.getApplication();
        WifiIfileActivity activity = (WifiIfileActivity) owner;
        app.ensureLoaded(activity.getFileStore(), activity.getFolderStore());
        ExtendedRecord folder = app.findFolder(getSession().folderId);
        FileEntry fileEntry = folder != null ? folder.getProperties().get(fileId) : null;
        if (fileEntry == null) {
            fileEntry = findItemInFolder(app, 0, fileId);
        }
        return fileEntry;
    }

    @Override
    public void handleDefault(HttpRequest request, HttpResponse response, HttpContext ctx) throws IOException {
        // Only the thumbnail prefix is anchored; the other fragments match anywhere, so download
        // URIs that contain '/media/', '/note/' or '/memo/' reach the same senders. A URI
        // containing several fragments takes the first branch that matches.
        String target = request.getRequestLine().getUri();
        if (target.startsWith("/media-thumbnail/")) {
            sendThumbnail(target, response);
        } else if (target.contains("/media/")) {
            sendMedia(target, response);
        } else if (target.contains("/note/")) {
            sendNote(target, response);
        } else if (target.contains("/memo/")) {
            sendMemo(target, response);
        } else {
            super.handleDefault(request, response, ctx);
        }
    }

    /**
     * Each icon getter converts its drawable on the first call and returns the same cached array
     * afterwards.
     */
    protected byte[] defaultThumbnail() {
        if (defaultThumbCache == null) {
            defaultThumbCache = drawableToJpeg(R.drawable.ic_launcher);
        }
        return defaultThumbCache;
    }

    protected byte[] pdfThumbnail() {
        if (pdfThumbCache == null) {
            pdfThumbCache = drawableToJpeg(R.drawable.icon_item_pdf);
        }
        return pdfThumbCache;
    }

    protected byte[] wordThumbnail() {
        if (wordThumbCache == null) {
            wordThumbCache = drawableToJpeg(R.drawable.icon_item_word);
        }
        return wordThumbCache;
    }

    protected byte[] excelThumbnail() {
        if (excelThumbCache == null) {
            excelThumbCache = drawableToJpeg(R.drawable.icon_item_excel);
        }
        return excelThumbCache;
    }
}
