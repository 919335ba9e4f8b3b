/*
 * Encrypts media files into app storage and writes a square PNG thumbnail for each, reporting
 * progress either through a CopyCallback or as bracketed codes printed to a PrintStream. Callers
 * first build paths with buildThumbnailPaths or buildTimestampPaths, then call
 * processFileThumbnail or processStreamThumbnail. These copy-encrypt the source into paths[0],
 * then decode the plain source into a bitmap, fit it to thumbnailSize by thumbnailSize and save it
 * at paths[1]. Photos are decoded with a bounds-only pass that picks a sample size and are then
 * cropped, while videos take a frame that is cropped or scaled depending on size. The Logged
 * variants split encryption and thumbnail writing into two public calls that print to a logger.
 */
package com.renneza.timelock.pro.android.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.renneza.timelock.pro.android.FileType;
import com.renneza.timelock.pro.android.TimeLockApplication;

import app.files.FileTools;
import common.view.CopyCallback;
import com.renneza.timelock.pro.android.data.service.ProgressListener;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class ThumbnailGenerator {
    /**
     * Edge length in pixels of each thumbnail. It is read at every call, so changing it affects
     * later thumbnails, and it also chooses the video branch: in the file-based path, sizes up to
     * 96 use MICRO_KIND frames, sizes up to 384 crop and larger sizes scale.
     */
    public static int thumbnailSize = 100;

    /**
     * Needs outWidth and outHeight from an earlier inJustDecodeBounds pass. It takes the smaller
     * of the rounded width and height ratios, so the decoded image stays near or above the request
     * on its tighter side. For example, 4000x3000 against 100x100 gives ratios 40 and 30, so 30 is
     * returned. If either side is already at or below the request, the result is 1 and the image
     * is decoded at full resolution.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                             int reqHeight) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight && width > reqWidth) {
            int heightRatio = Math.round((float) height / reqHeight);
            inSampleSize = Math.round((float) width / reqWidth);

            if (inSampleSize >= heightRatio) {
                inSampleSize = heightRatio;
            }
        }

        return inSampleSize;
    }

    /**
     * Both branches return a thumbnailSize square. extractThumbnail centre-crops and scales, and
     * OPTIONS_RECYCLE_INPUT lets it recycle the source, so callers must not use bitmap after this
     * call.
     */
    private static Bitmap cropToThumbnailSize(Bitmap bitmap) {
        Bitmap thumbnail = null;

        // target bitmap has size thumbnailSize x thumbnailSize
        // source bitmap may be larger or smaller than the desired target
        // size
        if (bitmap.getWidth() >= ThumbnailGenerator.thumbnailSize
                && bitmap.getHeight() >= ThumbnailGenerator.thumbnailSize) {
            // If the source bitmap is at least as large as the target
            // size, crop a thumbnail-sized sample.
            thumbnail = ThumbnailUtils.extractThumbnail(bitmap,
                    ThumbnailGenerator.thumbnailSize, ThumbnailGenerator.thumbnailSize,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } else {
            // If the size of the source bitmap is smaller than
            // expected, scale the sample to fit the whole image
            Bitmap sampled = ThumbnailUtils.extractThumbnail(bitmap,
                    ThumbnailGenerator.thumbnailSize, ThumbnailGenerator.thumbnailSize,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            thumbnail = Bitmap.createScaledBitmap(sampled,
                    ThumbnailGenerator.thumbnailSize, ThumbnailGenerator.thumbnailSize, true);
            sampled.recycle();
        }

        return thumbnail;
    }

    /**
     * Makes two passes over the same descriptor. The first, with inJustDecodeBounds, fills only
     * the bounds, and the second decodes pixels at the sample size those bounds give. The decoder
     * yields null when the data is not an image.
     */
    private static Bitmap decodeSampledDescriptor(FileDescriptor descriptor, int targetWidth,
                                                  int targetHeight, CopyCallback callback) {
        callback.onProgress(42111);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // dry run
        options.inJustDecodeBounds = true;
        callback.onProgress(42112);
        BitmapFactory.decodeFileDescriptor(descriptor, null, options);
        // Must run after the bounds pass has filled outWidth and outHeight and before the pixel
        // pass reads inSampleSize.
        options.inSampleSize = calculateInSampleSize(options, targetHeight, targetWidth);

        // real run
        options.inJustDecodeBounds = false;
        callback.onProgress(4213);
        return BitmapFactory.decodeFileDescriptor(descriptor, null, options);
    }

    /**
     * Compares fileType with the FileType ordinals and returns null for any type other than Photo
     * or Video.
     */
    private static Bitmap createDescriptorThumbnail(FileDescriptor descriptor, int fileType,
                                                    CopyCallback callback) {
        Bitmap thumbnail = null;

        if (fileType == FileType.Photo.ordinal()) {
            callback.onProgress(4211);
            Bitmap sampled = decodeSampledDescriptor(descriptor,
                    ThumbnailGenerator.thumbnailSize, ThumbnailGenerator.thumbnailSize, callback);
            callback.onProgress(4212);
            thumbnail = cropToThumbnailSize(sampled);

        } else if (fileType == FileType.Video.ordinal()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(descriptor);
            // A negative time lets the retriever choose a representative frame instead of one at a
            // set position.
            Bitmap bitmap = retriever.getFrameAtTime(-1);

            // Up to 384 the frame is centre-cropped to a square; above that it is stretched to a
            // square with nothing cropped.
            if (ThumbnailGenerator.thumbnailSize <= 384) {
                thumbnail = ThumbnailUtils.extractThumbnail(bitmap,
                        ThumbnailGenerator.thumbnailSize, ThumbnailGenerator.thumbnailSize,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            } else {
                thumbnail = Bitmap.createScaledBitmap(bitmap,
                        ThumbnailGenerator.thumbnailSize, ThumbnailGenerator.thumbnailSize, true);
                bitmap.recycle();
            }
        }

        return thumbnail;
    }

    /**
     * Performs the same two-pass decode as decodeSampledFile, but progress goes to logger as
     * bracketed codes. Each println is wrapped so that a logging failure cannot stop the decode.
     */
    private static Bitmap decodeSampledFileLogged(String filePath, int targetWidth, int targetHeight,
                                                  ProgressListener listener, PrintStream logger) {
        if (logger != null) {
            try {
                logger.println("[42111]");
            } catch (Exception e) {
            }
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // dry run
        options.inJustDecodeBounds = true;
        if (logger != null) {
            try {
                logger.println("[42112]");
            } catch (Exception e) {
            }
        }
        // The path is opened again for the second decode, so the file must stay in place between
        // the two passes.
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, targetHeight, targetWidth);

        // real run
        options.inJustDecodeBounds = false;
        if (logger != null) {
            try {
                logger.println("[42113]");
            } catch (Exception e) {
            }
        }
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Path-based version of decodeSampledDescriptor: a bounds pass, the sample size, then a full
     * decode. decodeFile gives null for a missing or undecodable file.
     */
    private static Bitmap decodeSampledFile(String filePath, int targetWidth,
                                            int targetHeight, CopyCallback callback) {
        callback.onProgress(42111);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // dry run
        options.inJustDecodeBounds = true;
        callback.onProgress(42112);
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, targetHeight, targetWidth);

        // real run
        options.inJustDecodeBounds = false;
        callback.onProgress(42113);
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Logged version of createFileThumbnail. Photos go through decodeSampledFileLogged and
     * cropToThumbnailSize, and videos through ThumbnailUtils frames read from the plain path.
     */
    private static Bitmap createThumbnailLogged(String plainPath, int fileType,
                                                ProgressListener listener, PrintStream logger) {
        Bitmap thumbnail = null;

        if (fileType == FileType.Photo.ordinal()) {
            if (logger != null) {
                try {
                    logger.println("[4211]");
                } catch (Exception e) {
                }
            }
            Bitmap sampled = decodeSampledFileLogged(plainPath, ThumbnailGenerator.thumbnailSize,
                    ThumbnailGenerator.thumbnailSize, listener, logger);
            if (logger != null) {
                try {
                    logger.println("[4212]");
                } catch (Exception e) {
                }
            }
            thumbnail = cropToThumbnailSize(sampled);

        } else if (fileType == FileType.Video.ordinal()) {
            // MICRO_KIND frames are used as they are, without scaling, up to size 96. The default
            // size of 100 is above that, so it takes the MINI_KIND branch and is cropped to
            // 100x100.
            if (ThumbnailGenerator.thumbnailSize <= 96) {
                thumbnail = ThumbnailUtils.createVideoThumbnail(plainPath,
                        MediaStore.Video.Thumbnails.MICRO_KIND);

            } else {
                Bitmap unscaled = ThumbnailUtils.createVideoThumbnail(plainPath,
                        MediaStore.Video.Thumbnails.MINI_KIND);
                if (ThumbnailGenerator.thumbnailSize <= 384) {
                    thumbnail = ThumbnailUtils.extractThumbnail(unscaled,
                            ThumbnailGenerator.thumbnailSize, ThumbnailGenerator.thumbnailSize,
                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                } else {
                    thumbnail = Bitmap.createScaledBitmap(unscaled,
                            ThumbnailGenerator.thumbnailSize, ThumbnailGenerator.thumbnailSize, true);
                    unscaled.recycle();
                }
            }
        }

        return thumbnail;
    }

    /**
     * Same branches as createThumbnailLogged, with progress sent to callback instead of a logger.
     * Any fileType other than Photo or Video returns null.
     */
    private static Bitmap createFileThumbnail(String plainPath, int fileType,
                                              CopyCallback callback) {
        Bitmap thumbnail = null;

        if (fileType == FileType.Photo.ordinal()) {
            callback.onProgress(4211);
            Bitmap sampled = decodeSampledFile(plainPath,
                    ThumbnailGenerator.thumbnailSize, ThumbnailGenerator.thumbnailSize, callback);
            callback.onProgress(4212);
            thumbnail = cropToThumbnailSize(sampled);

        } else if (fileType == FileType.Video.ordinal()) {
            if (ThumbnailGenerator.thumbnailSize <= 96) {
                thumbnail = ThumbnailUtils.createVideoThumbnail(plainPath,
                        MediaStore.Video.Thumbnails.MICRO_KIND);

            } else {
                Bitmap unscaled = ThumbnailUtils.createVideoThumbnail(plainPath,
                        MediaStore.Video.Thumbnails.MINI_KIND);
                if (ThumbnailGenerator.thumbnailSize <= 384) {
                    thumbnail = ThumbnailUtils.extractThumbnail(unscaled,
                            ThumbnailGenerator.thumbnailSize, ThumbnailGenerator.thumbnailSize,
                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                } else {
                    thumbnail = Bitmap.createScaledBitmap(unscaled,
                            ThumbnailGenerator.thumbnailSize, ThumbnailGenerator.thumbnailSize, true);
                    unscaled.recycle();
                }
            }
        }

        return thumbnail;
    }

    /**
     * Gives the internal files directory when external storage is off and the app's external files
     * directory otherwise; getExternalFilesDir can return null when that storage is unavailable.
     */
    public static File getThumbnailDirectory(Context context,
                                             boolean isExternalEnabled) {
        return !isExternalEnabled ? context.getApplicationContext()
                .getFilesDir() : context.getApplicationContext()
                .getExternalFilesDir(null);
    }

    /**
     * Replaces the last character with 6, so .../abc3 becomes .../abc6. An empty path throws
     * StringIndexOutOfBoundsException.
     */
    public static String toBackupName(String thumbPath) {
        return thumbPath.substring(0, thumbPath.length() - 1) + "6";
    }

    /**
     * The quality argument of 85 is ignored for lossless PNG. Any exception, such as a missing
     * directory, is swallowed, so the caller gets no signal that the write failed.
     */
    private static void saveBitmapAsPng(Bitmap bitmap, String thumbPath) {

        try {
            File thumbnailFile = new File(thumbPath);
            FileOutputStream out = new FileOutputStream(thumbnailFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 85, out);
            out.flush();
            out.close();

        } catch (Exception e) {
        }
    }

    /**
     * Writes only the thumbnail at filePaths[1] from the plain file; the encrypted copy comes from
     * a separate encryptFileLogged call.
     */
    public static void generateThumbnailLogged(File file, int fileType,
                                               String[] filePaths, ProgressListener listener,
                                               PrintStream logger) {
        String thumbnailPath = filePaths[1];

        if (logger != null) {
            try {
                logger.println("[42]");
            } catch (Exception e) {
            }
        }
        writeFileThumbnailLogged(file.getPath(), fileType, thumbnailPath, listener, logger);
    }

    /**
     * Encrypts file into filePaths[0] with the lock code passed in, unlike processFileThumbnail,
     * which reads the code from TimeLockApplication. Progress goes to listener and logger.
     */
    public static void encryptFileLogged(File file, int fileType, String[] filePaths,
                                              String lockCode, ProgressListener listener, PrintStream logger) {
        String encryptedPath = filePaths[0];

        if (logger != null) {
            try {
                logger.println("[41]");
            } catch (Exception e) {
            }
        }
        FileTools.copyEncryptWithProgress(file, new File(encryptedPath), lockCode, listener, logger);
    }

    /**
     * Follows the same steps as writeFileThumbnail but decodes from a descriptor. The bitmap is
     * recycled after saving, so the PNG file is the only lasting output.
     */
    private static void writeDescriptorThumbnail(FileDescriptor descriptor, int fileType,
                                                 String thumbnailPath, CopyCallback callback) {
        callback.onProgress(421);
        Bitmap thumbnail = createDescriptorThumbnail(descriptor, fileType, callback);
        callback.onProgress(422);
        saveBitmapAsPng(thumbnail, thumbnailPath);
        callback.onProgress(423);
        thumbnail.recycle();
    }

    /**
     * Builds, saves and recycles the bitmap, printing a code before each step. thumbnailPath must
     * lie in a writable directory, because saveBitmapAsPng hides write errors.
     */
    private static void writeFileThumbnailLogged(String plainPath, int fileType,
                                                 String thumbnailPath, ProgressListener listener, PrintStream logger) {
        if (logger != null) {
            try {
                logger.println("[421]");
            } catch (Exception e) {
            }
        }
        Bitmap thumbnail = createThumbnailLogged(plainPath, fileType, listener, logger);
        if (logger != null) {
            try {
                logger.println("[422]");
            } catch (Exception e) {
            }
        }
        saveBitmapAsPng(thumbnail, thumbnailPath);
        if (logger != null) {
            try {
                logger.println("[423]");
            } catch (Exception e) {
            }
        }
        thumbnail.recycle();
    }

    /**
     * Builds the bitmap, saves it as PNG at thumbnailPath and then recycles it, sending a progress
     * code between the steps.
     */
    private static void writeFileThumbnail(String plainPath, int fileType, String thumbnailPath,
                                           CopyCallback callback) {
        callback.onProgress(421);
        Bitmap thumbnail = createFileThumbnail(plainPath, fileType, callback);
        callback.onProgress(422);
        saveBitmapAsPng(thumbnail, thumbnailPath);
        callback.onProgress(423);
        thumbnail.recycle();
    }

    /**
     * Returns three paths: the plain path itself, a thumbnail in internal files named after the
     * file with 3 appended, and the backup name with that final 3 replaced by 6. For example,
     * /sdcard/x.jpg gives /sdcard/x.jpg, <files>/x.jpg3 and <files>/x.jpg6.
     */
    public static String[] buildThumbnailPaths(Context context, String plainPath) {
        String filePaths[] = new String[3];
        filePaths[0] = plainPath;
        String fileName = new File(plainPath).getName();
        filePaths[1] = new File(context.getApplicationContext().getFilesDir(),
                fileName + "3")
                .getAbsolutePath();
        filePaths[2] = toBackupName(filePaths[1]);

        return filePaths;
    }

    /**
     * Order matters: the encrypted copy is written to paths[0] first, and the thumbnail is then
     * decoded from the original plain file, which must still exist. Only the first two entries of
     * filePaths are used and returned.
     */
    public static String[] processFileThumbnail(File file, int fileType, String[] filePaths,
                                                CopyCallback callback) {
        String paths[] = new String[2];
        paths[0] = filePaths[0];
        paths[1] = filePaths[1];

        callback.onProgress(41);
        FileTools.copyEncrypt(file, new File(paths[0]), TimeLockApplication.getLockCode(), callback);
        callback.onProgress(42);
        writeFileThumbnail(file.getPath(), fileType, paths[1], callback);

        return paths;
    }

    /**
     * The encryption reads the stream forward. A reset is then tried with any failure ignored, and
     * the thumbnail is decoded from descriptor. Only the first two entries of filePaths are used
     * and returned.
     */
    public static String[] processStreamThumbnail(FileDescriptor descriptor,
                                                  FileInputStream stream, int fileType, String[] filePaths, CopyCallback callback) {
        String paths[] = new String[2];
        paths[0] = filePaths[0];
        paths[1] = filePaths[1];

        callback.onProgress(41);
        FileTools.copyEncrypt(stream, new File(paths[0]), TimeLockApplication.getLockCode(), callback);
        try {
            stream.reset();
        } catch (Exception e) {
        }
        callback.onProgress(42);
        writeDescriptorThumbnail(descriptor, fileType, paths[1], callback);

        return paths;
    }

    /**
     * Names both files after the current time in milliseconds: a time T gives <dir>/T in the
     * chosen thumbnail directory and <files>/T3 in internal files. Two calls in the same
     * millisecond return the same pair.
     */
    public static String[] buildTimestampPaths(Context context, boolean useExternal) {
        String paths[] = new String[2];
        String timestamp = Long.toString(System.currentTimeMillis());
        String name = timestamp + "3";
        paths[0] = new File(getThumbnailDirectory(context, useExternal), timestamp)
                .getAbsolutePath();
        paths[1] = new File(context.getApplicationContext().getFilesDir(), name)
                .getAbsolutePath();

        return paths;
    }
}
