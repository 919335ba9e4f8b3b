/*
 * Keeps the app's folder and content state for the whole process. An in-memory table maps folder
 * ids to folder records, and each record holds its newest-first content entries, its sub-folder
 * records and a display list built on demand. ensureLoaded or addContent fills the table from the
 * folder and content stores. buildFolderPages turns one folder into rows of day headers, each
 * followed by content pages of up to four items, with folder pages above them, and the add, delete
 * and rename methods then change the stores, the table and any built list in step. Around this sit
 * static lock-code state hashed from an hour, minute and second, and many one-line settings kept
 * in shared preferences.
 */
package com.renneza.timelock.pro.android;

import android.content.Context;
import android.util.Log;

import app.files.CryptoUtil;
import app.files.MediaApplication;
import app.files.SettingsRepository;

import com.renneza.timelock.pro.android.data.ContentDao;
import com.renneza.timelock.pro.android.data.ContentRecord;
import com.renneza.timelock.pro.android.data.EncryptedImageLoader;
import com.renneza.timelock.pro.android.data.ExtendedRecord;
import com.renneza.timelock.pro.android.data.FeatureKeys;
import com.renneza.timelock.pro.android.data.FolderDao;
import com.renneza.timelock.pro.android.data.FolderInfoAdapter;
import com.renneza.timelock.pro.android.data.FolderRecord;
import com.renneza.timelock.pro.android.data.MediaInfoAdapter;
import com.renneza.timelock.pro.android.data.NoteStore;
import com.renneza.timelock.pro.android.data.VoiceMemo;
import com.renneza.timelock.pro.android.data.VoiceMemoStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

public class TimeLockApplication extends MediaApplication {
    /**
     * Set in onCreate, so it stays null until the application object has been created.
     */
    static TimeLockApplication instance = null;
    /**
     * Created on the first getSession call and then shared by every caller; it is separate from
     * the folder display lists.
     */
    static ContentGroup session = null;
    private static String lockCode = null;
    /**
     * -2 differs from any real time and from the -1 used by clearPendingTime, so the first
     * setLockTime call always computes a code.
     */
    private static int lockHour = -2;
    private static int lockMinute = -2;
    private static int lockSecond = -2;
    /**
     * Returned without copying by getSoundResIds, so the order here is the order callers receive.
     */
    private final int[] soundResIds = {R.raw.click, R.raw.wrongpass, R.raw.selfdestruction, R.raw.open, R.raw.delete, R.raw.close};
    /**
     * Last time passed to setPendingTime; clearPendingTime resets all three to -1.
     */
    int pendingHour, pendingMinute, pendingSecond;
    String pendingLabel;
    /**
     * Set by createFolder while a folder is being inserted, so a second call in that time does
     * nothing; refreshFolderPages clears it too.
     */
    boolean addingEntry = false;
    Hashtable featureTable;
    /**
     * Starts true so the first buildFolderPages call reports a change; deleteEntry sets it again
     * and every buildFolderPages call clears it.
     */
    private boolean contentChanged = true;
    /**
     * Maps Integer folder ids to ExtendedRecord. It is null until first use and after
     * releaseFolders or cleanAll, and getFolders then creates it again empty.
     */
    private Hashtable folders = null;

    public static ContentGroup getSession() {
        if (session == null) session = new ContentGroup();
        return session;
    }

    private Hashtable getFolders() {
        if (folders == null) folders = new Hashtable();
        return folders;
    }

    /**
     * True only before a load or after clearing, because every load puts the default folders in
     * first.
     */
    private boolean isFoldersEmpty() {
        return getFolders().isEmpty();
    }

    // Compares two timestamps by calendar day (UTC): 0 same day, -1 earlier, 1 later
    private static int compareDays(long a, long b) {
        // Integer division by the milliseconds in a day gives a day number counted from the epoch;
        // for example 90,000,000 and 170,000,000 both give day 1, so they compare as the same day.
        long da = a / 86400000L, db = b / 86400000L;
        if (da == db) return 0;
        return da < db ? -1 : 1;
    }

    /**
     * Returns the index of the header for the entry's day in a content page list, or -1 when that
     * day has no header.
     */
    private static int findInsertIndex(FileEntry entry, ArrayList list) {
        return findInsertIndexOrBefore(entry, list, false);
    }

    /**
     * Each header is taken to be followed by a non-empty content page whose first item stands for
     * the header's day. With preferBefore set, the first header of an older day also ends the
     * search, which is where a new day group would go in a newest-first list.
     */
    private static int findInsertIndexOrBefore(FileEntry entry, ArrayList list, boolean preferBefore) {
        long entryTime = entry.getTimestamp();
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            if (item instanceof HeaderGroup) {
                ContentGroup page = (ContentGroup) list.get(i + 1);
                ListFileItem first = (ListFileItem) page.getItems().get(0);
                int cmp = compareDays(first.getTimestamp(), entryTime);
                if (cmp == 0) return i;
                if (cmp < 0 && preferBefore) return i;
            }
        }
        return -1;
    }

    /**
     * Adds a new day header and a one-item content page for the entry. Putting the page in first
     * and then the header at the same index leaves the header directly before the page; any index
     * outside 0..size, such as -1, appends both at the end.
     */
    private static ContentGroup addPageAt(int index, FileEntry entry, ArrayList list) {
        HeaderGroup header = new HeaderGroup(entry.getTimestamp());
        ContentGroup page = new ContentGroup();
        page.addItem(wrapItemRef(entry));
        if (index >= 0 && index <= list.size()) {
            list.add(index, page);
            list.add(index, header);
        } else {
            list.add(header);
            list.add(page);
        }
        return page;
    }

    /**
     * Builds an unsaved content record from a path array: index 0 is the file path, index 1 the
     * thumbnail and index 2 the encrypted thumbnail when present. With only two paths the
     * encrypted thumbnail path is the file path with "6" appended, so "a/b" gives "a/b6". The
     * array must hold at least two entries, or reading index 1 throws.
     */
    private static FileEntry createContentItem(String[] args, int type, long date) {
        ContentRecord entry = new ContentRecord();
        entry.setDate(date);
        entry.setPath(args[0]);
        entry.setThumbnail(args[1]);
        if (args.length >= 3) entry.setEncThumb(args[2]);
        else entry.setEncThumb(args[0] + "6");
        entry.setTypeCode(type);
        return entry;
    }

    /**
     * Same layout as addPageAt but for sub-folders: a folder header followed by a folder page that
     * holds the one record, inserted at index or appended when index is out of range.
     */
    private static FoldersGroup addVoicePageAt(int index, FolderRecord record, ArrayList list) {
        FolderHeaderGroup header = new FolderHeaderGroup();
        FoldersGroup page = new FoldersGroup();
        page.addFolder(new FolderInfoAdapter(record));
        if (index >= 0 && index <= list.size()) {
            list.add(index, page);
            list.add(index, header);
        } else {
            list.add(header);
            list.add(page);
        }
        return page;
    }

    private static ListFileItem wrapItemRef(FileEntry entry) {
        return new MediaInfoAdapter(entry);
    }

    /**
     * The secured folder uses Integer.MAX_VALUE as its id and root (0) as its parent; buildPages
     * hides it by that id.
     */
    private static ExtendedRecord createSecuredFolder(Context ctx) {
        ExtendedRecord f = new ExtendedRecord();
        f.setId(Integer.MAX_VALUE);
        f.setName(ctx.getString(R.string.safe_folder_secured_title));
        f.setFolder(0);
        return f;
    }

    /**
     * Recomputes the static lock code only when the time differs from the last one set. Repeating
     * the same time keeps whatever code is current, including one set directly through
     * setLockCode.
     */
    public static void setLockTime(int hour, int minute, int second) {
        if (lockHour == hour && lockMinute == minute && lockSecond == second) return;
        lockHour = hour;
        lockMinute = minute;
        lockSecond = second;
        lockCode = formatLockCode(hour, minute, second);
    }

    /**
     * Adds saved as a sub-folder entry on its parent's display list. Nothing is added when the
     * parent is unknown or its list has not been built yet, though the parent's timestamp is
     * already bumped before the list check.
     */
    private void refreshFolderPages(ExtendedRecord saved) {
        if (!getFolders().containsKey(saved.getFolder())) return;
        ExtendedRecord folder = (ExtendedRecord) getFolders().get(saved.getFolder());
        folder.timestamp = System.currentTimeMillis();
        ArrayList list = folder.getList();
        if (list == null) return;
        // A list of zero or one row is empty or holds only the EmptyGroup placeholder, so it is
        // replaced by a folder header and a one-folder page.
        if (list.size() <= 1) {
            list.clear();
            addVoicePageAt(0, saved, list);
        } else if (list.get(0) instanceof FolderHeaderGroup) {
            // idx walks past the folder pages that follow the header, and either branch below
            // lands on the last folder page. For [folder header, folder page, folder page, day
            // header, content page], idx stops at 3 and becomes 2.
            int idx = 1;
            while (idx < list.size() && (list.get(idx) instanceof FoldersGroup)) idx++;
            if (idx >= list.size()) idx = list.size() - 1;
            else idx = idx - 1;
            FoldersGroup page = (FoldersGroup) list.get(idx);
            FolderInfoAdapter entry = new FolderInfoAdapter(saved);
            // A page that already holds four folders gets a new page right after it, so the folder
            // pages stay in order.
            if (page.getItemCount() >= 4) {
                page = new FoldersGroup();
                page.addFolder(entry);
                list.add(idx + 1, page);
            } else {
                page.addFolder(entry);
            }
        } else {
            // The list has content rows but no folder section yet, so one is put at the top.
            addVoicePageAt(0, saved, list);
        }
        addingEntry = false;
    }

    // Builds the display pages of a folder: day-grouped content pages, then sub-folder pages on top
    private static void buildPages(ExtendedRecord folder, boolean showFolders, boolean showSecured, boolean showSpy,
            boolean showNotes, boolean showVoice) {
        // Fills a fresh list and assigns it to the folder only at the end, so the folder's old
        // list stays in place until then.
        ArrayList list = new ArrayList<>();
        long dayStart = 0L;
        ContentGroup page = null;
        for (int i = 0; i < folder.getItems().size(); i++) {
            FileEntry entry = (FileEntry) folder.getItems().get(i);
            // Items come newest first, so all items of one day are next to each other; dayStart
            // keeps the timestamp of the first item of the current day group.
            if (!list.isEmpty() && isSameDay(entry.getTimestamp(), dayStart)) {
                MediaInfoAdapter item = new MediaInfoAdapter(entry);
                // Pages hold at most four items; the fifth item of a day opens a second page under
                // the same header.
                if (page.getItemCount() >= 4) {
                    page = new ContentGroup();
                    page.addItem(item);
                    list.add(page);
                } else {
                    page.addItem(item);
                }
            } else {
                dayStart = entry.getTimestamp();
                page = appendPage(entry, list);
            }
        }
        if (showFolders) {
            ArrayList subfolders;
            // The folder's sub-folder list is copied only when some special folder must be hidden,
            // so the filtering never changes the folder record itself. Ids other than the four
            // tested here, including 2147483644 from addDefaultFolders, are never removed.
            if (!showSecured || !showSpy || !showNotes || !showVoice) {
                subfolders = new ArrayList<>(folder.getExtras());
                for (int i = 0; i < subfolders.size(); i++) {
                    if (((FolderRecord) subfolders.get(i)).getId() == Integer.MAX_VALUE && !showSecured
                            || ((FolderRecord) subfolders.get(i)).getId() == 2147483642 && !showSpy
                            || ((FolderRecord) subfolders.get(i)).getId() == 2147483646 && !showNotes
                            || ((FolderRecord) subfolders.get(i)).getId() == 2147483645 && !showVoice) {
                        // Stepping i back after the removal makes the loop look at the element
                        // that slid into slot i.
                        subfolders.remove(i);
                        i--;
                    }
                }
            } else {
                subfolders = folder.getExtras();
            }
            if (!subfolders.isEmpty()) {
                // Adding at index 0 puts the folder header at 0 and the first folder page at 1,
                // above the day groups already in the list.
                FoldersGroup folderPage = addVoicePageAt(0, (FolderRecord) subfolders.get(0), list);
                // pageIndex is the index of the last folder page, so each new page goes right
                // after it and before the first day header. With six sub-folders the pages at 1
                // and 2 hold four and two.
                int pageIndex = 1;
                for (int i = 1; i < subfolders.size(); i++) {
                    FolderInfoAdapter item = new FolderInfoAdapter((FolderRecord) subfolders.get(i));
                    if (folderPage.getItemCount() >= 4) {
                        folderPage = new FoldersGroup();
                        folderPage.addFolder(item);
                        list.add(pageIndex + 1, folderPage);
                        pageIndex++;
                    } else {
                        folderPage.addFolder(item);
                    }
                }
            }
        }
        // EmptyGroup marks a folder with nothing to show; the other methods treat a list of one
        // row as empty.
        if (list.isEmpty()) {
            list.add(new EmptyGroup());
        }
        folder.setList(list);
    }

    /**
     * Sets the code directly, without touching the stored hour, minute and second.
     */
    public static void setLockCode(String code) {
        lockCode = code;
    }

    /**
     * Inserts the record into the content store, then updates each in-memory view that was passed:
     * the id map, the newest-first entry list and the display pages. Any of these may be null to
     * skip it.
     */
    private static void storeContent(String name, String[] paths, int type, ContentDao contentDao, long date,
            int folderId, ArrayList pages, Hashtable entryMap, ArrayList sortedEntries) {
        FileEntry entry = createContentItem(paths, type, date);
        if (!(entry instanceof ContentRecord)) {
            Log.e("apperror", "###Storing data FAIL, unsupported class.");
        } else {
            ContentRecord record = (ContentRecord) entry;
            record.setFolderId(folderId);
            record.setName(name);
            // The map key and the sort order below are read from the record after insertRecord has
            // run.
            contentDao.insertRecord(record);
            if (entryMap != null) {
                entryMap.put(entry.getId(), entry);
            }
            if (sortedEntries != null) {
                if (sortedEntries.isEmpty()) {
                    sortedEntries.add(record);
                } else {
                    // entries are kept newest first
                    int pos;
                    // Skips every entry that is strictly newer, so the new record goes ahead of
                    // entries with an equal timestamp. For timestamps [30, 20, 10] and a new 20,
                    // pos stops at 1 and the list becomes [30, new 20, 20, 10].
                    for (pos = 0; pos < sortedEntries.size()
                            && ((FileEntry) sortedEntries.get(pos)).getTimestamp() > record.getTimestamp(); pos++) {}
                    if (pos >= sortedEntries.size()) {
                        sortedEntries.add(record);
                    } else {
                        sortedEntries.add(pos, record);
                    }
                }
            }
            if (pages != null) {
                insertIntoPages(entry, pages);
            }
        }
    }

    /**
     * Scans from the oldest end and inserts after the last entry that is not older, keeping newest
     * first. Unlike storeContent, an equal timestamp puts the new entry after the existing one:
     * for [30, 20, 10] and a new 20, i stops at 1 and the entry goes to index 2.
     */
    private static void insertSorted(ArrayList list, FileEntry entry) {
        int i;
        for (i = list.size() - 1; i >= 0 && ((FileEntry) list.get(i)).getTimestamp() < entry.getTimestamp(); i--) {}
        list.add(i + 1, entry);
    }

    /**
     * Builds the folder table from all stored folder and content rows. Default folders go in
     * first. Each stored folder then gets its own table entry, or updates a placeholder that an
     * earlier child created, and is listed under its parent.
     */
    private static void buildFolderTree(ArrayList records, ArrayList contents, Hashtable table, Context context) {
        addDefaultFolders(table, context);
        for (FolderRecord record : (ArrayList<FolderRecord>) records) {
            if (!table.containsKey(record.getId())) {
                ExtendedRecord folder = ExtendedRecord.copyOf(record);
                table.put(folder.getId(), folder);
            } else {
                ExtendedRecord folder = (ExtendedRecord) table.get(record.getId());
                folder.setFolder(record.getFolder());
                folder.setName(record.getName());
            }
            // A parent not seen yet is added as an id-only placeholder; the raw folder record, not
            // its table entry, is what the parent lists as a sub-folder.
            if (!table.containsKey(record.getFolder())) {
                ExtendedRecord parent = new ExtendedRecord();
                parent.setId(record.getFolder());
                table.put(parent.getId(), parent);
            }
            ((ExtendedRecord) table.get(record.getFolder())).getExtras().add(record);
        }
        // Each content row goes into its folder's property map, keyed by row id, and into its
        // newest-first items; a row whose folder is unknown gets an id-only placeholder folder.
        for (ContentRecord content : (ArrayList<ContentRecord>) contents) {
            ExtendedRecord folder;
            if (table.containsKey(content.getFolderId())) {
                folder = (ExtendedRecord) table.get(content.getFolderId());
            } else {
                Log.d("appdebug", "shouldn't come here. No problem, some items inside [secured folder]");
                folder = new ExtendedRecord();
                folder.setId(content.getFolderId());
                table.put(folder.getId(), folder);
            }
            folder.getProperties().put(content.getRowId(), content);
            insertSorted(folder.getItems(), content);
        }
    }

    /**
     * Root has id 0 and is its own parent, so stored folders with parent 0 appear under it. The
     * special folders are listed under root before any stored folder, in the order secured, notes,
     * spy, voice and an unnamed 2147483644, and buildPages shows them in that order.
     */
    private static void addDefaultFolders(Hashtable table, Context context) {
        ExtendedRecord root = new ExtendedRecord();
        root.setId(0);
        root.setName("root");
        root.setFolder(0);
        table.put(root.getId(), root);
        ExtendedRecord secured = createSecuredFolder(context);
        table.put(secured.getId(), secured);
        root.getExtras().add(secured);
        ExtendedRecord notes = new ExtendedRecord();
        notes.setId(2147483646);
        notes.setName(context.getString(R.string.note_screen_title));
        notes.setFolder(0);
        table.put(notes.getId(), notes);
        root.getExtras().add(notes);
        ExtendedRecord spy = new ExtendedRecord();
        spy.setId(2147483642);
        spy.setName(context.getString(R.string.safe_folder_spy_title));
        spy.setFolder(0);
        table.put(spy.getId(), spy);
        root.getExtras().add(spy);
        ExtendedRecord voice = new ExtendedRecord();
        voice.setId(2147483645);
        voice.setName(context.getString(R.string.folder_voice_title));
        voice.setFolder(0);
        table.put(voice.getId(), voice);
        root.getExtras().add(voice);
        ExtendedRecord reserved = new ExtendedRecord();
        reserved.setId(2147483644);
        reserved.setFolder(0);
        table.put(reserved.getId(), reserved);
        root.getExtras().add(reserved);
    }

    /**
     * Formats the time as two-digit fields joined by colons in the US locale, so 7, 5, 9 gives
     * "07:05:09" and -1, -1, -1 gives "-1:-1:-1". It then hashes that string twice with SHA-256
     * and keeps the first 32 hex characters. Any exception from hashing is swallowed, and the
     * result is then null.
     */
    public static String formatLockCode(int hour, int minute, int second) {
        String time = String.format(Locale.US, "%02d:%02d:%02d", Integer.valueOf(hour), Integer.valueOf(minute),
                Integer.valueOf(second));
        String code = null;
        try {
            code = CryptoUtil.sha256Hex(CryptoUtil.sha256Hex(time)).substring(0, 32);
        } catch (Exception e) {}
        return code;
    }

    /**
     * Uses the device's default locale and time zone: month abbreviation, two-digit day and
     * four-digit year.
     */
    static String formatDate(long time) {
        return new SimpleDateFormat("MMM dd, yyyy").format(new Date(time));
    }

    /**
     * Removes the entry from its day group while keeping every page of that day full except the
     * last. Lists of fewer than two rows, or with no header for the entry's day, are left alone.
     */
    private static void removeFromPages(FileEntry entry, ArrayList list) {
        if (list != null && list.size() >= 2) {
            int headerIndex = findInsertIndex(entry, list);
            if (headerIndex >= 0) {
                int itemIndex = -1;
                int pageIndex = -1;
                // Searches only the pages of that day, stopping at the next header, and matches
                // items by id.
                for (int p = headerIndex + 1; p < list.size(); p++) {
                    GroupItem row = (GroupItem) list.get(p);
                    if (row instanceof HeaderGroup) {
                        break;
                    }
                    ContentGroup page = (ContentGroup) row;
                    for (int k = 0; k < page.getItemCount(); k++) {
                        if (((ListFileItem) page.getItems().get(k)).getId() == entry.getId()) {
                            itemIndex = k;
                            pageIndex = p;
                            break;
                        }
                    }
                    if (pageIndex > 0 && itemIndex >= 0) {
                        break;
                    }
                }
                if (pageIndex >= 0 && itemIndex >= 0) {
                    ArrayList items = ((ContentGroup) list.get(pageIndex)).getItems();
                    items.remove(itemIndex);
                    // pull the first item of each following page of the same day back by one page
                    for (int p = pageIndex + 1; p < list.size(); p++) {
                        GroupItem row = (GroupItem) list.get(p);
                        if (row instanceof HeaderGroup) {
                            break;
                        }
                        ContentGroup page = (ContentGroup) row;
                        items.add((ListFileItem) page.getItems().remove(0));
                        items = page.getItems();
                        pageIndex = p;
                    }
                    // Only the last page touched can end up empty. For a day with pages of four,
                    // four and one items, removing from the first page pulls one item forward from
                    // each later page, and the third page ends empty and is removed.
                    if (items.isEmpty()) {
                        list.remove(pageIndex);
                        // A list left with one row, such as a lone header, is reset to the
                        // EmptyGroup placeholder.
                        if (list.size() < 2) {
                            list.clear();
                            list.add(new EmptyGroup());
                            return;
                        }
                        // When the removed page sat right after the header, it was the day's only
                        // page, so the header goes too.
                        if (pageIndex == headerIndex + 1) {
                            list.remove(headerIndex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads every folder and content row (offset 0, limit Integer.MAX_VALUE); a null store counts
     * as empty. It builds into the current table without clearing it first.
     */
    private void loadFolders(ContentDao contentDao, FolderDao folderDao) {
        buildFolderTree(folderDao != null ? folderDao.queryPage(0, Integer.MAX_VALUE) : new ArrayList(),
                contentDao != null ? contentDao.queryPage(0, Integer.MAX_VALUE) : new ArrayList(), getFolders(), this);
    }

    /**
     * The same day test as compareDays returning 0.
     */
    private static boolean isSameDay(long a, long b) {
        return a / 86400000L == b / 86400000L;
    }

    /**
     * Inserts the entry into a newest-first list of day groups, opening a new day group where
     * needed and shifting the later items of the same day along by one slot. A null list is
     * ignored; a list of one row or none is cleared and gets a single new day group.
     */
    private static void insertIntoPages(FileEntry entry, ArrayList list) {
        int nextHeader = -1;
        if (list != null) {
            if (list.size() > 1) {
                int beforeIndex = 0;
                int dayHeader;
                // find the header of the entry's day, or the first header of an older day
                while (true) {
                    if (beforeIndex >= list.size()) {
                        beforeIndex = -1;
                        dayHeader = -1;
                        break;
                    }
                    // cmp below zero means the header's day is older than the entry's, so the new
                    // day group goes just before that header.
                    if (list.get(beforeIndex) instanceof HeaderGroup) {
                        int cmp = compareDays(
                                ((ListFileItem) ((ContentGroup) list.get(beforeIndex + 1)).getItems().get(0)).getTimestamp(),
                                entry.getTimestamp());
                        if (cmp == 0) {
                            dayHeader = beforeIndex;
                            beforeIndex = -1;
                            break;
                        }
                        if (cmp < 0) {
                            dayHeader = -1;
                            break;
                        }
                    }
                    beforeIndex++;
                }
                // No header matched the entry's day. beforeIndex is -1 when every day in the list
                // is newer, and the group is appended at the end; otherwise it goes in front of
                // the older day's header.
                if (dayHeader < 0) {
                    if (beforeIndex < 0) {
                        addPageAt(-1, entry, list);
                        return;
                    }
                    addPageAt(beforeIndex, entry, list);
                    return;
                }
                int p = dayHeader + 1;
                int itemIndex = -1;
                int pageIndex = -1;
                for (; p < list.size(); p++) {
                    GroupItem row = (GroupItem) list.get(p);
                    if (row instanceof HeaderGroup) {
                        nextHeader = p;
                        break;
                    }
                    ContentGroup page = (ContentGroup) row;
                    // Within the day the entry goes before the first item that is not newer than
                    // it. A full page holding only newer items sends the search on to the next
                    // page, and a page with room takes the entry at its end.
                    if (((ListFileItem) page.getItems().get(0)).getTimestamp() <= entry.getTimestamp()) {
                        pageIndex = p;
                        itemIndex = 0;
                        break;
                    }
                    for (int k = 1; k < page.getItems().size(); k++) {
                        if (((ListFileItem) page.getItems().get(k)).getTimestamp() <= entry.getTimestamp()) {
                            itemIndex = k;
                            pageIndex = p;
                            break;
                        }
                    }
                    if (pageIndex >= 0 && itemIndex >= 0) {
                        break;
                    }
                    if (page.getItems().size() < 4) {
                        itemIndex = page.getItems().size();
                        pageIndex = p;
                        break;
                    }
                }
                if (pageIndex >= 0 && itemIndex >= 0) {
                    // insert and push the overflowing item into the following pages
                    ListFileItem overflow = wrapItemRef(entry);
                    // A non-null result from insertAndTrim is carried into slot 0 of the next page.
                    // This stops at the next day's header or at the end of the list.
                    while (overflow != null && pageIndex < list.size() && list.get(pageIndex) instanceof ContentGroup) {
                        overflow = ((ContentGroup) list.get(pageIndex)).insertAndTrim(itemIndex, overflow);
                        pageIndex++;
                        itemIndex = 0;
                    }
                    // An item still left over after the last page of the day gets a page of its
                    // own, either at the end of the list or just before the next day's header,
                    // which is where pageIndex now points.
                    if (overflow != null) {
                        if (pageIndex >= list.size()) {
                            ContentGroup page = new ContentGroup();
                            page.addItem(overflow);
                            list.add(page);
                            return;
                        }
                        ContentGroup page = new ContentGroup();
                        page.addItem(overflow);
                        list.add(pageIndex, page);
                    }
                    return;
                }
                // Every page of the day was full and held only newer items, so a new page is added
                // at the end of the day, before the next header or at the end of the list.
                ListFileItem item = wrapItemRef(entry);
                ContentGroup page = new ContentGroup();
                page.addItem(item);
                if (nextHeader < 0) {
                    list.add(page);
                    return;
                }
                list.add(nextHeader, page);
                return;
            }
            list.clear();
            appendPage(entry, list);
        }
    }

    private static ContentGroup appendPage(FileEntry entry, ArrayList list) {
        return addPageAt(-1, entry, list);
    }

    /**
     * Adds folder id to its parent's folder pages through refreshFolderPages.
     */
    private void refreshFolder(int id) {
        if (getFolders().containsKey(id)) {
            refreshFolderPages((ExtendedRecord) getFolders().get(Integer.valueOf(id)));
        }
    }

    /**
     * Removes folder id from its parent's folder pages, when both are in the table and the
     * parent's list begins with a folder header. Folders after the removed one move back a slot:
     * each later page gives its first folder to the end of the page before it.
     */
    private void removeFolderPage(int id) {
        if (getFolders().containsKey(id)
                && getFolders().containsKey(((ExtendedRecord) getFolders().get(id)).getFolder())) {
            ExtendedRecord parent = (ExtendedRecord) getFolders()
                    .get(((ExtendedRecord) getFolders().get(id)).getFolder());
            parent.timestamp = System.currentTimeMillis();
            ArrayList list = parent.getList();
            if (list != null && list.get(0) instanceof FolderHeaderGroup) {
                FoldersGroup previous = null;
                int p = 1;
                // remove the folder and shift the following folder items back by one slot
                while (p < list.size() && list.get(p) instanceof FoldersGroup) {
                    FoldersGroup page = (FoldersGroup) list.get(p);
                    // Until the folder is found, previous stays null, because a page without it
                    // sets page back to null; pages before the match are therefore left unchanged.
                    if (previous == null) {
                        int k = 0;
                        while (true) {
                            if (k >= page.getFolders().size()) {
                                page = previous;
                                break;
                            }
                            if (((Positioned) page.getFolders().get(k)).getId() == id) {
                                page.folders.remove(k);
                                break;
                            }
                            k++;
                        }
                    } else {
                        previous.addFolder((Positioned) page.folders.remove(0));
                    }
                    p++;
                    previous = page;
                }
                // Only the last folder page can end up empty. When p is 2 it was the single folder
                // page at index 1, so the header at 0 goes as well; otherwise just the page at p -
                // 1 is dropped.
                if (previous != null && previous.getItemCount() <= 0) {
                    if (p == 2) {
                        list.remove(1);
                        list.remove(0);
                    } else {
                        list.remove(p - 1);
                    }
                }
            }
        }
    }

    public static String getLockCode() {
        return lockCode;
    }

    /**
     * Supplies the image loader library's downloader, built here on the application context.
     */
    @Override
    protected com.nostra13.universalimageloader.core.download.BaseImageDownloader getImageDownloader() {
        return new EncryptedImageLoader(getApplicationContext());
    }

    /**
     * Kept in its own private preferences file under key "guide"; it reads true until disableGuide
     * runs.
     */
    public boolean isGuideEnabled() {
        return getSharedPreferences("helloworld", MODE_PRIVATE).getBoolean("guide", true);
    }

    public void disableGuide() {
        getSharedPreferences("helloworld", MODE_PRIVATE).edit().putBoolean("guide", false).commit();
    }

    @Override
    protected boolean isImageCacheEnabled() {
        return true;
    }

    /**
     * Calls clearCachedTitle on every day header of every folder list that has been built; folders
     * without a list are skipped.
     */
    public void refreshHeaders() {
        Enumeration enumeration = getFolders().elements();
        while (enumeration.hasMoreElements()) {
            ExtendedRecord folder = (ExtendedRecord) enumeration.nextElement();
            if (folder != null && folder.getList() != null) {
                for (int i = 0; i < folder.getList().size(); i++) {
                    GroupItem row = (GroupItem) folder.getList().get(i);
                    if (row instanceof HeaderGroup) {
                        ((HeaderGroup) row).clearCachedTitle();
                    }
                }
            }
        }
    }

    /**
     * This getter and the two below return the same live table, so a change made through any of
     * them is seen by every method here.
     */
    public Hashtable getFolderTable() {
        return getFolders();
    }

    public Hashtable getFolderMap() {
        return getFolders();
    }

    public Hashtable getFolderIndex() {
        return getFolders();
    }

    /**
     * Empties the table; the next ensureLoaded call then reloads it from the stores.
     */
    public void clearFolders() {
        getFolders().clear();
    }

    /**
     * Clears the image loader's memory and disk caches and deletes the decrypted copy of every
     * entry in the table. Deletion is tried up to six times, and the path is set to null whether
     * or not the file went away.
     */
    public void clearCachedFiles() {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiskCache();
        Enumeration enumeration = getFolders().elements();
        while (enumeration.hasMoreElements()) {
            for (FileEntry entry : (ArrayList<FileEntry>) ((ExtendedRecord) enumeration.nextElement()).getItems()) {
                if (entry.getDecryptedPath() != null) {
                    File file = new File(entry.getDecryptedPath());
                    // retry the deletion a few times
                    if (file.exists() && !file.delete() && !file.delete() && !file.delete() && !file.delete()
                            && !file.delete()) {
                        file.delete();
                    }
                    entry.setDecryptedPath(null);
                }
            }
        }
    }

    /**
     * Unlike clearFolders, this also deletes the decrypted copies and drops the table object
     * itself; getFolders creates a new empty one on next use.
     */
    public void releaseFolders() {
        clearCachedFiles();
        folders = null;
    }

    /**
     * Shown only when both the feature key and the user preference are true. The spy and voice
     * checks below read only their feature keys.
     */
    public boolean isSecuredFolderShown() {
        return getSettingBoolean(FeatureKeys.KEYS[2]) && isSecuredFolderVisible();
    }

    public boolean isNotesFolderShown() {
        return getSettingBoolean(FeatureKeys.KEYS[3]) && isNotesFolderVisible();
    }

    public boolean isSpyFolderEnabled() {
        return getSettingBoolean(FeatureKeys.KEYS[4]);
    }

    public boolean isVoiceFolderEnabled() {
        return getSettingBoolean(FeatureKeys.KEYS[6]);
    }

    public void setSelfDestructionMethod(int method) {
        // commit() writes synchronously on the calling thread. All settings here share the
        // private "setting" file.
        getSharedPreferences("setting", MODE_PRIVATE).edit().putInt("self_destruction_method", method).commit();
    }

    /**
     * Stores the time and label, and refreshes the static lock code from the same time.
     */
    public void setPendingTime(int hour, int minute, int second, String label) {
        pendingHour = hour;
        pendingMinute = minute;
        pendingSecond = second;
        pendingLabel = label;
        setLockTime(hour, minute, second);
    }

    /**
     * Deletes folder id with all its descendants and their contents: stored rows first, then
     * files, then folder rows, then the parent's folder page, its subfolder entry and the table's
     * folders. Id 0 (root) and ids not in the table are ignored.
     */
    public void removeFolder(int id, FolderDao folderDao, ContentDao contentDao) {
        Log.d("appdebug", "removeFolder: " + id);
        if (id > 0 && getFolders().containsKey(id)) {
            ArrayList entries = new ArrayList<>();
            ArrayList removed = new ArrayList<>();
            // removed works as a queue: the loop appends each child folder it finds in the table
            // while it walks, so grandchildren are visited too.
            removed.add((ExtendedRecord) getFolders().get(Integer.valueOf(id)));
            // collect the folder and all of its descendants
            for (int f = 0; f < removed.size(); f++) {
                ExtendedRecord folder = (ExtendedRecord) removed.get(f);
                for (FolderRecord child : (ArrayList<FolderRecord>) folder.getExtras()) {
                    if (getFolders().containsKey(child.getId())) {
                        ExtendedRecord childFolder = (ExtendedRecord) getFolders().get(child.getId());
                        Iterator iterator = removed.iterator();
                        // A child that was already collected is not added again, which keeps the
                        // walk finite if sub-folder links repeat.
                        boolean alreadyListed = false;
                        while (iterator.hasNext()) {
                            if (((ExtendedRecord) iterator.next()).getId() == childFolder.getId()) {
                                alreadyListed = true;
                                break;
                            }
                        }
                        if (!alreadyListed) {
                            removed.add(childFolder);
                        } else {
                            Log.d("apperror", "not linux, shouldn't come here!");
                        }
                    }
                }
                entries.addAll(folder.getItems());
            }
            Log.d("appdebug", "folders:" + removed.size() + "     contents:" + entries.size());
            ArrayList records = new ArrayList<>();
            for (FileEntry entry : (ArrayList<FileEntry>) entries) {
                // Only ContentRecord entries are deleted from the store and from disk.
                if (entry instanceof ContentRecord) {
                    records.add((ContentRecord) entry);
                }
            }
            contentDao.deleteRecords(records);
            for (ContentRecord record : (ArrayList<ContentRecord>) records) {
                try {
                    // File deletion results are ignored, and each catch absorbs errors such as a
                    // null path making new File throw.
                    new File(record.getFilePath()).delete();
                } catch (Exception e) {}
                try {
                    new File(record.getEncThumbPath()).delete();
                } catch (Exception e) {}
                try {
                    new File(record.getThumbnail()).delete();
                } catch (Exception e) {}
            }
            // removeFolderPage runs before the table entries are dropped, because it looks up the
            // folder and its parent in the table.
            folderDao.deleteFolders(new ArrayList(removed));
            removeFolderPage(id);
            // The parent's sub-folder record for id is removed here; the records of deeper folders
            // go with their removed table entries.
            Iterator siblings = getFolder(((ExtendedRecord) removed.get(0)).getFolder()).getExtras().iterator();
            while (siblings.hasNext()) {
                if (((FolderRecord) siblings.next()).getId() == id) siblings.remove();
            }
            for (ExtendedRecord folder : (ArrayList<ExtendedRecord>) removed) {
                getFolders().remove(folder.getId());
            }
        }
    }

    /**
     * Changes only the parent's built folder pages; the stores and the table are not touched.
     */
    public void updateFolderPage(int id, boolean added) {
        if (added) {
            refreshFolder(id);
        } else {
            removeFolderPage(id);
        }
    }

    /**
     * Does nothing unless the entry is a ContentRecord and folderId is in the table. The files go
     * first, then the stored row, then the entry in the folder's items, property map and pages.
     * contentChanged makes the next buildFolderPages call report a change.
     */
    public void deleteEntry(FileEntry entry, ContentDao contentDao, int folderId) {
        if (!(entry instanceof ContentRecord)) {
            Log.e("apperror", "###Delete data FAIL, unsupported class.");
        } else if (getFolders().containsKey(folderId)) {
            ExtendedRecord folder = (ExtendedRecord) getFolders().get(folderId);
            contentChanged = true;
            // A missing file makes delete return false, and a null path makes new File throw; in
            // either case the later steps still run.
            try {
                new File(entry.getFilePath()).delete();
            } catch (Exception e) {}
            try {
                new File(entry.getThumbnail()).delete();
            } catch (Exception e) {}
            try {
                new File(entry.getEncThumb()).delete();
            } catch (Exception e) {}
            contentDao.deleteRecord((ContentRecord) entry);
            folder.getItems().remove(entry);
            folder.getProperties().remove(Integer.valueOf(entry.getId()));
            folder.timestamp = System.currentTimeMillis();
            removeFromPages(entry, folder.getList());
        }
    }

    /**
     * Loads only into an empty table; once loaded, the default folders keep it non-empty until
     * clearFolders, releaseFolders or cleanAll.
     */
    public void ensureLoaded(ContentDao contentDao, FolderDao folderDao) {
        if (isFoldersEmpty()) {
            loadFolders(contentDao, folderDao);
        }
    }

    /**
     * Wipes the in-memory table, every stored folder, content row, note and voice memo, and the
     * files behind the content rows and memos. Each store is cleared in its own try, so one
     * failure does not stop the rest.
     */
    public void cleanAll(ContentDao contentDao, FolderDao folderDao, NoteStore noteStore, VoiceMemoStore voiceStore) {
        folders = null;
        try {
            folderDao.deleteAll();
        } catch (Exception e) {}
        try {
            // The rows are read before deleteAll so their file paths are still known afterwards; a
            // count mismatch is only logged.
            ArrayList list = contentDao.queryPage(0, Integer.MAX_VALUE);
            int deleted = contentDao.deleteAll();
            if (deleted != list.size()) {
                Log.e("apperror",
                        "TimeLockApplication.cleanAll(TimeLockContentsDataSource)#Cleaned not clear! " + deleted + "/"
                        + list.size());
            }
            for (int k = 0; k < list.size(); k++) {
                ContentRecord record = (ContentRecord) list.get(k);
                try {
                    new File(record.getFilePath()).delete();
                } catch (Exception e) {}
                try {
                    new File(record.getEncThumbPath()).delete();
                } catch (Exception e) {}
                try {
                    new File(record.getThumbnail()).delete();
                } catch (Exception e) {}
            }
        } catch (Exception e) {}
        try {
            noteStore.deleteAllNotes();
        } catch (Exception e) {}
        try {
            ArrayList list = voiceStore.listVoiceMemos(0, Integer.MAX_VALUE);
            int deleted = voiceStore.deleteAllVoiceMemos();
            if (deleted != list.size()) {
                Log.e("apperror",
                        "TimeLockApplication.cleanAll(TimeLockVoicesDataSource)#Cleaned not clear! " + deleted + "/"
                        + list.size());
            }
            for (int k = 0; k < list.size(); k++) {
                VoiceMemo memo = (VoiceMemo) list.get(k);
                try {
                    new File(memo.getPath()).delete();
                } catch (Exception e) {}
            }
        } catch (Exception e) {}
    }

    /**
     * The stored row is renamed first, then the matching entries in folderId's items; any
     * exception is swallowed.
     */
    public void renameEntry(String name, int id, int folderId, ContentDao contentDao) {
        try {
            contentDao.renameById(name, id);
            for (FileEntry entry : (ArrayList<FileEntry>) ((ExtendedRecord) getFolders().get(folderId)).getItems()) {
                if (entry.getId() == id) {
                    ((ContentRecord) entry).setName(name);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * The name is set in three places: the store, the folder's table entry and the matching record
     * in the parent's sub-folder list. buildFolderTree and createFolder list the raw record under
     * the parent but put the result of copyOf in the table, so both are updated.
     */
    public void renameFolder(String name, int id, int parentId, FolderDao folderDao) {
        try {
            folderDao.renameById(name, id);
            ((ExtendedRecord) getFolders().get(id)).setName(name);
            for (FolderRecord child : (ArrayList<FolderRecord>) ((ExtendedRecord) getFolders()
                    .get(parentId)).getExtras()) {
                if (child != null && child.getId() == id) {
                    child.setName(name);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Requires parentId to be in the table. addingEntry blocks a nested or repeated call until
     * this one finishes. The new folder is stored, listed under its parent, put in the table under
     * the id read after insertFolder, and added to the parent's folder pages.
     */
    public void createFolder(String name, int parentId, FolderDao folderDao) {
        if (!addingEntry) {
            addingEntry = true;
            FolderRecord record = new FolderRecord();
            record.setFolder(parentId);
            record.setName(name);
            folderDao.insertFolder(record);
            ((ExtendedRecord) getFolders().get(parentId)).getExtras().add(record);
            ExtendedRecord folder = ExtendedRecord.copyOf(record);
            getFolders().put(folder.getId(), folder);
            refreshFolderPages(folder);
            addingEntry = false;
        }
    }

    /**
     * An unknown folderId triggers a full reload of the table from the stores before the lookup.
     * The record is then stored and added to the folder's map, items and built pages.
     */
    public void addContent(String name, String[] paths, int type, ContentDao contentDao, FolderDao folderDao,
            long date, int folderId) {
        if (!getFolders().containsKey(folderId)) {
            clearFolders();
            loadFolders(contentDao, folderDao);
        }
        ExtendedRecord folder = (ExtendedRecord) getFolders().get(folderId);
        folder.timestamp = System.currentTimeMillis();
        storeContent(name, paths, type, contentDao, date, folderId, folder.getList(), folder.getProperties(),
                folder.getItems());
    }

    /**
     * Keeps the loaded table for getSettings, then runs initFeatures on it.
     */
    @Override
    protected void onSettingsLoaded(Hashtable table) {
        featureTable = table;
        initFeatures();
    }

    public void setSelfDestructionActive(boolean active) {
        getSharedPreferences("setting", MODE_PRIVATE).edit().putBoolean("self_destruction_activate", active).commit();
    }

    @Override
    protected boolean isSettingsEnabled() {
        return true;
    }

    /**
     * Builds folderId's display list only when it has none yet, and then returns true. Otherwise
     * it returns whether deleteEntry ran since the last call, or true on the very first call. The
     * flag is cleared on every call.
     */
    public boolean buildFolderPages(ContentDao contentDao, FolderDao folderDao, int folderId) {
        boolean previous = contentChanged;
        contentChanged = false;
        ensureLoaded(contentDao, folderDao);
        if (getFolders().containsKey(folderId)) {
            ExtendedRecord folder = (ExtendedRecord) getFolders().get(folderId);
            if (folder.getList() == null) {
                folder.timestamp = System.currentTimeMillis();
                // Special folders can appear only in root (id 0), and the secured and notes
                // folders also need their visibility preferences. Feature key 1 decides whether
                // sub-folders are shown at all.
                boolean showSecured = getSettingBoolean(FeatureKeys.KEYS[2]) && folderId == 0 && isSecuredFolderVisible();
                boolean showNotes = getSettingBoolean(FeatureKeys.KEYS[3]) && folderId == 0 && isNotesFolderVisible();
                boolean showSpy = getSettingBoolean(FeatureKeys.KEYS[4]) && folderId == 0;
                boolean showVoice = getSettingBoolean(FeatureKeys.KEYS[6]) && folderId == 0;
                buildPages(folder, getSettingBoolean(FeatureKeys.KEYS[1]), showSecured, showSpy, showNotes, showVoice);
                return true;
            }
        } else {
            Log.d("appdebug", "shouldn't come here. don't know why");
        }
        return previous;
    }

    @Override
    protected SettingsRepository createSettingsRepository() {
        return new FeatureKeys(this);
    }

    public void setLockOptionIndex(int index) {
        getSharedPreferences("setting", MODE_PRIVATE).edit().putInt("lock_option_index", index).commit();
    }

    public void setSoundIndicatorActive(boolean active) {
        getSharedPreferences("setting", MODE_PRIVATE).edit().putBoolean("sound_indicator_activate", active).commit();
    }

    @Override
    protected Hashtable getSettings() {
        return featureTable;
    }

    /**
     * Maps the stored language numbers 1 to 7 to a locale; any other value, including 0, gives
     * null.
     */
    @Override
    public Locale getLocale(int language) {
        Locale locale;
        switch (language) {
            case 1:
                locale = Locale.ENGLISH;
                break;
            case 2:
                locale = new Locale("es");
                break;
            case 3:
                locale = Locale.FRENCH;
                break;
            case 4:
                locale = Locale.GERMAN;
                break;
            case 5:
                locale = new Locale("pt", "BR");
                break;
            case 6:
                locale = Locale.ITALIAN;
                break;
            case 7:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            default:
                locale = null;
                break;
        }
        return locale;
    }

    /**
     * The code from ClockActivity.hashDigits is saved as the password and kept as the pending
     * label. setPendingTime separately updates the static lock code through formatLockCode.
     */
    public void applyLockTime(int hour, int minute, int second) {
        String code = ClockActivity.hashDigits(hour, minute, second);
        ClockActivity.savePassword(this, code);
        setPendingTime(hour, minute, second, code);
    }

    public void setSoundSafeActive(boolean active) {
        getSharedPreferences("setting", MODE_PRIVATE).edit().putBoolean("sound_safe_activate", active).commit();
    }

    /**
     * The same lookup as findFolder: the folder's table entry, or null for an unknown id.
     */
    public ExtendedRecord getFolder(int id) {
        return getFolders().containsKey(Integer.valueOf(id))
                ? (ExtendedRecord) getFolders().get(Integer.valueOf(id)) : null;
    }

    /**
     * Writes true for feature keys 0, 1, 2, 3, 4 and 6; key 5 is not set here.
     */
    protected void initFeatures() {
        putSetting(FeatureKeys.KEYS[1], Boolean.valueOf(true));
        putSetting(FeatureKeys.KEYS[0], Boolean.valueOf(true));
        putSetting(FeatureKeys.KEYS[2], Boolean.valueOf(true));
        putSetting(FeatureKeys.KEYS[4], Boolean.valueOf(true));
        putSetting(FeatureKeys.KEYS[3], Boolean.valueOf(true));
        putSetting(FeatureKeys.KEYS[6], Boolean.valueOf(true));
    }

    public void setSoundDeletionActive(boolean active) {
        getSharedPreferences("setting", MODE_PRIVATE).edit().putBoolean("sound_deletion_activate", active).commit();
    }

    /**
     * Returns the folder's live newest-first item list, or null for an unknown id.
     */
    public ArrayList getFolderEntries(int id) {
        return getFolders().containsKey(Integer.valueOf(id))
                ? ((ExtendedRecord) getFolders().get(Integer.valueOf(id))).getItems() : null;
    }

    public void setSoundDestructionActive(boolean active) {
        getSharedPreferences("setting", MODE_PRIVATE).edit().putBoolean("sound_destruction_activate", active).commit();
    }

    /**
     * Off until set. Of the flags below, only the secured-folder password and external storage
     * also default to off.
     */
    public boolean isSelfDestructionActive() {
        return getSharedPreferences("setting", MODE_PRIVATE).getBoolean("self_destruction_activate", false);
    }

    public ExtendedRecord findFolder(int id) {
        return getFolders().containsKey(Integer.valueOf(id))
                ? (ExtendedRecord) getFolders().get(Integer.valueOf(id)) : null;
    }

    public void setSecuredFolderVisible(boolean visible) {
        getSharedPreferences("setting", MODE_PRIVATE).edit().putBoolean("secured_folder_visible", visible).commit();
    }

    public boolean isSoundIndicatorActive() {
        return getSharedPreferences("setting", MODE_PRIVATE).getBoolean("sound_indicator_activate", true);
    }

    public void setSecuredFolderPassword(boolean enabled) {
        getSharedPreferences("setting", MODE_PRIVATE).edit().putBoolean("secured_folder_password", enabled).commit();
    }

    public boolean isSoundSafeActive() {
        return getSharedPreferences("setting", MODE_PRIVATE).getBoolean("sound_safe_activate", true);
    }

    public void setSpyCameraActivated(boolean activated) {
        getSharedPreferences("setting", MODE_PRIVATE).edit().putBoolean("spy_camera_activated", activated).commit();
    }

    public boolean isSoundDeletionActive() {
        return getSharedPreferences("setting", MODE_PRIVATE).getBoolean("sound_deletion_activate", true);
    }

    public void setCacheOptionEnabled(boolean enabled) {
        getSharedPreferences("setting", MODE_PRIVATE).edit().putBoolean("cache_option_enabled", enabled).commit();
    }

    public boolean isSoundDestructionActive() {
        return getSharedPreferences("setting", MODE_PRIVATE).getBoolean("sound_destruction_activate", true);
    }

    /**
     * Defaults to 4 when no value has been stored.
     */
    public int getLockOptionIndex() {
        return getSharedPreferences("setting", MODE_PRIVATE).getInt("lock_option_index", 4);
    }

    public void setNotesFolderVisible(boolean visible) {
        getSharedPreferences("setting", MODE_PRIVATE).edit().putBoolean("notes_folder_visible", visible).commit();
    }

    public void setStoreExternalEnabled(boolean enabled) {
        getSharedPreferences("setting", MODE_PRIVATE).edit().putBoolean("store_external_enable", enabled).commit();
    }

    public boolean isSecuredFolderVisible() {
        return getSharedPreferences("setting", MODE_PRIVATE).getBoolean("secured_folder_visible", true);
    }

    public boolean isSecuredFolderPassword() {
        return getSharedPreferences("setting", MODE_PRIVATE).getBoolean("secured_folder_password", false);
    }

    public boolean isSpyCameraActivated() {
        return getSharedPreferences("setting", MODE_PRIVATE).getBoolean("spy_camera_activated", true);
    }

    public boolean isCacheOptionEnabled() {
        return getSharedPreferences("setting", MODE_PRIVATE).getBoolean("cache_option_enabled", true);
    }

    public boolean isNotesFolderVisible() {
        return getSharedPreferences("setting", MODE_PRIVATE).getBoolean("notes_folder_visible", true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set only after super.onCreate has returned.
        instance = this;
    }

    public boolean isStoreExternalEnabled() {
        return getSharedPreferences("setting", MODE_PRIVATE).getBoolean("store_external_enable", false);
    }

    public int getPendingHour() {
        return pendingHour;
    }

    public int getPendingMinute() {
        return pendingMinute;
    }

    public int getPendingSecond() {
        return pendingSecond;
    }

    /**
     * -1 marks that no time is pending. setLockTime then recomputes the code from "-1:-1:-1",
     * unless the last time set was already -1, -1, -1.
     */
    public void clearPendingTime() {
        pendingSecond = -1;
        pendingMinute = -1;
        pendingHour = -1;
        pendingLabel = null;
        setLockTime(-1, -1, -1);
    }

    /**
     * This override and the three below return true unconditionally to MediaApplication.
     */
    @Override
    public boolean isSoundEnabled() {
        return true;
    }

    @Override
    public int[] getSoundResIds() {
        return soundResIds;
    }

    @Override
    public boolean isLanguageEnabled() {
        return true;
    }

    @Override
    public boolean isImageLoaderEnabled() {
        return true;
    }

    @Override
    protected boolean isDiskCacheEnabled() {
        return true;
    }
}
