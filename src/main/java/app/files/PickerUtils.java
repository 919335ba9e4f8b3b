/*
 * Launches the system or custom media pickers and turns their results into item arrays, switching
 * on the KITKAT API level throughout. Images use request code 2508870 and videos use 2508872.
 * parseResult must receive the same code to choose how to read the Intent. Before KITKAT, an image
 * result becomes PickedItem entries read from the custom gallery's extras, and a video result
 * becomes a single Uri. From KITKAT on, every result is a Uri array, and persistable permission is
 * taken for each Uri. getMediaTimestamp and getDisplayName then query a chosen Uri, through
 * MediaStore columns before KITKAT and DocumentsContract columns after.
 */
package app.files;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.luminous.pick.CustomGalleryActivity;

public class PickerUtils {
    public static void launchImagePicker(Activity activity){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            // Before KITKAT, the custom gallery activity handles multi-select, and parseResult
            // reads its result extras back.
            Intent intent =  new Intent("luminous.ACTION_MULTIPLE_PICK", null, activity, CustomGalleryActivity.class);
            activity.startActivityForResult(intent, 2508870);
        }
        else {
            // From KITKAT on, the system document picker is used, with multiple selection allowed.
            launchDocumentPicker(activity);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void launchDocumentPicker(Activity activity){
        // ACTION_OPEN_DOCUMENT returns document Uris whose access can be made persistent, which
        // grantUris relies on.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // CATEGORY_OPENABLE limits the choice to documents that can be opened as streams.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 2508870);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void launchVideoDocumentPicker(Activity activity){
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setType("video/*");
        activity.startActivityForResult(intent, 2508872);
    }

    public static void launchVideoPicker(Activity activity){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            // Before KITKAT, videos come from GET_CONTENT, which returns one Uri in getData; the
            // else branch of parseResult reads it.
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setType("video/*");
            activity.startActivityForResult(intent, 2508872);
        }
        else {
            launchVideoDocumentPicker(activity);
        }
    }
    public static Object[] parseResult(int requestCode, int resultCode, Intent data, MediaActivity activity){
        Object[] items = null;
        // A cancelled result or missing data gives null, so callers must check for null before
        // using the array.
        if(resultCode == Activity.RESULT_OK){
            if(data != null){
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                    if(requestCode == 2508870){
                        // The three arrays are parallel and indexed by the same i. paths alone
                        // decides the count, so a missing or empty path array leaves the result
                        // null.
                        String[] paths = data.getStringArrayExtra("all_path");
                        long[] dates = data.getLongArrayExtra("all_date");
                        long[] ids = data.getLongArrayExtra("all_id");
                        if(paths != null && paths.length > 0){
                            items = new PickedItem[paths.length];
                            for(int i = 0; i < items.length; i++){
                                PickedItem item = new PickedItem();
                                item.itemId = ids[i];
                                item.dateModified = dates[i];
                                item.path = paths[i];
                                items[i] = item;
                            }
                        }
                    }
                    else {
                        // Before KITKAT, any request code other than the image code is treated as
                        // a video pick, giving one Uri that may itself be null.
                        Uri uri = data.getData();
                        items = new Uri[]{uri};
                    }
                }
                else {
                    // The result is typed Object[] because pre-KITKAT images yield PickedItem and
                    // every other case yields Uri; callers cast by request code and API level.
                    items = grantUris(requestCode, resultCode, data, activity);
                }
            }
        }
        return items;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static Uri[] grantUris(int requestCode, int resultCode, Intent resultData, MediaActivity activity){
        // When several items are picked, ClipData holds every Uri. A single pick may leave it null
        // and put the Uri in getData instead.
        ClipData clipData = resultData.getClipData();
        Uri[] items;
        if(clipData == null){
            Uri uri = resultData.getData();
            try{
                // Only the read and write grant bits of the result flags are kept, since those are
                // the bits takePersistableUriPermission accepts; a result granting read only
                // persists read only.
                int flags = resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // A failure to persist is swallowed, and the Uri is still returned.
                activity.getContentResolver().takePersistableUriPermission(uri, flags);
            }
            catch (Exception e){

            }
            items = new Uri[]{uri};
        }
        else {
            int size = clipData.getItemCount();
            items = new Uri[size];
            // The flags are computed once, because every clip item shares the grants of the one
            // result Intent.
            int flags = resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            for(int i = 0; i < size; i++){
                Uri uri = clipData.getItemAt(i).getUri();
                try{
                    activity.getContentResolver().takePersistableUriPermission(uri, flags);
                }
                catch (Exception e){

                }
                items[i] = uri;
            }
        }
        return items;
    }

    // Returns the latest of the modified, added and taken dates; falls back to an unfiltered query
    public static long getMediaTimestamp(Context context, Uri uri){
        long dateModified = 0;
        Cursor c = null;
        // Before KITKAT, the Uri is treated as a MediaStore Uri ending in a row id. If parsing
        // fails, the outer catch absorbs it, and the retry below runs.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ){
            try{
                long id = ContentUris.parseId(uri);
                if(id > 0){
                    String[] projection = {MediaStore.Video.VideoColumns.DATE_MODIFIED,
                            MediaStore.Video.VideoColumns.DATE_ADDED,
                            MediaStore.Video.VideoColumns.DATE_TAKEN};
                    String[] args = {Long.toString(id)};
                    // The _ID selection repeats the id already in the Uri, narrowing the query to
                    // that one row.
                    c = context.getContentResolver().query(uri, projection, MediaStore.Video.VideoColumns._ID + " = ?", args, null);
                    if(c.moveToNext()){
                        try{
                            // Video column names are used for any Uri. If reading a column fails,
                            // that date keeps its previous value.
                            dateModified = c.getLong(c.getColumnIndex(projection[0]));
                        }catch (Exception e){
                            dateModified = 0;
                        }
                        long dateAdded = 0;
                        try{
                            dateAdded = c.getLong(c.getColumnIndex(projection[1]));
                            // The result keeps the largest of the three dates; for example,
                            // modified 100, added 150 and taken 120 give 150.
                            if(dateAdded > dateModified){
                                dateModified = dateAdded;
                            }
                        }catch (Exception e){

                        }
                        try{
                            dateAdded = c.getLong(c.getColumnIndex(projection[2]));
                            if(dateAdded > dateModified){
                                dateModified = dateAdded;
                            }
                        }catch (Exception e){

                        }
                    }
                }
            }
            catch (Exception e){
            }
            finally {
                // The cursor is closed in finally, so a failed read still releases it, and close
                // errors are ignored.
                if(c != null){
                    try{
                        c.close();
                    }
                    catch (Exception e1){

                    }
                }
            }
            // A zero or negative result, including when parseId failed, triggers a retry without
            // any selection that reads the first row the Uri returns.
            if(dateModified <= 0){
                try{
                    String[] projection = {MediaStore.Video.VideoColumns.DATE_MODIFIED,
                            MediaStore.Video.VideoColumns.DATE_ADDED,
                            MediaStore.Video.VideoColumns.DATE_TAKEN};
                    // c is reused for the second query and closed in its own finally block.
                    c = context.getContentResolver().query(uri, projection, null, null, null);
                    if(c.moveToNext()){
                        try{
                            dateModified = c.getLong(c.getColumnIndex(projection[0]));
                        }catch (Exception e){
                        }
                        long dateAdded = 0;
                        try{
                            dateAdded = c.getLong(c.getColumnIndex(projection[1]));
                            if(dateAdded > dateModified){
                                dateModified = dateAdded;
                            }
                        }catch (Exception e){

                        }
                        try{
                            dateAdded = c.getLong(c.getColumnIndex(projection[2]));
                            if(dateAdded > dateModified){
                                dateModified = dateAdded;
                            }
                        }catch (Exception e){

                        }
                    }
                }
                catch (Exception e){
                }
                finally {
                    if(c != null){
                        try{
                            c.close();
                        }
                        catch (Exception e1){

                        }
                    }
                }
            }
        }
        else {
            // From KITKAT on, the Uri comes from the document picker, so only its last-modified
            // column is read.
            dateModified = getLastModified(context, uri);
        }
        return dateModified;
    }

    public static String getDisplayName(Context context, Uri uri){
        String name = null;
        Cursor c = null;
        // Uses the same two-step lookup as getMediaTimestamp, but with the image DISPLAY_NAME
        // column: first by row id, then unfiltered.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ){
            try{
                long id = ContentUris.parseId(uri);
                if(id > 0){
                    String[] projection = {MediaStore.Images.ImageColumns.DISPLAY_NAME };
                    String[] args = {Long.toString(id)};
                    c = context.getContentResolver().query(uri, projection, MediaStore.Images.ImageColumns._ID + " = ?", args, null);
                    if(c.moveToNext()){
                        try{
                            name = c.getString(c.getColumnIndex(projection[0]));
                        }catch (Exception e){
                        }
                    }
                }
            }
            catch (Exception e){
            }
            finally {
                if(c != null){
                    try{
                        c.close();
                    }
                    catch (Exception e1){

                    }
                }
            }
            // A null name after the first query, whether from a failure or a missing row, triggers
            // the unfiltered retry.
            if(name == null){
                try{
                    String[] projection = {MediaStore.Images.ImageColumns.DISPLAY_NAME};
                    c = context.getContentResolver().query(uri, projection, null, null, null);
                    if(c.moveToNext()){
                        try{
                            name = c.getString(c.getColumnIndex(projection[0]));
                        }catch (Exception e){
                        }
                    }
                }
                catch (Exception e){
                }
                finally {
                    if(c != null){
                        try{
                            c.close();
                        }
                        catch (Exception e1){

                        }
                    }
                }
            }
        }
        else {
            name = queryDisplayName(context, uri);
        }
        return name;
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static long getLastModified(Context context, Uri uri){
        long dateModified = 0;
        String[] projection = {DocumentsContract.Document.COLUMN_LAST_MODIFIED};
        // Unlike the pre-KITKAT path, query errors here are not caught and reach the caller; only
        // close is guarded.
        Cursor c = context.getContentResolver().query(uri, projection, null, null, null);
        // An empty cursor leaves the result at 0.
        if(c.moveToNext()){
            dateModified = c.getLong(c.getColumnIndex(projection[0]));
        }
        try{
            c.close();
        } catch (Exception e){

        }
        return dateModified;
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String queryDisplayName(Context context, Uri uri){
        String name = null;
        String[] projection = {DocumentsContract.Document.COLUMN_DISPLAY_NAME};
        Cursor c = context.getContentResolver().query(uri, projection, null, null, null);
        // An empty cursor leaves the name null.
        if(c.moveToNext()){
            name = c.getString(c.getColumnIndex(projection[0]));
        }
        try{
            c.close();
        } catch (Exception e) {

        }
        return name;
    }
}
