// Stand-in for the StickerView library's Sticker (not served by any registry here): something of a
// fixed size that StickerView draws at its position.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;

public abstract class Sticker {
    /** Top-left corner in the StickerView, set by the view. */
    float left, top;

    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws the sticker with its top-left corner at 0, 0. */
    public abstract void draw(Canvas canvas);

    boolean contains(float x, float y) {
        return x >= left && x <= left + getWidth() && y >= top && y <= top + getHeight();
    }
}
