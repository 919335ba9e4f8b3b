package com.renneza.timelock.pro.android.data;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.renneza.timelock.pro.android.TimeLockApplication;

import app.files.CryptoUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class EncryptedImageLoader extends com.nostra13.universalimageloader.core.download.BaseImageDownloader {

    public EncryptedImageLoader(Context context) {
        super(context);
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        InputStream result;
        if ((imageUri != null) && (imageUri.startsWith("localaeh256://"))) {
            // encrypted local file: open it as a plain file and decrypt it with the lock code
            String localUri = Uri.parse(imageUri).buildUpon().scheme("file").build().toString();
            String filepath = com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme.FILE.crop(localUri);
            // A missing file throws FileNotFoundException to the caller before decryption is
            // tried.
            result = new FileInputStream(filepath);

            // If decryption throws, the error is logged and the undecrypted file stream is
            // returned in its place.
            try {
                String key = getEncryptionKey();
                result = CryptoUtil.decryptStream(result, key);
            } catch (Exception e) {
                Log.e("meobuerror",
                        "TimeLockImageDownloader.getStreamFromOtherResource " + e.getMessage());
            }
        } else {
            result = super.getStreamFromOtherSource(imageUri, extra);
        }

        return result;
    }

    public String getEncryptionKey() {
        return TimeLockApplication.getLockCode();
    }
}
