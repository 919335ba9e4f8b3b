/*
 * Checks TimeLockApplication's in-memory folder table against a real ContentDao and FolderDao
 * under Robolectric, looking at both the stored rows and the grid pages built from them. Each test
 * seeds the database directly through the DAOs or through the app's createFolder, addContent,
 * rename and remove calls. It then builds or re-reads a folder's page list with buildFolderPages
 * and getFolder. The helpers shape, folderIds and itemIds reduce those rows to short lists, so a
 * whole page layout can be compared in one assertion. setUp must run before the DAOs are used: it
 * first waits for the application to report its FeatureKeys.KEYS[1] setting as true.
 */
package com.renneza.timelock.pro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renneza.timelock.pro.android.data.ContentDao;
import com.renneza.timelock.pro.android.data.ContentRecord;
import com.renneza.timelock.pro.android.data.FolderDao;
import com.renneza.timelock.pro.android.data.FolderRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The folder table of TimeLockApplication: loading, folders, contents and the grid pages.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreFolderTableTest {
    /**
     * One day in milliseconds.
     */
    static final long DAY = 86400000L;
    /**
     * DAY1 is day 20000 after the epoch plus one hour, and DAY2 is the same hour one day later, so
     * contents dated with them fall under two separate day headers.
     */
    static final long DAY1 = 20000 * DAY + 3600000L, DAY2 = 20001 * DAY + 3600000L;
    /**
     * Ids of the fixed root folders; root lists them in the order SECURED, NOTES, SPY, VOICE,
     * RESERVED, ahead of any user folder.
     */
    static final int SECURED = Integer.MAX_VALUE, NOTES = 2147483646, VOICE = 2147483645,
            RESERVED = 2147483644, SPY = 2147483642;

    /**
     * Set afresh by setUp for every test; both DAOs are opened on the same application, so they
     * see the database the app reads.
     */
    TimeLockApplication app;
    ContentDao contents;
    FolderDao folders;

    @Before
    public void setUp() throws Exception {
        app = (TimeLockApplication) RuntimeEnvironment.getApplication();
        // Polls up to 500 times, idling the main looper and sleeping 10 ms each round (about 5 s
        // at most), until the setting reads true; if it never does, the loop just ends and the
        // test goes on.
        for (int i = 0; i < 500 && !app.getSettingBoolean(com.renneza.timelock.pro.android.data.FeatureKeys.KEYS[1]); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        contents = new ContentDao(app);
        folders = new FolderDao(app);
    }

    /**
     * Writes a file with the given name into the app's files directory, its contents being the
     * name's bytes, so a test can later check that the app deleted it.
     */
    File file(String name) throws Exception {
        File f = new File(app.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(name.getBytes());
        out.close();
        return f;
    }

    /**
     * Three real files named name, name + "3" and name + "6", the same suffixes storedContent uses
     * for path, thumbnail and encThumb; for "a" they are a, a3 and a6.
     */
    String[] files(String name) throws Exception {
        return new String[]{file(name).getPath(), file(name + "3").getPath(), file(name + "6").getPath()};
    }

    /**
     * Inserts a content row straight into the database, bypassing the app's table; the /x/ paths
     * are never created on disk. The returned record's getRowId is what itemIds results are
     * compared with.
     */
    ContentRecord storedContent(String name, long date, int folder) {
        ContentRecord r = new ContentRecord();
        r.setName(name);
        r.setDate(date);
        r.setPath("/x/" + name);
        r.setThumbnail("/x/" + name + "3");
        r.setEncThumb("/x/" + name + "6");
        r.setFolderId(folder);
        contents.insertRecord(r);
        return r;
    }

    /**
     * Turns each row into its class name without "Group", adding the item count for content and
     * folder rows, e.g. a FoldersGroup of four folders gives "Folders4" and a HeaderGroup just
     * "Header".
     */
    static List<String> shape(List rows) {
        List<String> s = new ArrayList<>();
        for (Object row : rows) {
            GroupItem g = (GroupItem) row;
            s.add(g.getClass().getSimpleName().replace("Group", "") + (g instanceof ContentGroup || g instanceof FoldersGroup ? g.getItemCount() : ""));
        }
        return s;
    }

    /**
     * Folder ids in display order across every FoldersGroup row; all other row kinds are skipped.
     */
    static List<Integer> folderIds(List rows) {
        List<Integer> ids = new ArrayList<>();
        for (Object row : rows) {
            if (row instanceof FoldersGroup) {
                for (Object f : ((FoldersGroup) row).getFolders()) ids.add(((Positioned) f).getId());
            }
        }
        return ids;
    }

    /**
     * Content item ids in display order across every ContentGroup row.
     */
    static List<Integer> itemIds(List rows) {
        List<Integer> ids = new ArrayList<>();
        for (Object row : rows) {
            if (row instanceof ContentGroup) {
                for (Object i : ((ContentGroup) row).getItems()) ids.add(((ListFileItem) i).getId());
            }
        }
        return ids;
    }

    @Test
    public void rootPagesAreBuiltFromTheDatabase() {
        // Trips sits in root with Inner inside it; one old item and five newer ones, a second
        // apart, go into root, and one more goes into Trips.
        FolderRecord trips = new FolderRecord();
        trips.setName("Trips");
        folders.insertFolder(trips);
        FolderRecord inner = new FolderRecord();
        inner.setName("Inner");
        inner.setFolder(trips.getId());
        folders.insertFolder(inner);
        ContentRecord old = storedContent("old", DAY1, 0);
        List<Integer> newer = new ArrayList<>();
        for (int i = 0; i < 5; i++) newer.add(storedContent("n" + i, DAY2 + i * 1000, 0).getRowId());
        storedContent("in trips", DAY1, trips.getId());

        // Root shows five fixed folders plus Trips, six in all, laid out as four and two. The five
        // DAY2 items split four and one under one header, and the DAY1 item gets its own header.
        // The item inside Trips does not appear in root.
        assertTrue(app.buildFolderPages(contents, folders, 0));
        List rows = app.getFolder(0).getList();
        assertEquals(List.of("FolderHeader", "Folders4", "Folders2", "Header", "Content4", "Content1", "Header", "Content1"),
                shape(rows));
        assertEquals(List.of(SECURED, NOTES, SPY, VOICE, RESERVED, trips.getId()), folderIds(rows));
        // newest first within the day, then the older day
        assertEquals(List.of(newer.get(4), newer.get(3), newer.get(2), newer.get(1), newer.get(0), old.getRowId()),
                itemIds(rows));
        // A day's header carries the newest time in that day, DAY2 + 4000 from n4.
        assertEquals(DAY2 + 4000, ((HeaderGroup) rows.get(3)).timestamp);
        // Trips' entries hold only its own content item; its subfolder Inner is kept among its
        // extras instead.
        assertEquals(1, app.getFolderEntries(trips.getId()).size());
        assertEquals("Inner", app.getFolder(trips.getId()).getExtras().get(0).getName());
    }

    @Test
    public void fixedRootFoldersFollowTheirSettings() {
        app.setSecuredFolderVisible(false);
        app.setNotesFolderVisible(false);
        // With Secured and Notes hidden, only SPY, VOICE and RESERVED remain among the root
        // folders.
        app.buildFolderPages(contents, folders, 0);
        assertEquals(List.of(SPY, VOICE, RESERVED), folderIds(app.getFolder(0).getList()));

        app.setSecuredFolderVisible(true);
        app.releaseFolders();
        app.buildFolderPages(contents, folders, 0);
        assertEquals(List.of(SECURED, SPY, VOICE, RESERVED), folderIds(app.getFolder(0).getList()));
        // the fixed folders show only in root
        app.createFolder("Sub", 0, folders);
        int sub = ((FolderRecord) folders.queryPage(0, 10).get(0)).getId();
        app.buildFolderPages(contents, folders, sub);
        // A subfolder with nothing in it gets a single EmptyGroup row.
        assertEquals(List.of("Empty"), shape(app.getFolder(sub).getList()));
    }

    @Test
    public void folderIsCreatedRenamedAndDeletedWithWhatItHolds() throws Exception {
        // Root's page is built before createFolder, which then adds Trips to that page with no
        // further build; root now shows six folders, four and two.
        app.buildFolderPages(contents, folders, 0);
        app.createFolder("Trips", 0, folders);
        FolderRecord stored = (FolderRecord) folders.queryPage(0, 10).get(0);
        int id = stored.getId();
        assertTrue(folderIds(app.getFolder(0).getList()).contains(id));
        assertEquals(List.of("FolderHeader", "Folders4", "Folders2"), shape(app.getFolder(0).getList()));

        // renameFolder changes both the stored row and the folder's entry in the table.
        app.renameFolder("Holidays", id, 0, folders);
        assertEquals("Holidays", ((FolderRecord) folders.queryPage(0, 10).get(0)).getName());
        assertEquals("Holidays", app.getFolder(id).getName());

        app.createFolder("Beach", id, folders);
        // Beach is the second stored folder row, so its id is read from index 1.
        int child = ((FolderRecord) folders.queryPage(0, 10).get(1)).getId();
        String[] a = files("a"), b = files("b");
        // One item in Trips and one in the nested Beach, so removing Trips has to reach two
        // levels.
        app.addContent("a.jpg", a, FileType.Photo.ordinal(), contents, folders, DAY1, id);
        app.addContent("b.jpg", b, FileType.Photo.ordinal(), contents, folders, DAY1, child);
        assertEquals(2, contents.queryPage(0, 10).size());

        // Removing Trips takes Beach with it, both content rows and all six files; root falls back
        // to its five fixed folders, shown as four and one.
        app.removeFolder(id, folders, contents);
        assertEquals(0, folders.queryPage(0, 10).size());
        assertEquals(0, contents.queryPage(0, 10).size());
        for (int i = 0; i < 3; i++) {
            assertFalse(new File(a[i]).exists());
            assertFalse(new File(b[i]).exists());
        }
        assertFalse(folderIds(app.getFolder(0).getList()).contains(id));
        assertEquals(List.of("FolderHeader", "Folders4", "Folders1"), shape(app.getFolder(0).getList()));
        // gone from the table and from root's subfolders, which its pages are rebuilt from
        assertNull(app.getFolder(id));
        assertNull(app.getFolder(child));
        assertTrue(app.getFolder(0).getExtras().stream().noneMatch(f -> f.getId() == id));
    }

    @Test
    public void contentIsAddedRenamedAndDeletedInItsPages() throws Exception {
        app.buildFolderPages(contents, folders, 0);
        app.createFolder("Box", 0, folders);
        int box = ((FolderRecord) folders.queryPage(0, 10).get(0)).getId();
        // Box's page is built and its rows are fetched once; the later shape checks on that same
        // list show addContent and deleteEntry editing it in place.
        app.buildFolderPages(contents, folders, box);
        List rows = app.getFolder(box).getList();
        String[][] paths = new String[5][];
        for (int i = 0; i < 5; i++) {
            paths[i] = files("f" + i);
            // f0 to f4 fall on DAY2 one second apart, and "old", a video, falls on DAY1.
            app.addContent("f" + i, paths[i], FileType.Photo.ordinal(), contents, folders, DAY2 + i * 1000, box);
        }
        app.addContent("old", files("old"), FileType.Video.ordinal(), contents, folders, DAY1, box);
        assertEquals(List.of("Header", "Content4", "Content1", "Header", "Content1"), shape(rows));
        // Entries run newest first, so index 1 is f3 at DAY2 + 3000, whose files are paths[3].
        ArrayList entries = app.getFolderEntries(box);
        FileEntry second = (FileEntry) entries.get(1);
        assertEquals(DAY2 + 3000, second.getTimestamp());

        // renameEntry changes the entry object held here as well as the stored row's name.
        app.renameEntry("renamed", second.getId(), box, contents);
        assertEquals("renamed", second.getDescription());
        boolean found = false;
        for (Object o : contents.queryPage(0, 10)) {
            found |= ((ContentRecord) o).getRowId() == second.getId() && "renamed".equals(((ContentRecord) o).getName());
        }
        assertTrue(found);

        // Deleting f3 removes its main file and its "6" file. The rows regroup to four items on
        // DAY2 and one on DAY1 without a rebuild.
        app.deleteEntry(second, contents, box);
        assertFalse(new File(paths[3][0]).exists());
        assertFalse(new File(paths[3][2]).exists());
        assertEquals(5, contents.queryPage(0, 10).size());
        assertFalse(itemIds(rows).contains(second.getId()));
        assertEquals(List.of("Header", "Content4", "Header", "Content1"), shape(rows));
        // A full rebuild from the database still succeeds, and f3's properties do not come back.
        assertTrue(app.buildFolderPages(contents, folders, box));
        assertNull(app.getFolder(box).getProperties().get(second.getId()));
        for (Throwable open : ShadowCloseGuard.getErrors()) { // each page query's cursor is closed
            assertFalse(android.util.Log.getStackTraceString(open).contains("ContentDao.queryPage"));
        }
    }
}
