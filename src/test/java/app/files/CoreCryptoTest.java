/*
 * Tests that vault data is encrypted with a key derived from a clock time. FileTools round-trips a
 * file under one key and publishes CopyCallback progress, and a key one second off does not
 * decrypt it. The key string does not vary with the default locale, and note text stored through
 * NoteStore stays encrypted until it is decrypted with the same key. SlowStream and CopyTask drive
 * the progress test, running both copy passes on a real background thread.
 */
package app.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.Note;
import com.renneza.timelock.pro.android.data.NoteStore;

import common.view.CopyCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Vault encryption with the key of a clock time: files through FileTools, notes' text.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreCryptoTest {
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    /** A stream that pauses long enough before its third read for FileTools to report bytes. */
    static class SlowStream extends ByteArrayInputStream {
        int reads;

        SlowStream(byte[] data) {
            super(data);
        }

        @Override
        public synchronized int read(byte[] b, int off, int len) {
            // The pause before the third read comes when only two 1024-byte chunks of the 4000
            // have been read. That gives FileTools time to publish a partial count, so the test
            // can expect a done value strictly between 0 and 4000.
            if (++reads == 3) {
                try {
                    Thread.sleep(1100);
                } catch (InterruptedException e) {
                }
            }
            // Capping each read at 1024 bytes splits the 4000-byte input into four reads, so the
            // pause falls in the middle of the copy.
            return super.read(b, off, Math.min(len, 1024));
        }
    }

    static class CopyTask extends CopyCallback {
        final byte[] data;
        final File encrypted, decrypted;
        final String key;
        /**
         * Filled by onProgressUpdate on the main thread; the test reads it only after get has
         * returned and the looper has been idled.
         */
        final List<Integer[]> published = new ArrayList<>();

        CopyTask(byte[] data, File encrypted, File decrypted, String key) {
            this.data = data;
            this.encrypted = encrypted;
            this.decrypted = decrypted;
            this.key = key;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // One item at index 1, so every byte record carries 1 in its second and third slots.
            totalCount = 1;
            currentIndex = 1;
            // Resets the status to 0 and publishes {0, 1, 1, -1, -1}, the first record the test
            // checks.
            reportProgress(-1, -1);
            FileTools.copyEncrypt(new SlowStream(data), encrypted, key, this);
            // Decrypts with the same key and the same callback, so its records are appended after
            // those of the encrypting pass.
            FileTools.copyDecrypt(encrypted, decrypted, key, this);
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            published.add((Integer[]) values);
        }
    }

    static String hex(String s) throws Exception {
        return CryptoUtil.sha256Hex(s);
    }

    @Test
    public void fileIsEncryptedAndDecryptedWithTheClockTimeKey() throws Exception {
        TimeLockApplication app = (TimeLockApplication) RuntimeEnvironment.getApplication();
        app.setPendingTime(7, 5, 3, null);
        String key = TimeLockApplication.getLockCode();
        // The key is the first 32 hex characters of SHA-256 applied twice to the zero-padded time
        // "07:05:03".
        assertEquals(hex(hex("07:05:03")).substring(0, 32), key);

        byte[] data = new byte[4000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
        File encrypted = new File(app.getFilesDir(), "f");
        File decrypted = new File(app.getFilesDir(), "f.plain");
        CopyTask task = new CopyTask(data, encrypted, decrypted, key);
        // execute runs doInBackground on a background thread, get blocks until it ends, and idling
        // the main looper then delivers the queued onProgressUpdate calls.
        task.execute(new Void[0]);
        task.get();
        ShadowLooper.idleMainLooper();

        byte[] stored = Files.readAllBytes(encrypted.toPath());
        // Compares only the first 4000 stored bytes, because Arrays.copyOf trims or pads the
        // stored bytes to the input's length.
        assertFalse(Arrays.equals(data, Arrays.copyOf(stored, data.length)));
        assertArrayEquals(data, Files.readAllBytes(decrypted.toPath()));
        // the per-item report, then bytes of the encrypting pass (status 413 = copy loop running)
        assertArrayEquals(new Integer[]{0, 1, 1, -1, -1}, task.published.get(0));
        Integer[] bytes = task.published.get(1);
        assertEquals(413, (int) bytes[0]);
        assertEquals(1, (int) bytes[1]);
        // Index 3 is the done count and index 4 the total, so 0 < done < 4000 shows a report came
        // in the middle of the stream.
        assertTrue(bytes[3] > 0 && bytes[3] < 4000);
        assertEquals(4000, (int) bytes[4]);
    }

    @Test
    public void anotherTimeDoesNotDecryptTheFile() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        byte[] data = "a photo of the vault".getBytes("UTF-8");
        File encrypted = new File(dir, "g"), decrypted = new File(dir, "g.plain");
        FileTools.copyEncrypt(new ByteArrayInputStream(data), encrypted,
                TimeLockApplication.formatLockCode(7, 5, 3), new CoreAppTest.NoCopy());
        // Decrypts with the key for one second later and no callback; the output file exists, but
        // its bytes differ from the plaintext.
        FileTools.copyDecrypt(encrypted, decrypted, TimeLockApplication.formatLockCode(7, 5, 4), null);
        assertFalse(Arrays.equals(data, Files.readAllBytes(decrypted.toPath())));
    }

    @Test
    public void keyDoesNotDependOnTheDefaultLocale() {
        // Formats under a US default first, then checks that Arabic, Persian and French defaults
        // give the same string, so the key's digits and separators are not localised.
        Locale.setDefault(Locale.US);
        String us = TimeLockApplication.formatLockCode(7, 5, 3);
        for (String tag : new String[]{"ar", "fa", "fr"}) {
            Locale.setDefault(Locale.forLanguageTag(tag));
            assertEquals(tag, us, TimeLockApplication.formatLockCode(7, 5, 3));
        }
    }

    @Test
    public void noteTextIsStoredEncrypted() {
        TimeLockApplication app = (TimeLockApplication) RuntimeEnvironment.getApplication();
        String key = TimeLockApplication.formatLockCode(21, 0, 9);
        Note note = new Note();
        note.setDate(1000L);
        // These setters store ciphertext, so getContent no longer returns the plain text.
        note.setContentWithKey("meet at noon", key);
        note.setNameWithKey("meet", key);
        assertNotEquals("meet at noon", note.getContent());
        NoteStore store = new NoteStore(app);
        long id = store.insertNote(note);

        Note read = store.getNote(id);
        // The store keeps the ciphertext as given; decryption happens only through
        // setPlainContentWithKey and setPlainNameWithKey.
        assertEquals(note.getContent(), read.getContent());
        read.setPlainContentWithKey(read.getContent(), key);
        read.setPlainNameWithKey(read.getName(), key);
        assertEquals("meet at noon", read.getPlainContent());
        assertEquals("meet", read.getPlainName());

        // Decrypting with the key for one second earlier does not give back the text.
        read.setPlainContentWithKey(read.getContent(), TimeLockApplication.formatLockCode(21, 0, 8));
        assertNotEquals("meet at noon", read.getPlainContent());
    }
}
