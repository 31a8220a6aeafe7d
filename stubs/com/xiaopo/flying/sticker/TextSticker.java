// Stand-in for the StickerView library's TextSticker (not served by any registry here): the app
// only tests for this type and never makes one.
package com.xiaopo.flying.sticker;

public abstract class TextSticker extends Sticker {
}
