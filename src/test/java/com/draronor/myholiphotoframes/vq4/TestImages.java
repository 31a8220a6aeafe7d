/*
 * Writes a one-colour PNG of the given size to a file, creating its parent folders first, so tests
 * can hand the app a picture it can decode.
 */
package com.draronor.myholiphotoframes.vq4;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes the small one-colour images the tests hand to the app. */
final class TestImages {
    /**
     * Throws IOException if the file can't be written; PNG ignores the quality of 100.
     */
    static File write(File file, int width, int height, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
