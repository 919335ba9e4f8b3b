/*
 * Robolectric tests of the application as Android creates it: the launcher route through
 * MainActivity, the feature table loaded by PreloadTask, the restored language, the sound pool,
 * and the image loader's decryption of vault files. Helpers start MainActivity with a launcher
 * intent and read which activity it started, or poll the main looper until settings appear.
 * restoreLocale undoes any change to the default Locale after each test, and NoCopy is a
 * do-nothing progress callback for FileTools calls that need one.
 */
package app.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.SoundPool;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renneza.timelock.pro.android.ClockActivity;
import com.renneza.timelock.pro.android.FullGuideActivity;
import com.renneza.timelock.pro.android.MainActivity;
import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.FeatureKeys;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Locale;

/**
 * The Application as Android starts it: language, sounds, image loader, feature table.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreAppTest {
    /**
     * Captured when the test instance is created, before the test body runs, so restoreLocale can
     * undo the change made by the language test.
     */
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    static TimeLockApplication app() {
        return (TimeLockApplication) RuntimeEnvironment.getApplication();
    }

    /** Waits until PreloadTask has handed the feature table to the Application. */
    static void waitForPreload(MediaApplication app) throws InterruptedException {
        // Up to 500 rounds of about 10 ms, around five seconds in all, stopping early once
        // getSettings is non-null. Idling the main looper each round lets anything posted there be
        // delivered.
        for (int i = 0; i < 500 && app.getSettings() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One last idle runs whatever was posted along with the settings; it also runs when the
        // limit was reached without settings.
        ShadowLooper.idleMainLooper();
    }

    static String opened(TimeLockApplication app) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // MainActivity only routes: it finishes itself after starting the next screen.
        assertTrue(main.isFinishing());
        // Returns the class name of the first activity that MainActivity started.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherOpensTheGuideUntilItIsDoneThenTheClock() {
        TimeLockApplication app = app();
        assertEquals(FullGuideActivity.class.getName(), opened(app));
        // A second launch still opens the guide, so being shown does not mark it done; only
        // disableGuide switches the route to the clock.
        assertEquals(FullGuideActivity.class.getName(), opened(app));
        app.disableGuide();
        assertEquals(ClockActivity.class.getName(), opened(app));
    }

    @Test
    public void featuresAreOnAsInitFeaturesSetsThem() throws Exception {
        TimeLockApplication app = app();
        waitForPreload(app);
        // Indices 0–4 and 6 are expected on and index 5 off.
        for (int i : new int[]{0, 1, 2, 3, 4, 6}) {
            assertTrue(FeatureKeys.KEYS[i], app.getSettingBoolean(FeatureKeys.KEYS[i]));
        }
        assertFalse(app.getSettingBoolean(FeatureKeys.KEYS[5]));
        assertTrue(app.isSpyFolderEnabled());
        assertTrue(app.isVoiceFolderEnabled());
        assertTrue(app.isNotesFolderShown());
    }

    @Test
    public void storedLanguageIsRestoredWhenAScreenOpens() {
        TimeLockApplication app = app();
        // Stores index 3 before running onCreate again, which reads it back; the test then expects
        // index 3 to mean French.
        app.getSharedPreferences("MeobuLanguage", 0).edit().putInt("languageIndex", 3).commit();
        app.onCreate();
        assertEquals(3, app.getLanguageIndex());
        MediaActivity screen = Robolectric.buildActivity(MediaActivity.class).create().get();
        // Both the activity's configuration and the process default locale must change, which is
        // why restoreLocale resets the default afterwards.
        assertEquals(Locale.FRENCH, screen.getResources().getConfiguration().locale);
        assertEquals(Locale.FRENCH, Locale.getDefault());
    }

    @Test
    public void sixSoundsAreLoadedAndPlayedById() {
        TimeLockApplication app = app();
        SoundPlayer player = SoundPlayer.getInstance();
        // The application fills the singleton at startup; six sound ids are expected.
        assertEquals(6, player.soundIds.size());
        MediaActivity screen = Robolectric.buildActivity(MediaActivity.class).create().get();
        // By the assertions below, ids 5 and 2 play the delete and wrongpass sounds, and click is
        // not played, so playSound plays only the ids asked for.
        screen.playSound(5);
        screen.playSound(2);
        SoundPool pool = player.soundPool;
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.delete));
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.wrongpass));
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.click));
    }

    @Test
    public void imageLoaderDecryptsWithTheLockCode() throws Exception {
        TimeLockApplication app = app();
        assertTrue(ImageLoader.getInstance().isInited());
        Bitmap source = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        File plain = new File(app.getFilesDir(), "plain.png");
        FileTools.copyStream(new java.io.ByteArrayInputStream(png.toByteArray()), plain);
        File encrypted = new File(app.getFilesDir(), "photo6");
        // The lock code is derived from this clock time, so encrypting and later loading both
        // happen under 10:20:30.
        TimeLockApplication.setLockTime(10, 20, 30);
        FileTools.copyEncrypt(plain, encrypted, TimeLockApplication.getLockCode(), new NoCopy());

        // The localaeh256 scheme makes the loader decrypt the file with the current lock code
        // before decoding; an 8×6 result shows that the round trip worked.
        Bitmap shown = ImageLoader.getInstance().loadImageSync("localaeh256://" + encrypted.getAbsolutePath());
        assertNotNull(shown);
        assertEquals(8, shown.getWidth());
        assertEquals(6, shown.getHeight());

        // Changing only the seconds gives a different key. Both caches are cleared so the loader
        // must decode again, and with the wrong key it yields no bitmap.
        TimeLockApplication.setLockTime(10, 20, 31);
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        assertNull(ImageLoader.getInstance().loadImageSync("localaeh256://" + encrypted.getAbsolutePath()));
    }

    /**
     * Its background work does nothing; it exists only as a CopyCallback for FileTools to report
     * to and is not executed here.
     */
    static class NoCopy extends common.view.CopyCallback {
        @Override
        protected Object doInBackground(Object... params) {
            return null;
        }
    }
}
