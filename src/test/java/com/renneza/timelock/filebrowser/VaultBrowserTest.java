/*
 * Robolectric tests of BrowserActivity, started with a type extra that chooses which files and
 * drawer bookmarks it shows. Helpers create empty files, tap drawer entries and grid cells through
 * their adapters, and wait for the listing, which loads on an AsyncTask, by sleeping and idling
 * the main looper. The tests cover listing pictures with folders first, entering and leaving a
 * folder, selecting and deselecting all, returning the chosen paths, and which place each drawer
 * entry opens for documents and for no type.
 */
package com.renneza.timelock.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.renneza.timelock.pro.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The built-in file browser with its drawer of storage places.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultBrowserTest {

    static File file(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        // Creates an empty file; the browser cares here only about its name and extension.
        new FileOutputStream(f).close();
        return f;
    }

    static BrowserActivity start(int type) {
        // The type extra chooses the file filter and the bookmark set; the tests use 1, 4 and -1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    static void openBookmark(BrowserActivity browser, int position) throws Exception {
        ListView menu = browser.findViewById(R.id.menulist);
        // Takes a real row view from the adapter so that the click reaches the list's item click
        // listener as a tap would.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        waitForList(browser);
    }

    /** The listing runs on an AsyncTask; its result is posted back to the main looper. */
    static void waitForList(BrowserActivity browser) throws Exception {
        // Waits a fixed 1.5 s in 10 ms steps, idling the main looper each time so the posted
        // listing result is applied; it does not check whether the listing has finished.
        for (int i = 0; i < 150; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static List<String> names(BrowserActivity browser) {
        List<String> names = new ArrayList<>();
        for (Object o : browser.adapter.getItems()) names.add(((FileItem) o).name);
        return names;
    }

    static void tap(BrowserActivity browser, String name, boolean longPress) throws Exception {
        GridView grid = browser.findViewById(R.id.grid);
        // Looks the position up by name, because apart from folders coming first, the test does
        // not rely on the listing order.
        int position = names(browser).indexOf(name);
        android.view.View cell = grid.getAdapter().getView(position, null, grid);
        // A long press calls the grid's long-click listener directly with the cell and its
        // position.
        if (longPress) grid.getOnItemLongClickListener().onItemLongClick(grid, cell, position, position);
        else grid.performItemClick(cell, position, position);
        // Only a plain tap on a folder starts a new listing, so only that case waits.
        if (((FileItem) browser.adapter.getItems().get(position)).isFolder && !longPress) waitForList(browser);
    }

    @Test
    public void picturesAreListedFoldersEnteredAndTheSelectionReturned() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        file(pictures, "a.png");
        file(pictures, "b.png");
        file(pictures, "notes.txt");
        File inner = file(new File(pictures, "trip"), "c.png");
        BrowserActivity browser = start(1);

        openBookmark(browser, 1);
        // The folder is listed first, and notes.txt is left out because type 1 lists only
        // pictures.
        assertEquals("trip", names(browser).get(0));
        assertEquals(new HashSet<>(List.of("trip", "a.png", "b.png")), new HashSet<>(names(browser)));

        tap(browser, "trip", false);
        assertEquals(List.of("c.png"), names(browser));
        // Back inside a subfolder returns to the parent listing instead of finishing the activity.
        browser.onBackPressed();
        waitForList(browser);
        assertFalse(browser.isFinishing());
        assertEquals(3, names(browser).size());

        shadowOf(browser).clickMenuItem(R.id.action_select);
        // Select-all counts the two pictures, not the folder.
        assertEquals(2, browser.selectedCount);
        shadowOf(browser).clickMenuItem(R.id.action_deselect);
        assertEquals(0, browser.selectedCount);

        tap(browser, "a.png", false);
        // Long-pressing the folder selects it; the result then holds the picture inside it, not
        // the folder's own path.
        tap(browser, "trip", true);
        shadowOf(browser).clickMenuItem(R.id.action_done);
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        ArrayList<String> chosen = shadowOf(browser).getResultIntent().getStringArrayListExtra("selected_paths");
        assertEquals(new HashSet<>(List.of(new File(pictures, "a.png").getPath(), inner.getPath())), new HashSet<>(chosen));
    }

    @Test
    public void documentBrowserListsDocumentsAndItsDrawerOpensTheRightPlace() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        file(root, "plan.pdf");
        file(root, "photo.png");
        BrowserActivity browser = start(4);
        ListView menu = browser.findViewById(R.id.menulist);
        String[] bookmarks = browser.getResources().getStringArray(R.array.browsefile_bookmarks);
        // For type 4 the drawer shows entries 0 and 3 of the shared bookmark array, so drawer
        // position 1 maps to array index 3.
        assertEquals(bookmarks[0], menu.getAdapter().getItem(0));
        assertEquals(bookmarks[3], menu.getAdapter().getItem(1));

        openBookmark(browser, 0);
        assertTrue(names(browser).contains("plan.pdf"));
        // The document filter keeps plan.pdf and drops photo.png.
        assertFalse(names(browser).contains("photo.png"));

        openBookmark(browser, 1);
        // Index 0 of the path stack is the place that the last bookmark opened.
        assertEquals("/storage", browser.getPathStack().get(0));
    }

    @Test
    public void withNoTypeTheDrawerOpensMoviesAndStorage() throws Exception {
        // With type -1, drawer positions 2 and 3 open the movies folder and /storage.
        BrowserActivity browser = start(-1);
        openBookmark(browser, 2);
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath(),
                browser.getPathStack().get(0));
        openBookmark(browser, 3);
        assertEquals("/storage", browser.getPathStack().get(0));
    }
}
