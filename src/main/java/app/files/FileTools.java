/*
 * Copies data from a path String, File, FileDescriptor, InputStream or content Uri into a target
 * File, optionally passing it through CryptoUtil's encrypting or decrypting stream wrappers on the
 * way. Each copy method first turns its Object input into an InputStream and records whether it
 * opened that stream itself, so it closes only the streams it owns. The stream-based methods then
 * pump 1024-byte chunks, while copyFile uses a FileChannel transfer, and all close their streams
 * in a finally block. Most failures are caught and reported through Log, an optional PrintStream,
 * or callback status codes rather than thrown. copyFromUri tries three ContentResolver openings in
 * turn and hands the first stream that opens to copyFromStream, which copyStream also uses.
 */
package app.files;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.renneza.timelock.pro.android.data.service.ProgressListener;

import common.view.CopyCallback;
import common.view.ProgressCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.channels.FileChannel;

/**
 * Holds only static helpers and no fields, so its methods share no state and need no call order
 * between them.
 */
public class FileTools {

    /**
     * Creates an empty file with prefix tmp and the default .tmp suffix in the app's external
     * cache directory, creating that directory first if it is absent. Exceptions are swallowed; if
     * the directory can't be read or made, or the file can't be created, null is returned, so
     * callers must check the result.
     */
    public static File createTempFile(Context context) {
        File tempFile = null;
        try {
            File cacheDir = context.getExternalCacheDir();
            if (!cacheDir.exists()) cacheDir.mkdirs();
            tempFile = File.createTempFile("tmp", null, cacheDir);
            // deleteOnExit removes the file only when the VM exits normally; until then it stays
            // in the cache directory.
            tempFile.deleteOnExit();
        } catch (Exception ex) {
        }
        return tempFile;
    }

    /**
     * Thin wrapper over copyFromStream with no log stream; the boolean result is dropped and the
     * input stream is left open for the caller.
     */
    public static void copyStream(InputStream input, File outFile) {
        copyFromStream(input, outFile, (PrintStream) null);
    }

    /**
     * Copies a path String, File, FileDescriptor or FileInputStream to outFile through
     * FileChannel.transferFrom; any other InputStream goes to copyStream instead. A missing or
     * unreadable input is only logged, and outFile is then not created.
     */
    public static void copyFile(Object input, File outFile) {
        File inFile = null;
        FileInputStream in = null;
        OutputStream out = null;
        // A FileInputStream handed in by the caller is not closed here
        boolean closeFIn = true;
        if (input instanceof String) {
            inFile = new File((String) input);
            // A missing path leaves in null, which falls through to the unsupported-input log
            // below.
            if (inFile.exists()) {
                try {
                    in = new FileInputStream(inFile);
                } catch (Exception e) {
                    Log.w("tilbowarning", "TilboFileTools.copy(Object, File) ### Un-read-able String input. " + e.getMessage());
                }
            }
        } else if (input instanceof File) {
            try {
                in = new FileInputStream((File) input);
            } catch (Exception e) {
                Log.w("tilbowarning", "TilboFileTools.copy(Object, File) ### Un-read-able File input. " + e.getMessage());
            }
        } else if (input instanceof FileDescriptor) {
            try {
                in = new FileInputStream((FileDescriptor) input);
            } catch (Exception e) {
                Log.w("tilbowarning", "TilboFileTools.copy(Object, File) ### Un-read-able FileDescriptor input. " + e.getMessage());
            }
        } else if (input instanceof FileInputStream) {
            in = (FileInputStream) input;
            closeFIn = false;
        } else if (input instanceof InputStream) {
            copyStream((InputStream) input, outFile);
        }
        if (in == null) {
            // in is null both after a failed open and after the InputStream branch has already
            // copied; this test keeps that second case from being logged as unsupported.
            if (!(input instanceof InputStream)) {
                Log.e("tilboerror", "TilboFileTools.copy(Object, File) ### Unsupported input. " + input.getClass().getSimpleName());
            }
        } else {
            FileChannel fcin = null;
            FileChannel fcout = null;
            try {
                fcin = in.getChannel();
                out = new FileOutputStream(outFile);
                fcout = ((FileOutputStream) out).getChannel();

                // transferFrom writes at position 0 of the new file and asks for fcin.size()
                // bytes, the whole source length, read from the source channel's current position;
                // for example a 5000-byte source read from its start gives a 5000-byte outFile.
                if (fcout != null && fcin != null) fcout.transferFrom(fcin, 0, fcin.size());
            } catch (Exception e) {
                Log.e("tilboerror", "TilboFileTools.copy(Object, File) ### Copy file failed. " + e.getMessage());
                e.printStackTrace();
            } finally {
                // Each close sits in its own try so one failing close doesn't skip the rest; the
                // input stream itself is closed only when this method opened it.
                if (fcin != null) {
                    try {
                        fcin.close();
                    } catch (Exception e2) {
                    }
                }
                if (in != null && closeFIn) {
                    try {
                        in.close();
                    } catch (Exception e2) {
                    }
                }
                if (fcout != null) {
                    try {
                        fcout.close();
                    } catch (Exception e2) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e2) {
                    }
                }
            }
        }
    }

    /**
     * Decrypts input with cKey into outFile, reporting progress in KiB to progressListener after
     * every chunk and writing bracketed markers and stack traces only to logStream. A null input
     * or outFile stops at once with a marker, before any file is touched.
     */
    public static void copyDecryptWithProgress(Object input, File outFile, String cKey, ProgressListener progressListener, PrintStream logStream) {
        if (input == null || outFile == null) {
            if (logStream != null) {
                try {
                    logStream.println("[_410]");
                } catch (Exception e) {
                }
            }
            return;
        }

        File inFile = null;
        // -1 marks the total as unknown; for String and File inputs it becomes the file length,
        // for streams whatever available() reports, which may be less than the whole content.
        long inLength = -1;
        InputStream in = null;
        // A stream handed in by the caller is not closed here
        boolean closeIn = true;
        if (input instanceof String) {
            inFile = new File((String) input);
            // File.length() is taken before the existence check and is 0 for a missing file, but
            // that value is then unused because in stays null.
            inLength = inFile.length();
            boolean exist = inFile.exists();
            if (exist) {
                try {
                    in = new FileInputStream(inFile);
                } catch (Exception e) {
                    if (logStream != null) {
                        try {
                            logStream.println("[_411]");
                        } catch (Exception e3) {
                            in = null;
                        }
                        try {
                            e.printStackTrace(logStream);
                        } catch (Exception e2) {
                            in = null;
                        }
                    }
                }
            }
        } else if (input instanceof InputStream) {
            in = (InputStream) input;
            closeIn = false;
            try {
                // available() only estimates the bytes readable without blocking, not the stream's
                // length, so the loop below has to cope with total passing it.
                inLength = in.available();
            } catch (Exception e) {
            }
        } else if (input instanceof File) {
            inLength = ((File) input).length();
            try {
                in = new FileInputStream((File) input);
            } catch (Exception e) {
                if (logStream != null) {
                    try {
                        logStream.println("[_412]");
                    } catch (Exception e3) {
                        in = null;
                    }
                    try {
                        e.printStackTrace(logStream);
                    } catch (Exception e2) {
                        in = null;
                    }
                }
            }
        } else if (input instanceof FileDescriptor) {
            try {
                in = new FileInputStream((FileDescriptor) input);
            } catch (Exception e) {
                if (logStream != null) {
                    try {
                        logStream.println("[_413]");
                    } catch (Exception e3) {
                        in = null;
                    }
                    try {
                        e.printStackTrace(logStream);
                    } catch (Exception e2) {
                    }
                }
            }
            try {
                inLength = in.available();
            } catch (Exception e) {
            }
        }

        // Every failed open, and any input type not matched above, ends here with the simple class
        // name appended to the marker; outFile is not created.
        if (in == null) {
            if (logStream != null) {
                try {
                    logStream.println("[_414]" + input.getClass().getSimpleName());
                } catch (Exception e2) {
                }
            }
        } else {
            InputStream cin = null;
            OutputStream out = null;
            try {
                // The decrypting wrapper is built before outFile is opened, so a failure creating
                // it leaves outFile untouched and out null, which also skips the delete in the
                // catch below.
                cin = CryptoUtil.decryptStream(in, cKey);
                out = new FileOutputStream(outFile);
                byte buf[] = new byte[1024];
                int len;
                long total = 0;
                // total counts decrypted bytes written, while inLength measures the encrypted
                // source, so the two can differ; once total reaches inLength the estimate is
                // dropped to -1.
                while ((len = cin.read(buf)) != -1) {
                    out.write(buf, 0, len);

                    total += len;
                    // For example, with inLength 3000 from available(), the third 1024-byte chunk
                    // brings total to 3072, inLength becomes -1, and the listener then gets
                    // (int)(-1 / 1024), which is 0, as the total and 3 as the progress.
                    if (inLength > 0 && total >= inLength) inLength = -1;
                    if (progressListener != null) {
                        try {
                            // Both values are whole KiB from integer division, so an input under
                            // 1024 bytes reports 0 of 0; listener exceptions are ignored so they
                            // can't abort the copy.
                            progressListener.updateItemProgress((int) (inLength / 1024), (int) (total / 1024));
                        } catch (Exception e) {
                        }
                    }
                }
                // Flushed inside the try so a write failure reaches the catch and its partial-file
                // delete rather than surfacing only at close.
                out.flush();
            } catch (Exception e) {
                if (logStream != null) {
                    try {
                        logStream.println("[_415]");
                    } catch (Exception e3) {
                    }
                    try {
                        e.printStackTrace(logStream);
                    } catch (Exception e2) {
                    }
                }
                // A decryption that fails part way leaves no partial outFile behind.
                if (out != null) outFile.delete();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e2) {
                    }
                }
                if (cin != null) {
                    try {
                        cin.close();
                    } catch (Exception e2) {
                    }
                }
                // in is closed last and only when this method opened it; a passed-in InputStream
                // stays with the caller.
                if (in != null && closeIn) {
                    try {
                        in.close();
                    } catch (Exception e2) {
                    }
                }
            }
        }
    }

    /**
     * Encrypts input with key into outFile, reporting through callback: a status code at each
     * stage and, at most about once a second, onProgress with byte counts. Errors after the output
     * is opened are only logged; no further status is sent and whatever was written to outFile is
     * kept.
     */
    public static void copyEncrypt(Object input, File outFile, String key, CopyCallback callback) {
        if (input == null) {
            // Invalid encryption input
            callback.onStatus(410);
            Log.e("tilboerror", "TilboFileTools.copyEncrypt(Object, File, String) ### Null input.");
            return;
        }

        File inFile = null;
        long inLength = -1;
        InputStream in = null;
        // A stream handed in by the caller is not closed here
        boolean closeIn = true;
        if (input instanceof String) {
            inFile = new File((String) input);
            inLength = inFile.length();
            boolean exist = inFile.exists();
            if (exist) {
                try {
                    in = new FileInputStream(inFile);
                } catch (Exception e) {
                    Log.w("tilbowarning", "TilboFileTools.copyEncrypt(Object, File, String) ### Un-read-able String input. " + e.getMessage());
                }
            }
        } else if (input instanceof InputStream) {
            in = (InputStream) input;
            try {
                inLength = in.available();
            } catch (Exception e) {
            }
            closeIn = false;
        } else if (input instanceof File) {
            inLength = ((File) input).length();
            try {
                in = new FileInputStream((File) input);
            } catch (Exception e) {
                Log.w("tilbowarning", "TilboFileTools.copyEncrypt(Object, File, String) ### Un-read-able File input. " + e.getMessage());
            }
        } else if (input instanceof FileDescriptor) {
            try {
                in = new FileInputStream((FileDescriptor) input);
            } catch (Exception e) {
                Log.w("tilbowarning", "TilboFileTools.copyEncrypt(Object, File, String) ### Un-read-able FileDescriptor input. " + e.getMessage());
            }
            try {
                inLength = in.available();
            } catch (Exception e) {
            }
        }

        // Reached when the path doesn't exist, an open fails, or the input's type isn't one of the
        // four handled.
        if (in == null) {
            // Fail on read input
            callback.onStatus(411);
            Log.e("tilboerror", "TilboFileTools.copyEncrypt(Object, File, String) ### Unsupported input. " + input.getClass().getSimpleName());
        } else {
            OutputStream cout = null;
            OutputStream out = null;
            try {
                // Sent before outFile is opened, and 413 once the encrypting stream is ready, so
                // receiving 412 without 413 means opening outFile or creating the encrypting
                // stream threw.
                callback.onStatus(412);
                out = new FileOutputStream(outFile);
                // Plain bytes are written to cout, which wraps out, so every chunk is encrypted
                // before it reaches outFile.
                cout = CryptoUtil.encryptStream(out, key);
                byte buf[] = new byte[1024];
                int len;
                long total = 0;
                long now = System.currentTimeMillis();
                callback.onStatus(413);
                while ((len = in.read(buf)) != -1) {
                    cout.write(buf, 0, len);

                    total += len;
                    // Reports only when more than 1000 ms have passed since the loop started or
                    // since the last report, so a copy that finishes within a second makes no
                    // onProgress call at all.
                    if (System.currentTimeMillis() - now > 1000L) {
                        now = System.currentTimeMillis();
                        // total counts plain bytes read from in; once it reaches the length
                        // estimate, -1 is passed as the length instead, e.g. 2048 available and
                        // 4096 read at the first report gives onProgress(4096, -1).
                        if (inLength > 0 && total >= inLength) inLength = -1;
                        callback.onProgress((int) total, (int) inLength);
                    }
                }
                cout.flush();
            } catch (Exception e) {
                Log.e("tilboerror", "TilboFileTools.copyEncrypt(Object, File, String) ### Copy & Encrypt file failed. " + e.getMessage());
                e.printStackTrace();
            } finally {
                // cout is closed before out so anything the encrypting wrapper still holds can be
                // written into out while out is still open.
                if (cout != null) {
                    try {
                        cout.close();
                    } catch (Exception ignored) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception ignored) {
                    }
                }
                if (in != null && closeIn) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * Decrypts input with key into outFile with the same input handling as copyEncrypt, but sends
     * no status codes, logs failures only to Log, and doesn't delete a partly written outFile;
     * progress goes to callback at most about once a second.
     */
    public static void copyDecrypt(Object input, File outFile, String key, ProgressCallback callback) {
        File inFile = null;
        long inLength = -1;
        InputStream in = null;
        // A stream handed in by the caller is not closed here
        boolean closeIn = true;
        if (input instanceof String) {
            inFile = new File((String) input);
            inLength = inFile.length();
            boolean exist = inFile.exists();
            if (exist) {
                try {
                    in = new FileInputStream(inFile);
                } catch (Exception e) {
                    Log.w("tilbowarning", "TilboFileTools.copyDecrypt(Object, File, String) ### Un-read-able String input. " + e.getMessage());
                }
            }
        } else if (input instanceof InputStream) {
            in = (InputStream) input;
            closeIn = false;
            try {
                inLength = in.available();
            } catch (Exception e) {
            }
        } else if (input instanceof File) {
            inLength = ((File) input).length();
            try {
                in = new FileInputStream((File) input);
            } catch (Exception e) {
                Log.w("tilbowarning", "TilboFileTools.copyDecrypt(Object, File, String) ### Un-read-able File input. " + e.getMessage());
            }
        } else if (input instanceof FileDescriptor) {
            try {
                in = new FileInputStream((FileDescriptor) input);
            } catch (Exception e) {
                Log.w("tilbowarning", "TilboFileTools.copyDecrypt(Object, File, String) ### Un-read-able FileDescriptor input. " + e.getMessage());
            }
            try {
                inLength = in.available();
            } catch (Exception e) {
            }
        }

        if (in == null) {
            Log.e("tilboerror", "TilboFileTools.copyDecrypt(Object, File, String) ### Unsupported input. " + input.getClass().getSimpleName());
        } else {
            InputStream cin = null;
            OutputStream out = null;
            try {
                // Created before outFile is opened, so a failure building the decrypting wrapper
                // leaves outFile uncreated.
                cin = CryptoUtil.decryptStream(in, key);
                out = new FileOutputStream(outFile);
                byte buf[] = new byte[1024];
                int len;
                long total = 0;
                long now = System.currentTimeMillis();
                while ((len = cin.read(buf)) != -1) {
                    out.write(buf, 0, len);

                    total += len;
                    if (System.currentTimeMillis() - now > 1000L) {
                        now = System.currentTimeMillis();
                        // As total counts decrypted output and inLength the encrypted source,
                        // passing the estimate just switches the reported length to -1.
                        if (inLength > 0 && total >= inLength) inLength = -1;
                        callback.onProgress((int) total, (int) inLength);
                    }
                }
                out.flush();
            } catch (Exception e) {
                Log.e("tilboerror", "TilboFileTools.copyDecrypt(Object, File, String) ### Decrypt & Copy file failed. " + e.getMessage());
                e.printStackTrace();
            } finally {
                // out closes before the wrapper cin, and in closes last only when this method
                // opened it.
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception ignored) {
                    }
                }
                if (cin != null) {
                    try {
                        cin.close();
                    } catch (Exception ignored) {
                    }
                }
                if (in != null && closeIn) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * Copies the content behind uri into outFile, returning true only when copyFromStream succeeds
     * and the resulting file is non-empty. Opening is tried three ways in order, each only if the
     * previous left in null: a ParcelFileDescriptor, an AssetFileDescriptor, then openInputStream.
     * Failures at each step go to Log and, if given, logStream, and the stream and any descriptors
     * are closed before returning.
     */
    public static boolean copyFromUri(Uri uri, File outFile, Context context, PrintStream logStream) {
        ParcelFileDescriptor descriptor = null;
        AssetFileDescriptor assetFileDescriptor = null;
        InputStream in = null;
        try {
            // A throw here, from the open or from wrapping its descriptor, leads on to the
            // asset-descriptor attempt.
            descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            in = new FileInputStream(descriptor.getFileDescriptor());
        } catch (Exception ee) {
            Log.d("tilbo", "###TilboFileTools.copyFromUri() 1 try### " + ee.toString());
            ee.printStackTrace();
            if (logStream != null) {
                logStream.println("###TilboFileTools.copyFromUri() 1 try### " + ee.toString());
                ee.printStackTrace(logStream);
            }
            if (descriptor != null) try {
                descriptor.close();
            } catch (Exception e) {
            }
            if (in != null) try {
                in.close();
                in = null;
            } catch (Exception e) {
            }
        }
        if (in == null) {
            try {
                // An AssetFileDescriptor's createInputStream reads only the asset's range within
                // its underlying descriptor.
                assetFileDescriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                in = assetFileDescriptor.createInputStream();
            } catch (Exception ee) {
                Log.d("tilbo", "###TilboFileTools.copyFromUri() 2 try### " + ee.toString());
                ee.printStackTrace();
                if (logStream != null) {
                    logStream.println("###TilboFileTools.copyFromUri() 2 try### " + ee.toString());
                    ee.printStackTrace(logStream);
                }
                if (assetFileDescriptor != null) try {
                    assetFileDescriptor.close();
                } catch (Exception e) {
                }
                if (in != null) try {
                    in.close();
                    in = null;
                } catch (Exception e) {
                }
            }
        }
        if (in == null) {
            // Last way: the resolver's plain stream, which needs no descriptor from the provider.
            try {
                in = context.getContentResolver().openInputStream(uri);
            } catch (Exception ee) {
                Log.d("tilbo", "###TilboFileTools.copyFromUri() 3 try### " + ee.toString());
                ee.printStackTrace();
                if (logStream != null) {
                    logStream.println("###TilboFileTools.copyFromUri() 3 try### " + ee.toString());
                    ee.printStackTrace(logStream);
                }
                if (assetFileDescriptor != null) try {
                    assetFileDescriptor.close();
                } catch (Exception e) {
                }
                if (in != null) try {
                    in.close();
                    in = null;
                } catch (Exception e) {
                }
            }
        }
        boolean ok = false;
        if (in != null) {
            // copyFromStream leaves in open; it is closed below along with the descriptors.
            ok = copyFromStream(in, outFile, logStream);
            if (ok) {
                try {
                    File _file = new File(outFile.getAbsolutePath());
                    // A copy that produced zero bytes counts as failure, so an empty source
                    // returns false even though the stream copy itself succeeded; the fresh File
                    // reads the length now on disk.
                    if (_file.length() <= 0) ok = false;
                } catch (Exception ee) {
                    Log.d("tilbo", "[IGNORED]TilboFileTools.copyFromUri() check### " + ee.toString());
                    ee.printStackTrace();
                    if (logStream != null) {
                        logStream.println("[IGNORED]TilboFileTools.copyFromUri() check### " + ee.toString());
                        ee.printStackTrace(logStream);
                    }
                }
            }
        }
        // The stream is closed before the descriptors it may be built on.
        if (in != null) try {
            in.close();
        } catch (Exception e) {
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (Exception e) {
            }
        }
        if (assetFileDescriptor != null) {
            try {
                assetFileDescriptor.close();
            } catch (Exception e) {
            }
        }
        return ok;
    }

    /**
     * Copies in to outFile through a BufferedOutputStream in 1024-byte reads, returning true only
     * when every byte was read and flushed without exception. A null in returns false without
     * creating outFile, and in is not closed here, so the caller keeps ownership.
     */
    public static boolean copyFromStream(InputStream in, File outFile, PrintStream logStream) {
        OutputStream out = null;
        OutputStream bos = null;
        boolean ok = false;
        if (in != null) {
            try {
                out = new FileOutputStream(outFile);
                bos = new BufferedOutputStream(out);
                byte buf[] = new byte[1024];
                int len;
                // An empty stream still creates an empty outFile and returns true; copyFromUri is
                // where that case is rejected.
                while ((len = in.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                }
                bos.flush();
                ok = true;
            } catch (Exception e) {
                Log.e("tilboerror", "TilboFileTools.copyFromInputStream(InputStream, File) ### Copy file failed. " + e.getMessage());
                e.printStackTrace();
                if (logStream != null) {
                    logStream.println("###TilboFileTools.copyFromInputStream() . Copy file failed " + e.getMessage());
                    e.printStackTrace(logStream);
                }
            } finally {
                // Closing bos also closes out, so the later out.close matters only if bos was
                // never created or its close threw.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (Exception e2) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e2) {
                    }
                }
            }
        }
        return ok;
    }

    /**
     * Encrypts input with cKey into outFile as the listener-based counterpart of copyEncrypt:
     * markers and stack traces go only to logStream, and updateItemProgress gets KiB at most about
     * once a second. A null input or outFile returns at once. Unlike copyDecryptWithProgress, a
     * listener exception is not caught on its own, so it ends the loop through the outer catch and
     * leaves the partly written outFile.
     */
    public static void copyEncryptWithProgress(Object input, File outFile, String cKey, ProgressListener progressListener, PrintStream logStream) {
        if (input == null || outFile == null) {
            if (logStream != null) {
                try {
                    logStream.println("[410]");
                } catch (Exception e) {
                }
            }
            return;
        }

        File inFile = null;
        long inLength = -1;
        InputStream in = null;
        // A stream handed in by the caller is not closed here
        boolean closeIn = true;
        if (input instanceof String) {
            inFile = new File((String) input);
            inLength = inFile.length();
            boolean exist = inFile.exists();
            if (exist) {
                try {
                    in = new FileInputStream(inFile);
                } catch (Exception e) {
                    if (logStream != null) {
                        try {
                            logStream.println("[411]");
                        } catch (Exception e3) {
                            in = null;
                        }
                        try {
                            e.printStackTrace(logStream);
                        } catch (Exception e2) {
                            in = null;
                        }
                    }
                }
            }
        } else if (input instanceof InputStream) {
            in = (InputStream) input;
            // available() and the flag apply only to caller streams, which stay open afterwards.
            try {
                inLength = in.available();
            } catch (Exception e) {
            }
            closeIn = false;
        } else if (input instanceof File) {
            inLength = ((File) input).length();
            try {
                in = new FileInputStream((File) input);
            } catch (Exception e) {
                if (logStream != null) {
                    try {
                        logStream.println("[412]");
                    } catch (Exception e3) {
                        in = null;
                    }
                    try {
                        e.printStackTrace(logStream);
                    } catch (Exception e2) {
                        in = null;
                    }
                }
            }
        } else if (input instanceof FileDescriptor) {
            try {
                in = new FileInputStream((FileDescriptor) input);
            } catch (Exception e) {
                if (logStream != null) {
                    try {
                        logStream.println("[413]");
                    } catch (Exception e3) {
                        in = null;
                    }
                    try {
                        e.printStackTrace(logStream);
                    } catch (Exception e2) {
                    }
                }
            }
            try {
                inLength = in.available();
            } catch (Exception e) {
            }
        }

        // Every failed open and unmatched input type ends here with the class name appended to the
        // marker; outFile is not created.
        if (in == null) {
            if (logStream != null) {
                try {
                    logStream.println("[414]" + input.getClass().getSimpleName());
                } catch (Exception e2) {
                }
            }
        } else {
            OutputStream cout = null;
            OutputStream out = null;
            try {
                out = new FileOutputStream(outFile);
                // out is opened first so cout can wrap it; if wrapping throws, the finally still
                // closes out, leaving an empty outFile behind.
                cout = CryptoUtil.encryptStream(out, cKey);
                byte buf[] = new byte[1024];
                int len;
                long total = 0;
                long startTime = System.currentTimeMillis();
                while ((len = in.read(buf)) != -1) {
                    cout.write(buf, 0, len);

                    total += len;
                    // startTime is reset at each report; e.g. with inLength 10485760 from
                    // File.length() and 4194304 bytes done at a report, the listener receives
                    // (10240, 4096).
                    if (System.currentTimeMillis() - startTime > 1000L) {
                        startTime = System.currentTimeMillis();
                        // Once total reaches the estimate, later reports carry 0 as the total,
                        // since -1 / 1024 is 0 in integer division.
                        if (inLength > 0 && total >= inLength) inLength = -1;
                        if (progressListener != null) {
                            progressListener.updateItemProgress((int) (inLength / 1024), (int) (total / 1024));
                        }
                    }
                }
                cout.flush();
            } catch (Exception e) {
                if (logStream != null) {
                    try {
                        logStream.println("[415]");
                    } catch (Exception e3) {
                    }
                    try {
                        e.printStackTrace(logStream);
                    } catch (Exception e2) {
                    }
                }
            } finally {
                // cout is closed before out so the encrypting wrapper can finish writing into an
                // open out; in closes last only when opened here.
                if (cout != null) {
                    try {
                        cout.close();
                    } catch (Exception e2) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e2) {
                    }
                }
                if (in != null && closeIn) {
                    try {
                        in.close();
                    } catch (Exception e2) {
                    }
                }
            }
        }
    }
}
