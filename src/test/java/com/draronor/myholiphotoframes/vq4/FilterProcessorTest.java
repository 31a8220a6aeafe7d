/*
 * Robolectric tests of FilterProcessor on tiny one-colour bitmaps. Each colour filter is checked
 * against numbers worked from its formula, the two random filters against bounds that hold for
 * every draw, and every filter for returning a new bitmap of the same size while the source keeps
 * its pixels.
 */
package com.draronor.myholiphotoframes.vq4;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FilterProcessorTest {
    private final FilterProcessor filters = new FilterProcessor();

    /**
     * A 3 by 2 bitmap of one colour, so any pixel stands for all of them.
     */
    private static Bitmap of(int color) {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static int pixel(Bitmap bitmap) {
        return bitmap.getPixel(1, 1);
    }

    @Test
    public void colourFiltersGiveTheirToneAndKeepAlpha() {
        // Grey is 0.299 * 255 = 76.2, cut to 76, with alpha 128 kept; invert gives 255 - 200 = 55;
        // brightness 200 + 128 = 328 clamps to 255; sepia adds 10 * 1.5, 10 * 0.6 and 10 * 0.12 to
        // grey 100, giving 115, 106, 101.
        assertEquals(Color.argb(128, 76, 76, 76), pixel(filters.applyGrayscale(of(Color.argb(128, 255, 0, 0)))));
        assertEquals(Color.rgb(55, 245, 155), pixel(filters.applyInvert(of(Color.rgb(200, 10, 100)))));
        assertEquals(Color.rgb(255, 138, 228), pixel(filters.applyBrightness(of(Color.rgb(200, 10, 100)), 128)));
        assertEquals(Color.rgb(115, 106, 101), pixel(filters.applySepia(of(Color.rgb(100, 100, 100)), 10, 1.5, .6, .12)));
        assertEquals(Color.rgb(140, 100, 100), pixel(filters.applyBoost(of(Color.rgb(100, 100, 100)), 1, 40f)));
        assertEquals(Color.rgb(100, 100, 140), pixel(filters.applyBoost(of(Color.rgb(100, 100, 100)), 3, 40f)));

        // Contrast 70 scales by 1.7 squared = 2.89 about mid-grey: red 64 falls below 0 and blue
        // 192 passes 255, both clamping, while green 128 lands on 128.
        int contrasted = pixel(filters.applyContrast(of(Color.rgb(64, 128, 192)), 70));
        assertTrue(Color.red(contrasted) < 64 && Color.blue(contrasted) > 192);
        assertEquals(128, Color.green(contrasted), 1);

        // For a grey both colour differences are 0, so any hue turn leaves it unchanged.
        assertEquals(Color.rgb(90, 90, 90), pixel(filters.applyTint(of(Color.rgb(90, 90, 90)), 100)));
        int tinted = pixel(filters.applyTint(of(Color.rgb(200, 40, 40)), 100));
        assertTrue(Color.red(tinted) < 200 && Color.green(tinted) > 40);
    }

    @Test
    public void fleaOnlyBrightensAndBlackOnlyBlackens() {
        Bitmap source = of(Color.rgb(60, 60, 60));
        Bitmap flea = filters.applyFleaEffect(source);
        Bitmap black = filters.applyBlackFilter(source);
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 3; x++) {
                // OR only sets bits, so each channel stays at least 60; a blackened pixel keeps
                // alpha 255, which makes it Color.BLACK.
                assertTrue(Color.red(flea.getPixel(x, y)) >= 60 && Color.blue(flea.getPixel(x, y)) >= 60);
                assertTrue(black.getPixel(x, y) == Color.BLACK || black.getPixel(x, y) == Color.rgb(60, 60, 60));
            }
        }
        // White averages 255 and nextInt(256) never exceeds 255, so white is never blackened.
        assertEquals(Color.WHITE, pixel(filters.applyBlackFilter(of(Color.WHITE))));
    }

    @Test
    public void eachFilterReturnsANewBitmapOfTheSameSizeAndLeavesTheSourceAlone() {
        Bitmap source = of(Color.rgb(10, 20, 30));
        Bitmap[] results = {filters.applyBrightness(source, 128), filters.applyContrast(source, 70),
                filters.applySepia(source, 10, 1.5, .6, .12), filters.applyBoost(source, 1, 40f),
                filters.applyTint(source, 100), filters.applyGrayscale(source), filters.applyInvert(source),
                filters.applyFleaEffect(source), filters.applyBlackFilter(source)};
        for (Bitmap result : results) {
            assertTrue(result != source);
            assertEquals(3, result.getWidth());
            assertEquals(2, result.getHeight());
        }
        assertEquals(Color.rgb(10, 20, 30), pixel(source));
    }
}
