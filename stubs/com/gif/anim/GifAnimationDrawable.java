// Stand-in for com.gif.anim.GifAnimationDrawable (Femi Omojola's GifAnimationDrawable with Kevin Weiner's
// GifDecoder, not served by any registry): an AnimationDrawable of the GIF's frames, each shown for the
// delay the file gives. Decoding is handed on to Glide's gifdecoder (StandardGifDecoder).
package com.gif.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class GifAnimationDrawable extends AnimationDrawable {

    public GifAnimationDrawable(File file, Context context) throws IOException {
        StandardGifDecoder decoder = new StandardGifDecoder(new FrameProvider());
        if (decoder.read(Files.readAllBytes(file.toPath())) != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
            throw new IOException("Not a decodable GIF: " + file.getAbsolutePath());
        }
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (frame == null) throw new IOException("Frame " + i + " not decodable: " + file.getAbsolutePath());
            addFrame(new BitmapDrawable(context.getResources(), frame), decoder.getDelay(i));
        }
    }

    /** Every frame gets a bitmap of its own, since all of them stay in the animation. */
    private static final class FrameProvider implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }

    /**
     * The library restarted the animation on setVisible(visible, restart=true), as AnimationDrawable
     * did on the platforms it was written for; current platforms only restart a started animation.
     */
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (visible && restart) {
            stop();
            start();
        }
        return changed;
    }
}
