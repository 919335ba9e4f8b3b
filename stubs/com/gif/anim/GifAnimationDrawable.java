// Stand-in for com.gif.anim.GifAnimationDrawable (Femi Omojola's GifAnimationDrawable with Kevin Weiner's
// GifDecoder, not served by any registry): an AnimationDrawable whose frames the platform decodes.
// Frames come from android.graphics.Movie, sampled along the GIF's duration; when the platform cannot
// decode the animation, the first frame comes from BitmapFactory.
package com.gif.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;

public class GifAnimationDrawable extends AnimationDrawable {
    /** Shortest time a sampled frame is shown, in ms. */
    private static final int MIN_FRAME_MS = 100;
    /** Most frames kept in memory for one GIF, and most pixels over all its frames. */
    private static final int MAX_FRAMES = 50;
    private static final int MAX_PIXELS = 8 * 1024 * 1024;

    public GifAnimationDrawable(File file, Context context) throws IOException {
        String path = file.getAbsolutePath();
        if (!file.canRead()) throw new IOException("Cannot read " + path);
        Movie movie = null;
        try {
            movie = Movie.decodeFile(path);
        } catch (Throwable t) {
            movie = null;
        }
        int duration = movie == null ? 0 : movie.duration();
        if (movie != null && duration > 0 && movie.width() > 0 && movie.height() > 0) {
            int frames = Math.max(1, Math.min(MAX_FRAMES, MAX_PIXELS / (movie.width() * movie.height())));
            int step = Math.max(MIN_FRAME_MS, (duration + frames - 1) / frames);
            for (int t = 0; t < duration; t += step) {
                Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
                movie.setTime(t);
                movie.draw(new Canvas(frame), 0, 0);
                addFrame(new BitmapDrawable(context.getResources(), frame), Math.min(step, duration - t));
            }
        } else {
            Bitmap first = BitmapFactory.decodeFile(path);
            if (first == null) throw new IOException("Not a decodable GIF: " + path);
            addFrame(new BitmapDrawable(context.getResources(), first), MIN_FRAME_MS);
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
