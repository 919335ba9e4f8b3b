/*
 * Builds the HTML pages of the folder browser for logged-in requests. handleDefault accepts the
 * root, the special folder paths and "/folder/<id>", and buildPage fills the placeholders of the
 * www/index.html asset. gridContent resolves the URI to a folder id and appends one list item per
 * subfolder, file, note or voice memo. The session's filter decides which files appear, and its
 * folderId records the folder last listed. Asset routes and login checks still run first through
 * AssetHandler and AuthHandler.
 */
package com.renneza.timelock.pro.android.io;

import android.util.Log;

import com.renneza.timelock.pro.android.FileEntry;
import com.renneza.timelock.pro.android.FileType;
import com.renneza.timelock.pro.android.LockTimeoutActivity;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.ExtendedRecord;
import com.renneza.timelock.pro.android.data.FolderRecord;
import com.renneza.timelock.pro.android.data.Note;
import com.renneza.timelock.pro.android.data.VoiceMemo;
import com.renneza.timelock.pro.android.viewer.WifiIfileActivity;

import app.files.FileTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;

public class GridHandler extends AssetHandler {
    public GridHandler(LockTimeoutActivity owner) {
        super(owner);
    }

    /**
     * Returns an empty string for files hidden by the filter. Otherwise it returns a <li> linking
     * to "/media/<id>" with a thumbnail, download and delete controls and, for videos, an overlay
     * icon.
     */
    private String renderFileItem(FileEntry file, FolderRecord folder) {
        int filter = getSession().filter;
        // the intruder folder is never filtered
        if (folder.getId() == 2147483642)
            filter = 0;

        boolean isVideoFile = false;
        // Only FileType.Video counts as video, compared by its ordinal.
        if (file.getFileType() == FileType.Video.ordinal()) {
            isVideoFile = true;
        }

        // Filter 1 keeps only non-video files and 2 keeps only videos; 0, or any other value,
        // keeps everything.
        if ((filter == 1 && isVideoFile) || (filter == 2 && !isVideoFile)) {
            return "";
        } else {
            String thumbnailPath = "";
            // Photos and videos use the cached file at getThumbnail if it exists. Otherwise, when
            // the getEncThumb file exists, it is passed with the passcode to
            // FileTools.copyDecryptWithProgress to write that cache file, and the placeholder is
            // used only when neither exists. Any exception while checking, such as from a null
            // path, counts as missing.
            if (file.getFileType() == FileType.Photo.ordinal() || file.getFileType() == FileType.Video.ordinal()) {
                boolean thumbnailExist = false;
                try {
                    File thumbnailFile = new File(file.getThumbnail());
                    thumbnailExist = thumbnailFile.exists();
                } catch (Exception e) {
                }
                if (thumbnailExist) {// found a cache image
                    thumbnailPath = "/media-thumbnail/" + file.getThumbnail();
                } else {
                    try {
                        thumbnailExist = new File(file.getEncThumb()).exists();
                    } catch (Exception e) {

                    }
                    if (thumbnailExist) {//create a new cache image from the source file
                        try {
                            File thumbnailFile = new File(file.getThumbnail());

                            FileTools.copyDecryptWithProgress(file.getEncThumb(), thumbnailFile, owner.getPasscode(), null, null);
                        } catch (Exception e) {

                        }

                        // The cache path is linked even if the copy above threw.
                        thumbnailPath = "/media-thumbnail/" + file.getThumbnail();
                    } else {//use the default image
                        thumbnailPath = "/media-thumbnail/nothumbnail";
                    }
                }
            } else if (file.getFileType() == FileType.Pdf.ordinal()) {
                thumbnailPath = "/media-thumbnail/itempdf";
            } else if (file.getFileType() == FileType.Word.ordinal()) {
                thumbnailPath = "/media-thumbnail/itemword";
            } else if (file.getFileType() == FileType.Excel.ordinal()) {
                thumbnailPath = "/media-thumbnail/itemexcel";
            } else {
                // Types other than photo, video, PDF, Word and Excel fall back to the generic
                // placeholder.
                thumbnailPath = "/media-thumbnail/nothumbnail";
            }

            boolean showDescription = false;
            // Only PDF, Word and Excel items show a caption, and only when the description is
            // non-empty and is not the text "null" in any letter case.
            if (file.getFileType() == FileType.Pdf.ordinal() ||
                    file.getFileType() == FileType.Word.ordinal() ||
                    file.getFileType() == FileType.Excel.ordinal()) {
                if (file.getDescription() != null && file.getDescription().length() > 0 && (!file.getDescription().toLowerCase().equals("null"))) {
                    showDescription = true;
                }
            }

            // The same "/media/<id>" path is the link target and the argument to the page's
            // downloadFile and deleteFile scripts.
            String fileName = "/media/" + file.getId();

            StringBuilder stringBuilder = new StringBuilder("");

            if (showDescription) {
                stringBuilder.append("<li>")
                        .append("<a href=\"" + fileName + "\"><img src=\"" + thumbnailPath + "\" alt=\"thumbnail\">")
                        .append("<span style=\"padding:5px;\">" + file.getDescription() + "</span>")
                        .append("</a>")
                        .append("<div class=\"control\">")
                        .append("<a href=\"#\" class=\"downloadBut\" onclick=\"return downloadFile('" + fileName + "');\"></a>")
                        .append("<a href=\"#\" class=\"deleteBut\" onclick=\"return deleteFile('" + fileName + "');\"></a>")
                        .append("</div>");
            } else {
                stringBuilder.append("<li>")
                        .append("<a href=\"" + fileName + "\"><img src=\"" + thumbnailPath + "\" alt=\"thumbnail\"></a>")
                        .append("<div class=\"control\">")
                        .append("<a href=\"#\" class=\"downloadBut\" onclick=\"return downloadFile('" + fileName + "');\"></a>")
                        .append("<a href=\"#\" class=\"deleteBut\" onclick=\"return deleteFile('" + fileName + "');\"></a>")
                        .append("</div>");
            }

            if (isVideoFile)
                stringBuilder.append("<div class=\"videoIcon\"></div>");

            stringBuilder.append("</li>");

            return stringBuilder.toString();
        }
    }


    private String renderFolderItem(FolderRecord folder, TimeLockApplication app) {
        // Reserved ids stand for the special folders, and their tiles link to the paths that
        // folderIdFromUri maps back to those ids. Each one except the email attachment folder
        // returns an empty string when its app setting is off. When the secured folder has a
        // password, its tile calls the page's enterPasscode script instead of linking to /SECURED.
        if (folder.getId() == Integer.MAX_VALUE) {
            if (app.isSecuredFolderShown()) {
                if (app.isSecuredFolderPassword()) {
                    return "<li><a href=\"#\" onclick=\"enterPasscode(); return false;\"><img src=\"/images/secured_folder.png\" alt=\"thumbnail\" style=\"border-width:0px; box-shadow: 0px 0px 0px #ffffff;\"></a></li>";
                } else {
                    return "<li><a href=\"/SECURED\" ><img src=\"/images/secured_folder.png\" alt=\"thumbnail\" style=\"border-width:0px; box-shadow: 0px 0px 0px #ffffff;\"></a></li>";
                }
            } else
                return "";
        } else if (folder.getId() == 2147483646) {
            if (app.isNotesFolderShown())
                return "<li><a href=\"/NOTES\" ><img src=\"/images/notes_folder.png\" alt=\"thumbnail\" style=\"border-width:0px; box-shadow: 0px 0px 0px #ffffff;\"></a></li>";
            else
                return "";
        } else if (folder.getId() == 2147483645) {
            if (app.isVoiceFolderEnabled())
                return "<li><a href=\"/VOICES\" ><img src=\"/images/voices_folder.png\" alt=\"thumbnail\" style=\"border-width:0px; box-shadow: 0px 0px 0px #ffffff;\"></a></li>";
            else
                return "";
        } else if (folder.getId() == 2147483644) {
            return "<li><a href=\"/EMAILATTACHMENT\" ><img src=\"/images/email_attachment_folder.png\" alt=\"thumbnail\" style=\"border-width:0px; box-shadow: 0px 0px 0px #ffffff;\"></a></li>";
        } else if (folder.getId() == 2147483642) {
            if (app.isSpyFolderEnabled()) {
                return "<li><a href=\"/INTRUDER\" ><img src=\"/images/intruder_folder.png\" alt=\"thumbnail\" style=\"border-width:0px; box-shadow: 0px 0px 0px #ffffff;\"></a></li>";
            } else
                return "";
        } else {
            // Ordinary folders link to "/folder/<id>", which folderIdFromUri parses back, and show
            // the folder name in a label over the icon.
            return "<li><a href=\"/folder/" + folder.getId() + "\"><img src=\"/images/folder.png\" " + "alt=\"thumbnail\" style=\"border-width:0px; box-shadow: 0px 0px 0px #ffffff;\"><label style=\"position:absolute; top:140px; left: 0px; padding:5px; color:#fff; width:100%; text-align: center; background-color:rgba(0,0,0, 0.5)\">" + folder.getName() + "</label></a></li>";
        }

    }

    private String renderNoteItem(Note note) {
        // The "/note/<noteId>" path is both the link and the argument to downloadFile and
        // deleteFile.
        String noteName = "/note/" + note.getNoteId();
        // The caption shows the plain name, the date and the plain content's character count, or 0
        // with no content; gridContent fills the plain fields before calling this.
        String caption = note.getPlainName() + "<br/><br/>" + note.getDateString() +
                "<br/>" + (note.getPlainContent() != null ? note.getPlainContent().length() : 0);

        StringBuilder stringBuilder = new StringBuilder("");

        stringBuilder.append("<li style=\"border:solid 1px #303030; background-color:#222222\">")
                .append("<a href=\"" + noteName + "\" style=\"color:#fff; font-size:13px; display:block; padding:10px;\"><span style=\"padding:5px;\">" + caption + "</span></a>")
                .append("<div class=\"control\">")
                .append("<a href=\"#\" class=\"downloadBut\" onclick=\"return downloadFile('" + noteName + "');\"></a>")
                .append("<a href=\"#\" class=\"deleteBut\" onclick=\"return deleteFile('" + noteName + "');\"></a>")
                .append("</div>")
                .append("</li>");

        return stringBuilder.toString();
    }

    private String renderMemoItem(VoiceMemo voice) {
        String voiceName = "/memo/" + voice.getMemoId();
        // The last caption line is the memo file's size in bytes, which File.length reports as 0
        // when the file is missing.
        String caption = voice.getName() + "<br/><br/>" + voice.getDateString() +
                "<br/>" + (new File(voice.getPath())).length();

        StringBuilder stringBuilder = new StringBuilder("");

        stringBuilder.append("<li style=\"border:solid 1px #303030; background-color:#222222\">")
                .append("<a href=\"" + voiceName + "\" style=\"color:#fff; font-size:13px; display:block; padding:10px;\"><span style=\"padding:5px;\">" + caption + "</span></a>")
                .append("<div class=\"control\">")
                .append("<a href=\"#\" class=\"downloadBut\" onclick=\"return downloadFile('" + voiceName + "');\"></a>")
                .append("<a href=\"#\" class=\"deleteBut\" onclick=\"return deleteFile('" + voiceName + "');\"></a>")
                .append("</div>")
                .append("</li>");

        return stringBuilder.toString();
    }

    private String applyTemplate(String uri, String template) {
        // Only the root page "/" omits the back button; every other page links back to "/".
        if ("/".equals(uri)) {
            template = template.replace("{BACK_BUTTON}", "");
        } else {
            template = template.replace("{BACK_BUTTON}",
                    "<a href=\"/\" class=\"backButton\"><img src=\"/images/icon_back.png\" alt=\"back\">Back</a>");
        }

        // The notes, intruder, voice and email attachment pages get no filter menu, folder button
        // or drop zone; ordinary folders, the root and /SECURED get all three.
        if ("/NOTES".equals(uri) || "/INTRUDER".equals(uri) || "/VOICES".equals(uri)
                || "/EMAILATTACHMENT".equals(uri)) {
            template = template.replace("{FILTER_MENU}", "").replace("{CREATE_FOLDER}", "")
                    .replace("{DROP_ZONE}", "");
        } else {
            template = template
                    .replace(
                            "{FILTER_MENU}",
                            "<h2>FILTER</h2>"
                                    + "<ul class=\"leftNav\" id=\"filter\">"
                                    + "<li class=\"{ItemAllClass}\"><a href=\"#\" class=\"itemAll\">All</a></li>"
                                    + "<li class=\"{ItemImgClass}\"><a href=\"#\" class=\"itemImg\">Images</a></li>"
                                    + "<li class=\"{ItemVideoClass}\"><a href=\"#\" class=\"itemVideo\">Video</a></li>"
                                    + "</ul>")
                    .replace("{CREATE_FOLDER}", "<a href=\"#\" class=\"createFolderButton\" onclick='newFolder();'></a>")
                    .replace("{DROP_ZONE}",
                            "<div class=\"dropZone\" id=\"dropZone\"><div class=\"dropZoneActive\">" +
                                    "</div></div>");
        }

        return template;
    }

    private String buildPage(String uri) {
        // The template is read on every request, and the grid is inserted last, so placeholder
        // text inside grid content, such as a folder name, is not replaced.
        String template = IoUtils.readAsset(owner, "www/index.html");
        return applyTemplate(uri, template).replace("{GRID_CONTENT}", gridContent(uri));
    }

    // maps the special folder paths to their reserved folder ids
    private int folderIdFromUri(String uri) {
        // Prefix checks come first, so "/NOTES/x" still maps to the notes folder id.
        if (uri.startsWith("/SECURED"))
            return Integer.MAX_VALUE;
        if (uri.startsWith("/NOTES"))
            return 2147483646;
        if (uri.startsWith("/INTRUDER"))
            return 2147483642;
        if (uri.startsWith("/VOICES"))
            return 2147483645;
        if (uri.startsWith("/EMAILATTACHMENT"))
            return 2147483644;

        // "/folder/" may appear anywhere in the URI, and the rest must parse as an int:
        // "/folder/17" gives 17, while "/folder/abc", "/folder/" and "/" give 0.
        int index = uri.indexOf("/folder/");
        if (index >= 0) {
            String sub_str = uri.substring(index + "/folder/".length());
            if (sub_str.length() > 0) {
                try {
                    return Integer.parseInt(sub_str);
                } catch (Exception e) {
                }
            }
        }
        return 0;
    }

    protected String gridContent(String uri) {
        // grid content
        TimeLockApplication app = (TimeLockApplication) owner.getApplication();
        // getApplication is cast to TimeLockApplication and the owner to WifiIfileActivity. Either
        // cast throws for another type, and handleDefault catches the exception, leaving the
        // response without a body.
        WifiIfileActivity activity = (WifiIfileActivity) owner;

        app.ensureLoaded(activity.getFileStore(), activity.getFolderStore());

        StringBuilder stringBuilder = new StringBuilder("");

        int folder_id = folderIdFromUri(uri);

        // An unknown id yields null and an empty grid rather than an error.
        ExtendedRecord folderRecord = app.findFolder(folder_id);

        // the secured folder with a password of its own is listed once this browser entered it
        if (folderRecord != null && (folder_id != Integer.MAX_VALUE || !app.isSecuredFolderPassword() || getSession().securedOpen)) {
            getSession().folderId = folder_id;

            // Subfolders from getExtras are appended before files, so folder tiles always come
            // first in the grid.
            int n = folderRecord.getExtras().size();
            int index = 0;
            for (index = 0; index < n; index++) {
                FolderRecord item = folderRecord.getExtras().get(index);
                stringBuilder.append(renderFolderItem(item, app));
            }


            n = folderRecord.getItems().size();
            index = 0;
            for (index = 0; index < n; index++) {
                FileEntry item = folderRecord.getItems().get(index);
                stringBuilder.append(renderFileItem(item, folderRecord));
            }

            // Notes and voice memos come from their own stores and are appended only in the notes
            // and voice folders, each fetched with the arguments 0 and Integer.MAX_VALUE.
            if (folderRecord.getId() == 2147483646) {
                ArrayList<Note> noteList = (ArrayList) activity.getNoteStore().listNotes(0, Integer.MAX_VALUE);
                for (Note note : noteList) {
                    // The name and content are passed with the passcode to setPlainNameWithKey and
                    // setPlainContentWithKey; a null or empty field sets the plain value to null
                    // instead, and renderNoteItem reads these plain values.
                    if (note.getName() != null && note.getName().length() > 0)
                        note.setPlainNameWithKey(note.getName(), activity.getPasscode());
                    else
                        note.setPlainName(null);

                    if (note.getContent() != null && note.getContent().length() > 0)
                        note.setPlainContentWithKey(note.getContent(), activity.getPasscode());
                    else
                        note.setPlainContent(null);

                    stringBuilder.append(renderNoteItem(note));
                }
            }

            if (folderRecord.getId() == 2147483645) {
                ArrayList<VoiceMemo> voiceList = (ArrayList) activity.getVoiceStore().listVoiceMemos(0, Integer.MAX_VALUE);
                for (VoiceMemo voice : voiceList) {
                    stringBuilder.append(renderMemoItem(voice));
                }
            }
        }
        // Returns an empty string when the folder is missing or the secured folder is still locked
        // for this browser.
        return stringBuilder.toString();
    }

    /**
     * Only logs the URI and sets no entity.
     */
    public void handleUnsupported(HttpRequest request, HttpResponse response, HttpContext context) throws IOException {
        Log.d("vantrel", "Unsupported: " + request.getRequestLine().getUri());
    }

    @Override
    public void handleDefault(HttpRequest request, HttpResponse response, HttpContext context) throws IOException {
        String uri = request.getRequestLine().getUri();
        // These are exact matches, except "/folder/", which is a prefix; anything else, such as
        // "/NOTES/x", reaches handleUnsupported.
        if ("/".equals(uri) || "/SECURED".equals(uri) || "/NOTES".equals(uri)
                || "/INTRUDER".equals(uri) || "/VOICES".equals(uri) || "/EMAILATTACHMENT".equals(uri)
                || uri.startsWith("/folder/")) {
            try {
                // Any exception while building leaves the response without a body instead of
                // propagating.
                String body = buildPage(uri);
                StringEntity entity = new StringEntity(body, "UTF-8");
                entity.setContentType("text/html");
                response.setEntity(entity);
            } catch (Exception e) {

            }
        } else {
            handleUnsupported(request, response, context);
        }
    }
}
