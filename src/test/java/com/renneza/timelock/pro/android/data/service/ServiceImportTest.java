package com.renneza.timelock.pro.android.data.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.renneza.timelock.pro.android.FileType;
import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.SafeActivity;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.ContentDao;
import com.renneza.timelock.pro.android.data.ContentRecord;
import com.renneza.timelock.pro.android.data.FeatureKeys;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The folder screen hands chosen files to BackgroundService, which encrypts them into the vault. */
@RunWith(RobolectricTestRunner.class)
public class ServiceImportTest extends ServiceTestBase {
    static final String KEY = TimeLockApplication.formatLockCode(1, 2, 3);

    SafeActivity screen;

    /** Opens the vault root as the clock does, and lets its first look at the service finish. */
    void openVault() throws Exception {
        app.applyLockTime(1, 2, 3);
        Intent intent = new Intent(app, SafeActivity.class).putExtra("intent_cache_passcode", KEY);
        screen = Robolectric.buildActivity(SafeActivity.class, intent).setup().get();
        runService();
    }

    static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    ContentRecord stored(int folder, String name) {
        for (Object o : new ContentDao(app).queryPage(0, 100)) {
            ContentRecord r = (ContentRecord) o;
            if (r.getFolderId() == folder && name.equals(r.getName())) return r;
        }
        return null;
    }

    @Test
    public void photosFromTheFileBrowserAreEncryptedIntoTheFolder() throws Exception {
        byte[] image = png();
        File photo = new File(app.getExternalCacheDir(), "holiday.png");
        write(photo, image);
        openVault();

        screen.findViewById(R.id.add).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // photo file browser
        ShadowActivity.IntentForResult browser = shadowOf(screen).getNextStartedActivityForResult();
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(photo.getAbsolutePath());
        shadowOf(screen).receiveResult(browser.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selected_paths", chosen));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // progress
        runService();

        ContentRecord r = stored(0, "holiday.png");
        assertNotNull(r);
        assertEquals(FileType.Photo.ordinal(), r.getTypeCode());
        assertArrayEquals(image, readDecrypted(r.getFilePath(), KEY));
        assertTrue(r.getThumbnailPath2().endsWith("3") && new File(r.getThumbnailPath2()).length() > 0);
        assertTrue(r.getEncThumbPath().endsWith("6"));
        assertArrayEquals(read(new java.io.FileInputStream(r.getThumbnailPath2())), readDecrypted(r.getEncThumbPath(), KEY));
        assertTrue(app.getFolder(0).getItems().contains(r) || containsId(app.getFolder(0).getItems(), r));
        assertTrue(photo.exists()); // the browser's files are kept
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // progress gone
    }

    static boolean containsId(ArrayList items, ContentRecord r) {
        for (Object o : items) if (((ContentRecord) o).getRowId() == r.getRowId()) return true;
        return false;
    }
}
