package com.renneza.timelock.pro.android.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.renneza.timelock.filebrowser.BrowserActivity;
import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.SafeActivity;
import com.renneza.timelock.pro.android.data.ContentDao;
import com.renneza.timelock.pro.android.data.ContentRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class VaultImportTest extends VaultHarness {

    static byte[] png() throws Exception {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, x * 4 << 16 | y * 5);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Picks the add-menu option, answers the file browser with the files, and lets the import run. */
    ArrayList<ContentRecord> importThroughBrowser(SafeActivity vault, int option, int requestCode, File... files) throws Exception {
        vault.findViewById(R.id.add).performClick();
        shadowOf(dialog()).clickOnItem(option);
        ShadowActivity.IntentForResult started = shadowOf(vault).getNextStartedActivityForResult();
        assertEquals(BrowserActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) paths.add(f.getPath());
        Intent result = new Intent().putStringArrayListExtra("selected_paths", paths);
        shadowOf(vault).receiveResult(started.intent, Activity.RESULT_OK, result);
        ContentDao dao = new ContentDao(app);
        settle(() -> !vault.getAddProcessingDialog().isShowing() && dao.queryPage(0, 10).size() >= files.length);
        settle();
        return dao.queryPage(0, 10);
    }

    @Test
    public void photoFromTheFileBrowserIsEncryptedIntoTheFolderAndShown() throws Exception {
        SafeActivity vault = open(0);
        byte[] plain = png();
        File source = plainFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "cat.png", plain);

        ArrayList<ContentRecord> rows = importThroughBrowser(vault, 1, 12345678, source);

        assertEquals(1, rows.size());
        ContentRecord row = rows.get(0);
        assertEquals(0, row.getFolderId());
        byte[] stored = Files.readAllBytes(new File(row.getFilePath()).toPath());
        assertFalse(Arrays.equals(plain, stored));
        assertTrue(new File(row.getMimeType()).exists());
        assertTrue(source.exists());
        assertNotNull(tile(vault, row.getType()));
    }
}
