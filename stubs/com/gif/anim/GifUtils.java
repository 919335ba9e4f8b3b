// Stand-in for com.gif.anim.GifUtils (the single-file GIF helper bundled with GifAnimationDrawable, not
// served by any registry): only the member the app calls.
package com.gif.anim;

import java.io.FileInputStream;
import java.io.InputStream;

public class GifUtils {

    /**
     * True when the file starts with the GIF signature "GIF8" (GIF87a or GIF89a); false for a
     * missing or unreadable file.
     */
    public static boolean isGif(String path) {
        if (path == null) return false;
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(path)) {
            int n = 0;
            while (n < 4) {
                int r = in.read(head, n, 4 - n);
                if (r < 0) return false;
                n += r;
            }
        } catch (Exception e) {
            return false;
        }
        return head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
    }
}
