package com.draronor.myholiphotoframes.vq4;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

/**
 * Per-pixel filters for the editor. Each returns a new ARGB_8888 bitmap of the source's size and
 * leaves the source as it was; alpha is kept. Channel results are clamped to 0..255.
 */
public class FilterProcessor {

    private static int[] getPixels(Bitmap source) {
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        return pixels;
    }

    private static Bitmap toBitmap(Bitmap source, int[] pixels) {
        return Bitmap.createBitmap(pixels, source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }

    private static int argb(int color, double red, double green, double blue) {
        return Color.argb(Color.alpha(color), clamp(red), clamp(green), clamp(blue));
    }

    /**
     * Adds offset to each colour channel.
     */
    public Bitmap applyBrightness(Bitmap source, int offset) {
        int[] pixels = getPixels(source);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = argb(c, Color.red(c) + offset, Color.green(c) + offset, Color.blue(c) + offset);
        }
        return toBitmap(source, pixels);
    }

    /**
     * Spreads each channel away from the middle grey by ((100 + value) / 100) squared.
     */
    public Bitmap applyContrast(Bitmap source, double value) {
        double contrast = Math.pow((100 + value) / 100, 2);
        int[] pixels = getPixels(source);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = argb(c,
                    ((Color.red(c) / 255.0 - 0.5) * contrast + 0.5) * 255.0,
                    ((Color.green(c) / 255.0 - 0.5) * contrast + 0.5) * 255.0,
                    ((Color.blue(c) / 255.0 - 0.5) * contrast + 0.5) * 255.0);
        }
        return toBitmap(source, pixels);
    }

    /**
     * Turns each pixel grey, then tones it by depth times each channel's weight.
     */
    public Bitmap applySepia(Bitmap source, int depth, double red, double green, double blue) {
        int[] pixels = getPixels(source);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            double gray = 0.3 * Color.red(c) + 0.59 * Color.green(c) + 0.11 * Color.blue(c);
            pixels[i] = argb(c, gray + depth * red, gray + depth * green, gray + depth * blue);
        }
        return toBitmap(source, pixels);
    }

    /**
     * Raises one channel (1 red, 2 green, 3 blue) by percent; the others stay.
     */
    public Bitmap applyBoost(Bitmap source, int channel, float percent) {
        double factor = 1 + percent / 100.0;
        int[] pixels = getPixels(source);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = argb(c,
                    Color.red(c) * (channel == 1 ? factor : 1),
                    Color.green(c) * (channel == 2 ? factor : 1),
                    Color.blue(c) * (channel == 3 ? factor : 1));
        }
        return toBitmap(source, pixels);
    }

    /**
     * Turns each pixel's hue by degree, keeping its brightness; greys stay grey.
     */
    public Bitmap applyTint(Bitmap source, int degree) {
        double angle = Math.PI * degree / 180.0;
        double sin = Math.sin(angle), cos = Math.cos(angle);
        int[] pixels = getPixels(source);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
            double y = 0.30 * r + 0.59 * g + 0.11 * b;
            double ry = 0.70 * r - 0.59 * g - 0.11 * b;
            double by = -0.30 * r - 0.59 * g + 0.89 * b;
            double ryy = sin * by + cos * ry;
            double byy = cos * by - sin * ry;
            double gyy = -0.51 * ryy - 0.19 * byy;
            pixels[i] = argb(c, y + ryy, y + gyy, y + byy);
        }
        return toBitmap(source, pixels);
    }

    public Bitmap applyGrayscale(Bitmap source) {
        int[] pixels = getPixels(source);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            double gray = 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c);
            pixels[i] = argb(c, gray, gray, gray);
        }
        return toBitmap(source, pixels);
    }

    public Bitmap applyInvert(Bitmap source) {
        int[] pixels = getPixels(source);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = argb(c, 255 - Color.red(c), 255 - Color.green(c), 255 - Color.blue(c));
        }
        return toBitmap(source, pixels);
    }

    /**
     * Random bright dots: each pixel is lit by a random grey, which only ever raises its channels.
     */
    public Bitmap applyFleaEffect(Bitmap source) {
        Random random = new Random();
        int[] pixels = getPixels(source);
        for (int i = 0; i < pixels.length; i++) {
            int gray = random.nextInt(256);
            pixels[i] |= Color.rgb(gray, gray, gray) & 0x00FFFFFF;
        }
        return toBitmap(source, pixels);
    }

    /**
     * Random dark dots: each pixel darker than a random threshold turns black.
     */
    public Bitmap applyBlackFilter(Bitmap source) {
        Random random = new Random();
        int[] pixels = getPixels(source);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            if ((Color.red(c) + Color.green(c) + Color.blue(c)) / 3 < random.nextInt(256)) {
                pixels[i] = argb(c, 0, 0, 0);
            }
        }
        return toBitmap(source, pixels);
    }
}
