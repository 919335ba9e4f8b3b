/*
 * Shows one safe folder, or the root when the "folder" extra is 0, as a grouped list, and routes
 * each tap, import, save, delete and exit from that list. The folder id is read from the launching
 * intent and chooses the layout and title in onCreate. onResume leaves multi-select mode and
 * starts LoadTask, and refreshList rebuilds the padded row list from the application's folder
 * record. Selection is a shared Hashtable whose positive keys are item ids and whose negative keys
 * are negated folder ids. Import, save and delete each show a non-cancelable dialog, call markIdle
 * and then hand the work to a task.
 */
package com.renneza.timelock.pro.android.viewer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.files.DataSource;
import app.files.ListBinder;
import app.files.MediaApplication;
import app.files.PickedItem;
import com.renneza.timelock.pro.android.FileEntry;
import com.renneza.timelock.pro.android.FileType;
import com.renneza.timelock.pro.android.HeaderGroup;
import com.renneza.timelock.pro.android.LockTimeoutActivity;
import com.renneza.timelock.pro.android.NotesActivity;
import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.SafeActivity;
import com.renneza.timelock.pro.android.SettingActivity;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.ViewActivity;
import com.renneza.timelock.pro.android.VoicesActivity;
import com.renneza.timelock.pro.android.data.ContentDao;
import com.renneza.timelock.pro.android.data.ExtendedRecord;
import com.renneza.timelock.pro.android.data.FeatureKeys;
import com.renneza.timelock.pro.android.data.FolderDao;
import com.renneza.timelock.pro.android.data.FolderRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Several hooks are empty or return fixed values here: onCreateFolder, onFolderChanged,
 * onFolderLoaded and canSelect, which returns false. So this class alone creates no folders and
 * lets canSelect refuse every index.
 */
public class SafeFolderActivity extends LockTimeoutActivity {
    /**
     * These three arrays each hold four ids and are meant to be read with the same slot index, so
     * keep their order in step when editing any one of them.
     */
    final static int[] imageIds = {R.id.img1, R.id.img2, R.id.img3, R.id.img4};
    final static int[] textIds = {R.id.txt1, R.id.txt2, R.id.txt3, R.id.txt4};
    final static int[] imageContainerIds = {R.id.img1container, R.id.img2container, R.id.img3container, R.id.img4container};
    /**
     * The layout list is passed to GroupAdapter as it stands, and slots 1 and 3 name the same
     * header layout.
     */
    final static int[] layoutIds = {R.layout.activity_safe_empty, R.layout.activity_safe_header, R.layout.activity_safe_content, R.layout.activity_safe_header, R.layout.activity_safe_contentf};


    /**
     * Row list built by refreshList. It is null until the first refresh and afterwards always
     * holds at least five entries.
     */
    ArrayList items;
    Bitmap normalFolderIcon;
    Bitmap securedFolderIcon;
    Bitmap intruderFolderIcon;
    Bitmap notesFolderIcon;
    Bitmap voiceFolderIcon;
    Bitmap attachmentFolderIcon;
    Bitmap appIcon;
    Bitmap pdfIcon;
    Bitmap wordIcon;
    Bitmap excelIcon;
    protected ContentDao folderDatabase;
    protected FolderDao itemDatabase;
    /**
     * Timestamp of the folder record seen at the last refresh. A different timestamp forces a full
     * adapter refresh.
     */
    private long folderVersion;
    boolean restoring = false;
    final ListBinder listAdapter = new GroupAdapter(this, layoutIds);
    protected boolean multiSelect = false;
    /**
     * Keys are Integer ids, where a positive key is an item id and a negative key is a negated
     * folder id. Values are the row Views, whose background clearSelection resets. Use
     * getSelectedItems, which creates the table lazily.
     */
    private Hashtable selectedItems = null;
    final View.OnLongClickListener longClickListener = new SelectionLongClickListener(this);
    final View.OnClickListener itemClickListener = new SelectionClickListener(this);
    private final View.OnClickListener folderClickListener = new FolderButtonListener(this);
    private final View.OnClickListener addClickListener = new ActionClickListener(this);
    private final View.OnClickListener deleteClickListener = new DeleteButtonListener(this);
    private final View.OnClickListener saveClickListener = new SaveButtonListener(this);
    private final View.OnClickListener settingClickListener = new SettingButtonListener(this);
    private AlertDialog addProcessingDialog;
    private AlertDialog deleteProcessingDialog;
    private AlertDialog saveProcessingDialog;

    private void openSettings() {
        Intent prefIntent = new Intent(this, SettingActivity.class);
        startActivity(prefIntent);
        overridePendingTransition(R.anim.hold_fade_in, R.anim.slide_out_to_right);
    }

    private void initList() {
        listAdapter.attachToView(this, R.id.list);
    }

    @Override
    protected DataSource getTracker() {
        return getFolderDatabase();
    }

    @Override
    protected boolean isTrackingEnabled() {
        return true;
    }

    /**
     * The item database is opened after the superclass has started tracking. isTrackingEnabled
     * always returns true here, so the open always runs, and stopTracking closes it in the same
     * order.
     */
    @Override
    protected void startTracking() {
        super.startTracking();
        if (isTrackingEnabled()) {
            getItemDatabase().open();
        }
    }

    @Override
    protected void stopTracking() {
        super.stopTracking();
        if (isTrackingEnabled()) {
            getItemDatabase().close();
        }
    }

    /**
     * crop only picks the URI scheme prefix given to the loader. Both branches share one options
     * object.
     */
    void loadImage(String path, ImageView imageview, boolean crop) {
        if (crop) {
            ImageLoader.getInstance().displayImage("localaeh256://" + path, imageview, getDisplayOptions());
        } else {
            ImageLoader.getInstance().displayImage("file://" + path, imageview, getDisplayOptions());
        }
    }

    private DisplayImageOptions displayOptions;

    /**
     * Built once on first use. Images are cached in memory only and never on disk.
     */
    private DisplayImageOptions getDisplayOptions() {
        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder().cacheOnDisk(false).cacheInMemory(true).build();
        }
        return displayOptions;
    }

    /**
     * These overloads default delete to false and the destination to the folder this screen shows.
     */
    private void importUris(Uri[] uris, int itemType) {
        importUris(uris, itemType, false);
    }

    private void importUris(Uri[] uris, int itemType, boolean delete) {
        importUris(uris, itemType, delete, getCurrentFolderId());
    }

    private void importFiles(File[] files, int itemType) {
        importFiles(files, itemType, false);
    }

    private void importFiles(File[] files, int itemType, boolean delete) {
        importFiles(files, itemType, delete, getCurrentFolderId());
    }

    /**
     * A null array does nothing. The save starts only when the external storage state equals
     * "mounted". Otherwise an OK-only notice is shown, and the save dialog and task are never
     * started.
     */
    private void saveItemsToStorage(FileEntry[] items) {
        if (items != null) {
            if (Environment.getExternalStorageState() == null || !Environment.getExternalStorageState().equals("mounted")) {
                new AlertDialog.Builder(this).setNeutralButton(R.string.btn_ok1, null).setMessage(R.string.view_saveback_sdcard).create().show();
            } else {
                getSaveProcessingDialog().setMessage(getString(R.string.view_save_back_processing));
                getSaveProcessingDialog().show();
                markIdle();
                executeTask(new SaveToGalleryTask(this, items));
            }
        }
    }

    void onFolderButtonClicked() {
        onCreateFolder();
    }

    /**
     * Does nothing when the selection is empty. The no button and cancelling the dialog both go to
     * IdleReleaseListener, yes goes to SelectionConfirmListener, and the message is formatted with
     * the number of selected entries.
     */
    void confirmDelete() {
        if (!getSelectedItems().isEmpty()) {
            DialogInterface.OnClickListener listener = new SelectionConfirmListener(this);
            IdleReleaseListener release = new IdleReleaseListener(this);
            String content = String.format(getString(R.string.safe_delete_confirm), getSelectedItems().size());

            new AlertDialog.Builder(this).setNegativeButton(R.string.safe_delete_confirm_no, release).setOnCancelListener(release).setPositiveButton(R.string.safe_delete_confirm_yes, listener).setMessage(content).create().show();
            markIdle();
        }
    }

    AlertDialog getDeleteProcessingDialog() {
        if (deleteProcessingDialog == null) {
            deleteProcessingDialog = new AlertDialog.Builder(this).setMessage(R.string.view_share_delete_processing).setCancelable(false).create();
        }
        return deleteProcessingDialog;
    }

    private void openFolder(int position) {
        Intent intent;
        // These ids open their own activities, and any other id opens SafeActivity. The id goes
        // out as the "folder" extra, so the new screen's getCurrentFolderId returns it.
        if (position == 2147483646) {
            intent = new Intent(this, NotesActivity.class);
        } else if (position == 2147483645) {
            intent = new Intent(this, VoicesActivity.class);
        } else {
            intent = new Intent(this, SafeActivity.class);
        }
        intent.putExtra("folder", position);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Turns the selection into a flat list of entries. Each positive key is looked up by id among
     * the current folder's entries. Each negative key queues folder -key.
     */
    void saveSelectedItems() {
        if (!getSelectedItems().isEmpty()) {
            final ArrayList itemsToSave = new ArrayList();
            final ArrayList folderSelected = new ArrayList();
            ArrayList allItems = ((TimeLockApplication) getApplication()).getFolderEntries(getCurrentFolderId());

            // An exception on one key skips only that key. For example, a key of 0 goes down the
            // folder branch and queues folder 0.
            for (Enumeration e = getSelectedItems().keys(); e.hasMoreElements(); ) {
                try {
                    int id = ((Integer) e.nextElement()).intValue();

                    if (id > 0) {
                        for (int i = 0; i < allItems.size(); i++) {
                            if (((FileEntry) allItems.get(i)).getId() == id) {
                                itemsToSave.add(allItems.get(i));
                                break;
                            }
                        }
                    } else {
                        folderSelected.add(Integer.valueOf(-id));
                    }
                } catch (Exception ignored) {
                }
            }

            // The queue grows while it is being walked, because the loop rereads its size on each
            // pass. If folder 5 is selected and lists folder 7 among its extras, the queue becomes
            // [5, 7] and the items of both folders are saved. The inner scan keeps an id from
            // being queued twice. A missing folder throws inside the try and is skipped.
            Hashtable allFolders = ((TimeLockApplication) getApplication()).getFolderTable();
            for (int i = 0; i < folderSelected.size(); i++) {
                try {
                    ExtendedRecord folder = (ExtendedRecord) allFolders.get(folderSelected.get(i));
                    itemsToSave.addAll(folder.getItems());

                    for (int j = 0; j < folder.getExtras().size(); j++) {
                        int key = ((FolderRecord) folder.getExtras().get(j)).getId();
                        boolean exsisted = false;
                        for (int k = 0; k < folderSelected.size(); k++) {
                            if (((Integer) folderSelected.get(k)).intValue() == key) {
                                exsisted = true;
                                break;
                            }
                        }
                        if (!exsisted) {
                            folderSelected.add(Integer.valueOf(key));
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            FileEntry[] selected = new FileEntry[itemsToSave.size()];
            for (int i = 0; i < itemsToSave.size(); i++) {
                selected[i] = (FileEntry) itemsToSave.get(i);
            }

            // The save starts first. Leaving multi-select mode afterwards clears the selection
            // through showSelectionMode.
            saveItemsToStorage(selected);
            setMultiSelectMode(false);
        }
    }

    AlertDialog getSaveProcessingDialog() {
        if (saveProcessingDialog == null) {
            saveProcessingDialog = new AlertDialog.Builder(this).setMessage(R.string.view_save_back_processing).setCancelable(false).create();
        }
        return saveProcessingDialog;
    }

    /**
     * position is the index within the folder's entry list, not an item id, and the folder id goes
     * along so the viewer can read the same list.
     */
    private void openViewer(int position) {
        Intent intent = new Intent(this, ViewActivity.class);
        intent.putExtra(ViewActivity.INDEX_EXTRA, position);
        intent.putExtra("folder", getCurrentFolderId());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold_fade_out);
    }

    // Getter
    protected Hashtable getSelectedItems() {
        if (selectedItems == null) {
            selectedItems = new Hashtable();
        }
        return selectedItems;
    }

    private void initSettingButton() {
        findViewById(R.id.setting).setOnClickListener(settingClickListener);
    }

    final void onSettingClicked() {
        openSettings();
    }

    /**
     * Only the root screen (id 0) releases the application's folders and may play sound 6 when
     * safe sounds are active. A nested folder just finishes and slides back.
     */
    private void exitSafe() {
        if (getCurrentFolderId() == 0) {
            ((TimeLockApplication) getApplication()).releaseFolders();
            finish();
            overridePendingTransition(R.anim.slide_in_from_top, R.anim.hold_fade_out);
            if (((TimeLockApplication) getApplication()).isSoundSafeActive()) {
                playSound(6);
            }
        } else {
            finish();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
    }

    /**
     * Resets each selected row to the opaque grey 0xFF545454 and empties the table. This does not
     * touch button visibility, which setMultiSelectMode handles.
     */
    protected void clearSelection() {
        for (View v : (Collection<View>) getSelectedItems().values()) {
            v.setBackgroundColor(0xFF545454);
        }
        getSelectedItems().clear();
        multiSelect = false;
    }

    protected void bindButtons() {
        findViewById(R.id.add).setOnClickListener(addClickListener);
        findViewById(R.id.folder).setOnClickListener(folderClickListener);
        findViewById(R.id.delete).setOnClickListener(deleteClickListener);
        findViewById(R.id.save).setOnClickListener(saveClickListener);
    }

    protected void showAddOptions() {
        DialogInterface.OnClickListener selectFromDialog = new ImportDialogListener(this);

        String[] all = getResources().getStringArray(R.array.safe_add_options);
        // The gallery photo and video, capture and record labels, then create folder, as
        // ImportDialogListener reads them. For folder 2147483642, or without feature KEYS[1], the
        // last option is dropped.
        String[] items = {all[0], all[2], all[4], all[5], all[all.length - 1]};
        if (getCurrentFolderId() == 2147483642 || !((TimeLockApplication) getApplication()).getSettingBoolean(FeatureKeys.KEYS[1])) {
            String[] temp = new String[items.length - 1];
            for (int i = 0; i < temp.length; i++) {
                temp[i] = items[i];
            }
            items = temp;
        }

        // The icon array always has five entries, even when the option list was cut to four.
        DrawableArrayAdapter adapter = new DrawableArrayAdapter(this, this, android.R.layout.select_dialog_item, android.R.id.text1, items,
                new int[]{R.drawable.icon_import_photo, R.drawable.icon_import_video, R.drawable.icon_import_capture, R.drawable.icon_import_record, R.drawable.icon_import_folder});
        // Cancelling goes to IdleReleaseListener. markIdle runs after the chooser is shown.
        new AlertDialog.Builder(this).setTitle(R.string.safe_add_message).setAdapter(adapter, selectFromDialog).setOnCancelListener(new IdleReleaseListener(this)).create().show();
        markIdle();
    }

    /**
     * Built once and non-cancelable. showAddProgress sets the message again before each show.
     */
    protected AlertDialog getAddProcessingDialog() {
        if (addProcessingDialog == null) {
            addProcessingDialog = new AlertDialog.Builder(this).setMessage(R.string.safe_add_processing).setCancelable(false).create();
        }
        return addProcessingDialog;
    }

    protected void showAddProgress() {
        getAddProcessingDialog().setMessage(getString(R.string.safe_add_processing));
        getAddProcessingDialog().show();
        markIdle();
    }

    protected void hideAddProgress() {
        // markActive runs only if the dialog was showing, which pairs it with the markIdle in
        // showAddProgress. Calling this with no dialog up is a no-op.
        if (getAddProcessingDialog().isShowing()) {
            getAddProcessingDialog().dismiss();
            markActive();
        }
    }

    /**
     * The folder DAO is the tracker returned by getTracker. The item DAO is opened and closed in
     * startTracking and stopTracking. Both are created lazily on first use.
     */
    protected ContentDao getFolderDatabase() {
        if (folderDatabase == null) {
            folderDatabase = new ContentDao(this);
        }
        return folderDatabase;
    }

    protected FolderDao getItemDatabase() {
        if (itemDatabase == null) {
            itemDatabase = new FolderDao(this);
        }
        return itemDatabase;
    }

    protected void onFolderChanged(int newFolder) {
    }

    protected void onCreateFolder() {
    }

    /**
     * With no "folder" extra the result is 0, which onCreate and exitSafe treat as the root
     * screen.
     */
    protected int getCurrentFolderId() {
        return getIntent().getIntExtra("folder", 0);
    }

    /**
     * A non-negative index is an item id. It is turned into a list position by scanning the
     * current folder's entries, and nothing opens if no entry has that id. A negative index is a
     * negated folder id, so -5 opens folder 5.
     */
    protected void onItemClicked(int index) {
        Log.d("meobudebug", "clicked on id: " + index);
        if (index >= 0) { // if item clicked
            ArrayList allItems = ((TimeLockApplication) getApplication()).getFolderEntries(getCurrentFolderId());
            int position = -1;
            for (int i = 0; i < allItems.size(); i++) {
                if (((FileEntry) allItems.get(i)).getId() == index) {
                    position = i;
                    break;
                }
            }
            if (position >= 0) {
                openViewer(position);
            }
        } else { // if folder clicked
            openFolder(-index);
        }
    }

    protected boolean canSelect(int index) {
        return false;
    }

    @Override
    protected boolean isShakeEnabled() {
        return true;
    }

    // Getter
    Bitmap getNormalFolderIcon() {
        if (normalFolderIcon == null) {
            normalFolderIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_folder_normal);
        }
        return normalFolderIcon;
    }

    // Getter
    Bitmap getSecuredFolderIcon() {
        if (securedFolderIcon == null) {
            securedFolderIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_folder_secured);
        }
        return securedFolderIcon;
    }

    // Getter
    Bitmap getIntruderFolderIcon() {
        if (intruderFolderIcon == null) {
            intruderFolderIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_folder_intruder);
        }
        return intruderFolderIcon;
    }

    // Getter
    Bitmap getNotesFolderIcon() {
        if (notesFolderIcon == null) {
            notesFolderIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_folder_notes);
        }
        return notesFolderIcon;
    }

    // Getter
    Bitmap getVoiceFolderIcon() {
        if (voiceFolderIcon == null) {
            voiceFolderIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_folder_voice);
        }
        return voiceFolderIcon;
    }

    // Getter
    Bitmap getAttachmentFolderIcon() {
        if (attachmentFolderIcon == null) {
            attachmentFolderIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_folder_attachment);
        }
        return attachmentFolderIcon;
    }

    // Getter
    Bitmap getAppIcon() {
        if (appIcon == null) {
            appIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        }
        return appIcon;
    }

    // Getter
    Bitmap getPdfIcon() {
        if (pdfIcon == null) {
            pdfIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_item_pdf);
        }
        return pdfIcon;
    }

    // Getter
    Bitmap getWordIcon() {
        if (wordIcon == null) {
            wordIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_item_word);
        }
        return wordIcon;
    }

    // Getter
    Bitmap getExcelIcon() {
        if (excelIcon == null) {
            excelIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_item_excel);
        }
        return excelIcon;
    }

    /**
     * The picker callbacks below differ only in the FileType ordinal and the delete flag. The
     * single Uri, single File and captured-file callbacks pass delete true. The array callbacks
     * and onItemsSelected pass false. Each import goes into the folder shown.
     */
    @Override
    protected void onUriSelected(Uri selectedPhoto) {
        importUris(new Uri[]{selectedPhoto}, FileType.Video.ordinal(), true);
    }

    @Override
    protected void onUrisPicked(Uri[] selected) {
        importUris(selected, FileType.Video.ordinal());
    }

    @Override
    protected void onUrisSelected(Uri[] selected) {
        importUris(selected, FileType.Photo.ordinal());
    }

    @Override
    protected void onFileSelected(File selected) {
        importFiles(new File[]{selected}, FileType.Photo.ordinal(), true);
    }

    @Override
    protected void onFilesPicked(File[] selected) {
        importFiles(selected, FileType.Video.ordinal());
    }

    @Override
    protected void onFilesSelected(File[] selected) {
        importFiles(selected, FileType.Photo.ordinal());
    }

    @Override
    protected void onItemsSelected(PickedItem[] picked) {
        importItems(picked, FileType.Photo.ordinal(), false);
    }

    /**
     * A count of 1 gets the plain message, and any other count is formatted into the counted
     * message. The positive button passes the file to EmailSupportListener, and the negative
     * button only closes the dialog.
     */
    protected void showUnsupportedDialog(File file, int count) {
        String content;
        if (count == 1) {
            content = getString(R.string.safe_add_notsupport);
        } else {
            content = String.format(getString(R.string.safe_add_notsupport_count), count);
        }
        DialogInterface.OnClickListener resendReport = new EmailSupportListener(this, file);

        new AlertDialog.Builder(this).setMessage(content).setNegativeButton(R.string.btn_ok1, null).setPositiveButton(R.string.safe_import_faile_support, resendReport).create().show();
    }

    @Override
    protected void loadImage(String path, ImageView imageview) {
        if (((MediaApplication) getApplication()).isImageLoaderEnabled()) {
            loadImage(path, imageview, false);
        }
    }

    protected void refreshList(boolean forced) {
        boolean changed = false;

        // getFolder must return a folder for the current id. Its timestamp decides whether the
        // list is stale.
        ExtendedRecord folder = ((TimeLockApplication) getApplication()).getFolder(getCurrentFolderId());
        if (folder.timestamp != folderVersion) {
            folderVersion = folder.timestamp;
            changed = true;
        }

        // The record's list is copied, never changed in place. A list of exactly one entry is
        // emptied. Then the copy is padded with session entries, so 3 entries become 5 rows and 1
        // entry becomes 5 padding rows.
        ArrayList covers = folder.getList();
        ArrayList temp;
        if (covers == null) {
            temp = new ArrayList();
        } else {
            temp = new ArrayList(covers);
        }
        if (temp.size() == 1) {
            temp.clear();
        }

        // pad the list to at least five rows
        for (int i = temp.size(); i < 5; i++) {
            temp.add(TimeLockApplication.getSession());
        }

        // A change in row count also forces a full refresh. On the first call items is null, so
        // only the timestamp can mark a change.
        if (items != null && items.size() != temp.size()) {
            changed = true;
        }

        items = temp;

        if (changed || forced) {
            listAdapter.refresh();
        } else {
            // Nothing structural changed, so only the first visible HeaderGroup row is rebound in
            // place. Its existing child view (i - first) is passed back to getView, and the loop
            // stops after that row.
            View v;
            ListView list = (ListView) findViewById(R.id.list);
            int first = list.getFirstVisiblePosition();
            int last = list.getLastVisiblePosition();

            for (int i = first; i <= last; i++) {
                if (items.get(i) instanceof HeaderGroup) {
                    v = list.getChildAt(i - first);
                    list.getAdapter().getView(i, v, list);
                    break;
                }
            }
        }
    }

    /**
     * A null array does nothing. Otherwise the non-cancelable delete dialog is shown and
     * DeleteItemsTask receives the ids.
     */
    protected void deleteItems(int[] selected) {
        if (selected != null) {
            getDeleteProcessingDialog().show();
            markIdle();
            executeTask(new DeleteItemsTask(this, selected));
        }
    }

    /**
     * Picked items and files go through runTask, while importUris uses executeTask. All three show
     * the add dialog first, and hideAddProgress closes it.
     */
    protected void importItems(PickedItem[] src, int itemType, boolean delete) {
        showAddProgress();
        runTask(new PickedItemImportTask(this, src, itemType, delete));
    }

    protected void importUris(Uri[] src, int itemType, boolean delete, int dest) {
        showAddProgress();
        executeTask(new UriImportTask(this, src, itemType, dest, delete));
    }

    protected void importFiles(File[] src, int itemType, boolean delete, int dest) {
        showAddProgress();
        runTask(new ImportTask(this, src, itemType, dest, delete));
    }

    /**
     * Called from onResume through loadContent, so the folder is reloaded each time the screen
     * returns.
     */
    protected void loadFolder() {
        executeCompat(new LoadTask(this));
    }

    protected void onFolderLoaded() {
    }

    protected void reloadItems() {
        refreshList(true);
    }

    protected void loadContent() {
        loadFolder();
    }

    /**
     * The toast and the clearing of the selection run only on a real change. The button visibility
     * is applied on every call, so onResume and onPause also bring the buttons back in line. For
     * folder 2147483642 the add button is left as onCreate set it.
     */
    protected void setMultiSelectMode(boolean enabled) {
        if (multiSelect != enabled) {
            showSelectionMode(enabled);
            multiSelect = enabled;
        }

        if (enabled == false) {
            if (getCurrentFolderId() != 2147483642) {
                findViewById(R.id.add).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.save).setVisibility(View.GONE);
            findViewById(R.id.delete).setVisibility(View.GONE);
        } else {
            if (getCurrentFolderId() != 2147483642) {
                findViewById(R.id.add).setVisibility(View.GONE);
            }
            findViewById(R.id.save).setVisibility(View.VISIBLE);
            findViewById(R.id.delete).setVisibility(View.VISIBLE);
        }
    }

    protected void showSelectionMode(boolean enabled) {
        Toast.makeText(this, "Multiple Selection Mode: " + (enabled ? "ON" : "OFF"), Toast.LENGTH_SHORT).show();
        if (!enabled) {
            clearSelection();
        }
    }

    @Override
    protected void onFileCaptured(File captured) {
        importFiles(new File[]{captured}, FileType.Video.ordinal(), true);
    }

    /**
     * Back first leaves multi-select mode, and only a second press exits.
     */
    @Override
    public void onBackPressed() {
        if (multiSelect) {
            setMultiSelectMode(false);
        } else {
            exitSafe();
        }
    }

    /**
     * restoring is set before super.onCreate. The layout and title depend on the folder id. A
     * named folder whose lookup throws keeps the generic title. initList and bindButtons must run
     * after setContentView, because they look up the list and the buttons in the chosen layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        restoring = true;

        super.onCreate(savedInstanceState);
        if (getCurrentFolderId() == 0) {
            setContentView(R.layout.activity_safe);
        } else {
            if (getCurrentFolderId() == 2147483642) {
                setContentView(R.layout.activity_safe_folder);
                ((TextView) findViewById(R.id.title)).setText(R.string.safe_folder_spy_title);
                findViewById(R.id.add).setVisibility(View.GONE);
            } else if (getCurrentFolderId() == Integer.MAX_VALUE) {
                setContentView(R.layout.activity_safe_folder);
                ((TextView) findViewById(R.id.title)).setText(R.string.safe_folder_secured_title);
            } else if (getCurrentFolderId() == 2147483644) {
                setContentView(R.layout.activity_safe_folder);
                ((TextView) findViewById(R.id.title)).setText(R.string.attachment_folder);
            } else {
                setContentView(R.layout.activity_safe_folder);
                String current = getString(R.string.safe_folder_title);

                try {
                    current = ((ExtendedRecord) ((TimeLockApplication) getApplication()).getFolderTable().get(getCurrentFolderId())).getName();
                } catch (Exception ignored) {
                }

                ((TextView) findViewById(R.id.title)).setText(current);
            }
        }

        initList();
        bindButtons();
        initSettingButton();
    }

    /**
     * Progress dialogs and multi-select are closed when the screen leaves, and markActive runs so
     * the idle calls made when they opened are not left pending.
     */
    @Override
    protected void onPause() {
        super.onPause();
        markActive();
        hideAddProgress();
        setMultiSelectMode(false);
        if (this.getDeleteProcessingDialog().isShowing()) {
            getDeleteProcessingDialog().dismiss();
        }
        if (this.getSaveProcessingDialog().isShowing()) {
            getSaveProcessingDialog().dismiss();
        }
    }

    /**
     * The cached passcode is restored only when the application's lock code is null or empty, so
     * an existing code is never overwritten.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        if (restoring) {
            restoring = false;
        }

        super.onRestoreInstanceState(state);
        if (state.containsKey("cachePasscode")) {
            String cache = state.getString("cachePasscode");
            if (cache != null && (TimeLockApplication.getLockCode() == null || TimeLockApplication.getLockCode().length() <= 0)) {
                TimeLockApplication.setLockCode(cache);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setMultiSelectMode(false);
        loadContent();
    }

    /**
     * Stores the current passcode under "cachePasscode", the key onRestoreInstanceState reads.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cachePasscode", getPasscode());
    }

    /**
     * A shake exits right away, without checking multi-select mode the way back does.
     */
    @Override
    protected void onShake() {
        exitSafe();
    }
}
