/*
 * Shows a grid file picker and returns the chosen paths to the activity that started it. The
 * "type" extra sets the mode: 1 images, 2 videos, 3 documents, 4 any file, and none counts as both
 * images and videos. The path stack holds where the user has browsed, and reloadList refreshes the
 * grid after each change. The selection table and selectedCount are shared with the click handlers
 * and GridAdapter. When selectedCount moves between zero and non-zero, the options menu is
 * rebuilt. Done expands any selected folders through directoryWalker and returns every path in
 * "selected_paths", which getSelectedFiles turns back into files.
 */
package com.renneza.timelock.filebrowser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renneza.timelock.pro.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import solutions.meobu.common.activity.MenuActivity;
import solutions.meobu.common.list.BaseListAdapter;

public class BrowserActivity extends MenuActivity {
    /**
     * Holds FileItem objects; the click handlers and setAllSelected cast its items to FileItem by
     * position.
     */
    final BaseListAdapter adapter = new GridAdapter(this,
            R.layout.filebrowser_item);
    final FileCollector fileCollector = new FileListCollector(this);
    private final AdapterView.OnItemClickListener itemClickListener = new ItemClickHandler(
            this);
    private final AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickHandler(this);
    private final FileCollector directoryWalker = new DirectoryWalker(this);
    /**
     * Number of selection entries currently set to true. The click handlers and setAllSelected
     * keep it in step with the selection table.
     */
    int selectedCount;
    private DisplayImageOptions imageOptions = null;
    private Drawable checkedDrawable;
    private Drawable defaultImageDrawable;
    private Drawable videoDrawable;
    private Drawable folderDrawable;
    /**
     * Browsing history. Opening a folder pushes its path and back pops one entry. A bookmark
     * clears the stack and pushes a single root.
     */
    private ArrayList pathStack;
    /**
     * Maps a path to whether it is selected. Deselected paths stay in the table as false, so each
     * check reads the value as well as containsKey.
     */
    private Hashtable selection = null;

    public static void startForImages(final Activity activity,
                                      final int requestCode) {
        Intent intent = new Intent(activity, BrowserActivity.class);
        // getBrowseType() reads this value to decide which file kinds are listed.
        intent.putExtra("type", 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Type 2 lists videos only; isImagesMode is false for it.
     */
    public static void startForVideos(final Activity activity,
                                      final int requestCode) {
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra("type", 2);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Type 4 lists documents and other files, but not images or videos.
     */
    public static void startForFiles(final Activity activity,
                                     final int requestCode) {
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra("type", 4);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns null when the intent or its "selected_paths" extra is missing, because the resulting
     * NullPointerException is caught.
     */
    public static final File[] getSelectedFiles(final Intent intent) {
        File[] files = null;
        try {
            final ArrayList<String> selectedFiles = intent
                    .getStringArrayListExtra("selected_paths");
            files = new File[selectedFiles.size()];
            for (int i = 0; i < selectedFiles.size(); i++) {
                files[i] = new File(selectedFiles.get(i));
            }
        } catch (Exception e) {
            files = null;
        }
        return files;
    }

    /**
     * The unchecked drawable is null, so unchecking clears the check image.
     */
    void setCheckIcon(View itemView, boolean isCheck) {
        ImageView checkView = (ImageView) itemView.findViewById(R.id.check);
        if (isCheck) {
            checkView.setImageDrawable(getCheckedDrawable());
        } else {
            checkView.setImageDrawable(getUncheckedDrawable());
        }
    }

    /**
     * Applies one state to every file in the current list and skips folders. Only items whose
     * state differs change, and selectedCount moves by one for each. For example, selecting all
     * with one of three files already selected adds 2.
     */
    private void setAllSelected(boolean isSelect) {
        final int oldCount = selectedCount;
        GridView gridView = (GridView) findViewById(R.id.grid);
        int firstVisible = gridView.getFirstVisiblePosition();
        for (int i = 0; i < adapter.getItems().size(); i++) {
            FileItem item = (FileItem) adapter.getItems().get(i);
            if (!item.isFolder) {
                if (getSelection().containsKey(item.path)
                        && (Boolean) getSelection().get(item.path) == true) {
                    if (!isSelect) {
                        getSelection().put(item.path, false);
                        selectedCount--;
                        if (((i - firstVisible >= 0) && (i + firstVisible < gridView
                                .getChildCount())))
                            setCheckIcon(
                                    gridView.getChildAt(i - firstVisible), false);
                    }
                } else {
                    if (isSelect) {
                        getSelection().put(item.path, true);
                        selectedCount++;
                        if (((i - firstVisible >= 0) && (i + firstVisible < gridView
                                .getChildCount())))
                            setCheckIcon(
                                    gridView.getChildAt(i - firstVisible), true);
                    }
                }
            }
        }
        // Rebinding lets GridAdapter redraw check icons from the selection table, including cells
        // not touched above.
        adapter.notifyDataSetChanged();
        // Rebuilds the menu only when the count crosses zero. Selecting all from 0 to 3 switches
        // to the has-selection menu, while going from 2 to 3 leaves it as it is.
        if (isSelect) {
            if (oldCount == 0 && selectedCount >= 1) {
                invalidateOptionsMenu();
            }
        } else {
            if (oldCount >= 1 && selectedCount == 0) {
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Built once, with the default image shown while a thumbnail loads.
     */
    final DisplayImageOptions getImageOptions() {
        if (imageOptions == null) {
            imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(getDefaultImageDrawable())
                    .build();
        }
        return imageOptions;
    }

    final Drawable getCheckedDrawable() {
        if (checkedDrawable == null) {
            checkedDrawable = getResources().getDrawable(
                    R.drawable.checkbox_selected);
        }
        return checkedDrawable;
    }

    final Drawable getUncheckedDrawable() {
        return null;
    }

    private Drawable getDefaultImageDrawable() {
        if (defaultImageDrawable == null) {
            defaultImageDrawable = getResources().getDrawable(
                    R.drawable.default_img);
        }
        return defaultImageDrawable;
    }

    final Drawable getVideoDrawable() {
        if (videoDrawable == null) {
            videoDrawable = getResources().getDrawable(
                    R.drawable.default_video);
        }
        return videoDrawable;
    }

    final Drawable getFolderDrawable() {
        if (folderDrawable == null) {
            folderDrawable = getResources().getDrawable(
                    R.drawable.icon_folder_normal);
        }
        return folderDrawable;
    }

    final ArrayList getPathStack() {
        if (pathStack == null) {
            pathStack = new ArrayList<String>();
        }

        return pathStack;
    }

    final Hashtable getSelection() {
        if (selection == null) {
            selection = new Hashtable<String, Boolean>();
        }
        return selection;
    }

    /**
     * Starts a new FileListLoader. Each caller changes the path stack first.
     */
    final void reloadList() {
        new FileListLoader(this).execute(new Void[0]);
    }

    /**
     * The result pair passed to directoryWalker is [found paths, path→true table]. Files picked
     * directly are put in both, the same way the walker receives them for folders. Each entry's
     * exception is swallowed so one bad path does not stop the rest. Hashtable order is
     * unspecified, so the returned order is not the order of selection.
     */
    @SuppressWarnings("unchecked")
    private void finishWithSelection() {
        final ArrayList result = new ArrayList<Object>();
        final ArrayList<String> foundFiles = new ArrayList<String>();
        result.add(foundFiles);
        final Hashtable alreadyFound = new Hashtable<String, Boolean>();
        result.add(alreadyFound);
        for (Map.Entry<String, Boolean> select : (Set<Map.Entry<String, Boolean>>) getSelection()
                .entrySet()) {
            if (select.getValue()) {
                final String path = select.getKey();
                try {
                    File selectFile = new File(path);
                    if (selectFile.isDirectory()) {
                        directoryWalker.walk(path, false, result);
                    } else {
                        foundFiles.add(path);
                        alreadyFound.put(path, true);
                    }
                } catch (Exception e) {
                }
            }
        }

        Intent intent = new Intent();
        // Uses the same key that getSelectedFiles reads.
        intent.putStringArrayListExtra("selected_paths", foundFiles);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void bindMenuItem(final int position, final View convertView) {
        // Items 0 and 2 get the darker grey; both colours have alpha 0x88.
        if (position == 0 || position == 2) {
            convertView.setBackgroundColor(0x88444444);
        } else {
            convertView.setBackgroundColor(0x88888888);
        }
    }

    @Override
    protected void onMenuItemSelected(int position) {
        super.onMenuItemSelected(position);
        // Positions are indexes into the list built by getMenuItems. 0 shows external storage, 1
        // pictures or movies by mode, 2 "/storage", and 3 on its entries. The document modes list
        // no pictures/movies bookmark, so their later positions are one lower. With no type both
        // pictures (1) and movies (2) are listed, so the positions from 2 on are one higher.
        final boolean movies = !isImagesMode() || position == 2;
        // For type 4, a tap on position 2 becomes 3 and opens the first entry of /storage.
        if (isAnyFileMode() && position >= 1)
            position++;
        else if (isImagesMode() && isVideosMode() && position >= 2)
            position--;
        if (position == 0) {
            getPathStack().clear();
            getPathStack().add(
                    Environment.getExternalStorageDirectory().getAbsolutePath());
            reloadList();
        } else if (position == 1) {
            getPathStack().clear();
            if (!movies)
                getPathStack().add(
                        Environment
                                .getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_PICTURES)
                                .getAbsolutePath());
            else
                getPathStack()
                        .add(Environment
                                .getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_MOVIES)
                                .getAbsolutePath());
            reloadList();
        } else if (position == 2) {
            getPathStack().clear();
            getPathStack().add("/storage");
            reloadList();
        } else if (position >= 3) {
            String path = null;
            // The same /storage listing that getMenuItems used for its ">> " items. If the listing
            // has changed or fails, path stays null and the deny toast is shown.
            int id = position - 3;
            try {
                path = new File("/storage").listFiles()[id].getAbsolutePath();
            } catch (Exception e) {
            }
            if (path != null) {
                getPathStack().clear();
                getPathStack().add(path);
                reloadList();
            } else
                Toast.makeText(BrowserActivity.this,
                        R.string.browsefile_bookmark_deny, Toast.LENGTH_SHORT)
                        .show();
        }
    }

    /**
     * Gives -1 when the activity was started without a type.
     */
    protected int getBrowseType() {
        return getIntent().getIntExtra("type", -1);
    }

    protected boolean isImagesMode() {
        return getBrowseType() == 1 || getBrowseType() == -1;
    }

    protected boolean isVideosMode() {
        return getBrowseType() == 2 || getBrowseType() == -1;
    }

    protected boolean isDocumentMode() {
        return getBrowseType() == 3;
    }

    /**
     * Type 3 counts as any-file mode as well, so documents and other files are listed for both 3
     * and 4.
     */
    protected boolean isAnyFileMode() {
        return getBrowseType() == 4 || getBrowseType() == 3;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ArrayList getMenuItems() {
        final ArrayList items = new ArrayList<String>();
        final String[] menus = getResources().getStringArray(
                R.array.browsefile_bookmarks);
        for (int i = 0; i < menus.length; i++) {
            // Bookmark 1 is listed only when isImagesMode() holds, bookmark 2 only when
            // isVideosMode() holds. All others are always listed.
            if ((i != 1 || isImagesMode()) && (i != 2 || isVideosMode()))
                items.add(menus[i]);
        }
        // Adds one ">> name" item per entry of /storage. A null listing throws, is caught, and
        // leaves only the bookmarks.
        try {
            File[] dirs = new File("/storage").listFiles();
            for (int i = 0; i < dirs.length; i++) {
                items.add(">> " + dirs[i].getName());
            }
        } catch (Exception e) {
        }
        return items;
    }

    @Override
    public void onBackPressed() {
        // Pops one folder and reloads. If that empties the stack, the activity closes instead of
        // showing an empty list, so back from a single root leaves it.
        if (getPathStack().isEmpty()) {
            super.onBackPressed();
        } else {
            getPathStack().remove(getPathStack().size() - 1);
            if (!getPathStack().isEmpty()) {
                reloadList();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Connects the shared adapter and the two selection handlers to the grid.
        final GridView list = (GridView) findViewById(R.id.grid);
        list.setAdapter(adapter);
        list.setOnItemClickListener(itemClickListener);
        list.setOnItemLongClickListener(itemLongClickListener);
    }

    /**
     * Rebuilt through invalidateOptionsMenu when the selection count changes.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu matching whether anything is selected.
        if (selectedCount > 0) {
            getMenuInflater().inflate(R.menu.hasselect, menu);
        } else {
            getMenuInflater().inflate(R.menu.notselect, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Cancel closes without setting a result. Done returns the selection through
        // finishWithSelection.
        if (item.getItemId() == R.id.action_cancel) {
            finish();
        } else if (item.getItemId() == R.id.action_done) {
            finishWithSelection();
        } else if (item.getItemId() == R.id.action_select) {
            setAllSelected(true);
        } else if (item.getItemId() == R.id.action_deselect) {
            setAllSelected(false);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
