/*
 * Opens the settings screen through SettingsTestBase and taps one row per test to reach its
 * sub-screen. Each result is checked where the rest of the app reads it: the application's
 * getters, the setting preferences, the root folder tiles or the files on disk. Rows are clicked
 * on a real SettingActivity, so the started Intent and its extras are checked along the way. Some
 * values only reach the application when the screen pauses, so those tests keep an
 * ActivityController instead of a plain activity. The language index is reset after every test
 * because one test switches the application to French.
 */
package com.renneza.timelock.pro.android;

import static com.renneza.timelock.pro.android.Looping.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renneza.timelock.pro.android.data.ContentDao;
import com.renneza.timelock.pro.android.data.ContentRecord;
import com.renneza.timelock.pro.android.data.FeatureKeys;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Each settings row as the app opens it, checked where its option is read. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRowsTest extends SettingsTestBase {

    /**
     * Runs after every test and puts the language index back to 0, so the French locale set by the
     * language test does not carry into the next one.
     */
    @After
    public void systemLanguage() {
        app.setLanguage(0);
    }

    @Test
    public void soundSwitchesAreReadByTheApplication() {
        SoundActivity sound = open(openSettings(), R.id.settingSound, SoundActivity.class);
        // Clicks each of the four sound switches once. The asserts below show that a single click
        // leaves every one of them off.
        for (int id : new int[] {R.id.soundIndicator, R.id.soundSafe, R.id.soundDeletion, R.id.soundDestruction}) {
            sound.findViewById(id).performClick();
        }
        assertFalse(app.isSoundIndicatorActive());
        assertFalse(app.isSoundSafeActive());
        assertFalse(app.isSoundDeletionActive());
        assertFalse(app.isSoundDestructionActive());
        // A second click on the deletion switch turns only that switch back on while safe stays
        // off, so each switch is stored separately.
        sound.findViewById(R.id.soundDeletion).performClick();
        assertTrue(app.isSoundDeletionActive());
        assertFalse(app.isSoundSafeActive());
    }

    @Test
    public void passcodeWifiHelpRowsOpenTheirScreensWithTheKey() {
        SettingActivity settings = openSettings();
        // The passcode screen must receive the lock code under intent_cache_passcode, the same
        // extra openSettings passes in.
        Intent code = click(settings, R.id.settingPasscode, "com.renneza.timelock.pro.android.CodeActivity");
        assertEquals(KEY, code.getStringExtra("intent_cache_passcode"));
        click(settings, R.id.settingIFile, "com.renneza.timelock.pro.android.IFileActivity");
        Intent guide = click(settings, R.id.settingHelp, "com.renneza.timelock.pro.android.FullGuideActivity");
        // The default of true makes this fail if the extra is missing, so the guide must be opened
        // with FIRSTGUIDE set explicitly to false.
        assertFalse(guide.getBooleanExtra("FIRSTGUIDE", true));
        // These rows open their screens on top of settings, which stays open, unlike the language
        // row below.
        assertFalse(settings.isFinishing());
    }

    @Test
    public void supportOpensAnEmailChooserWithTheDevice() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.settingSupport).performClick();
        // The support row starts a chooser, so the mail Intent itself is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals(settings.getString(R.string.settingSupportEmailTo), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body must carry both the device model and the OS release string from Build.
        assertTrue(text.contains(Build.MODEL) && text.contains(Build.VERSION.RELEASE));
    }

    @Test
    public void selfDestructionSwitchAndMethodAreStored() {
        SettingActivity settings = openSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settingDestruction).getVisibility());
        DestructionActivity destruction = open(settings, R.id.settingDestruction, DestructionActivity.class);
        // Self-destruction starts off, and one click on the activation switch turns it on.
        assertFalse(app.isSelfDestructionActive());
        destruction.findViewById(R.id.destructionActivated).performClick();
        assertTrue(app.isSelfDestructionActive());
        destruction.findViewById(R.id.destructMethod1).performClick();
        // Method 1 is stored as an int under self_destruction_method in the setting preferences;
        // the -1 default makes a missing key fail.
        assertEquals(1, app.getSharedPreferences("setting", 0).getInt("self_destruction_method", -1));
        // The chosen method is marked by a right-hand compound drawable (index 2 is the right
        // side), and the unchosen method 0 has none.
        assertNotNull(((TextView) destruction.findViewById(R.id.destructMethod1)).getCompoundDrawables()[2]);
        assertNull(((TextView) destruction.findViewById(R.id.destructMethod0)).getCompoundDrawables()[2]);
    }

    @Test
    public void languageChangesTheLocaleAndBackReturnsToSettings() {
        SettingActivity settings = openSettings();
        LanguageActivity language = open(settings, R.id.settingLanguage, LanguageActivity.class);
        // Unlike the other rows, opening the language screen finishes settings, which is why back
        // has to start SettingActivity again below.
        assertTrue(settings.isFinishing());
        // Picking French stores language index 3, switches the application locale to fr and
        // restarts LanguageActivity with a new Intent.
        Intent restart = click(language, R.id.languageFrancais, LanguageActivity.class.getName());
        assertEquals(3, app.getLanguageIndex());
        assertEquals("fr", app.getResources().getConfiguration().locale.getLanguage());
        // Builds the restarted screen from that Intent to check that its texts are now read from
        // the French resources.
        LanguageActivity french = Robolectric.buildActivity(LanguageActivity.class, restart).setup().get();
        assertEquals("Langue du système", ((TextView) french.findViewById(R.id.languageSystem)).getText().toString());
        language.onBackPressed();
        assertEquals(SettingActivity.class.getName(), shadowOf(language).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockRowStoresTheIdleOption() {
        LockActivity lock = open(openSettings(), R.id.settingLock, LockActivity.class);
        lock.findViewById(R.id.lockOption2).performClick();
        // Clicking the view lockOption2 stores lock option index 1, so the view numbers and the
        // stored indices differ.
        assertEquals(1, app.getLockOptionIndex());
        assertNotNull(((TextView) lock.findViewById(R.id.lockOption2)).getCompoundDrawables()[2]);
        // Only the chosen option carries the right-hand check drawable; lockOption5 has none.
        assertNull(((TextView) lock.findViewById(R.id.lockOption5)).getCompoundDrawables()[2]);
    }

    @Test
    public void spyCameraSwitchIsStored() {
        SpyActivity spy = open(openSettings(), R.id.settingSpy, SpyActivity.class);
        // The spy camera starts on, and one click on its switch turns it off.
        assertTrue(app.isSpyCameraActivated());
        spy.findViewById(R.id.spycamActivated).performClick();
        assertFalse(app.isSpyCameraActivated());
    }

    @Test
    public void notesSwitchHidesTheNotesFolderAndNoPurchaseDialogShows() {
        // Built with a controller instead of openSettings so the test can pause the screen; the
        // notes flag is checked only after controller.pause().
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class).putExtra("intent_cache_passcode", KEY)).setup();
        SettingActivity settings = controller.get();
        // Before the switch is touched, the root lists a tile with id 0x7ffffffe.
        assertTrue(rootFolderIds().contains(0x7ffffffe));
        settings.findViewById(R.id.settingNotesSegment).performClick();
        settings.findViewById(R.id.settingSecuritySegment).performClick();
        // While the feature in FeatureKeys.KEYS[3] is on, neither segment click opens any dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // Pausing saves the switch, and rootFolderIds rebuilds the pages, so the tile is gone from
        // the root as well.
        controller.pause();
        assertFalse(app.isNotesFolderVisible());
        assertFalse(rootFolderIds().contains(0x7ffffffe));
    }

    @Test
    public void purchaseDialogShowsOnlyWithTheFeatureOffAndBuyUnlocksNothing() {
        // Turns the feature off before the screen opens, so the notes segment shows a dialog
        // instead of switching.
        app.putSetting(FeatureKeys.KEYS[3], Boolean.FALSE);
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.settingNotesSegment).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Pressing the positive button leaves the feature off and the notes folder still visible.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(app.getSettingBoolean(FeatureKeys.KEYS[3]));
        assertTrue(app.isNotesFolderVisible());
        // Turns the feature back on after the checks.
        app.putSetting(FeatureKeys.KEYS[3], Boolean.TRUE);
    }

    @Test
    public void cacheSwitchDeletesAndRewritesPlainThumbnails() throws Exception {
        byte[] thumb = "thumbnail bytes".getBytes();
        File plain = new File(app.getFilesDir(), "c13");
        File enc = new File(app.getFilesDir(), "c16");
        // The encrypted copy holds the thumbnail bytes, while the plain thumbnail starts as an
        // empty file; only the record below links the two.
        writeEncrypted(enc, thumb);
        new FileOutputStream(plain).close();
        ContentRecord record = new ContentRecord();
        record.setPath(new File(app.getFilesDir(), "c1").getAbsolutePath());
        record.setThumbnail(plain.getAbsolutePath());
        record.setEncThumb(enc.getAbsolutePath());
        record.setName("c1");
        new ContentDao(app).insertRecord(record);

        CacheActivity cache = open(openSettings(), R.id.settingCache, CacheActivity.class);
        ImageView toggle = (ImageView) cache.findViewById(R.id.cacheEnable);
        // The switch image's resource id shows its state, and the cache starts on.
        assertEquals(R.drawable.switch_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        toggle.performClick();
        assertFalse(app.isCacheOptionEnabled());
        assertEquals(R.drawable.switch_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        // Turning the cache off deletes the plain thumbnail in the background behind a progress
        // dialog, so the test waits for both the file and the dialog to be gone.
        await(() -> !plain.exists() && !cache.getProgressDialog().isShowing());
        toggle.performClick();
        assertTrue(app.isCacheOptionEnabled());
        // Turning the cache on rewrites the plain thumbnail from the encrypted copy, so its bytes
        // now equal thumb even though it was created empty.
        await(() -> plain.exists() && !cache.getProgressDialog().isShowing());
        assertTrue(Arrays.equals(thumb, read(new java.io.FileInputStream(plain))));
    }
}
