package com.draronor.myholiphotoframes.vq4.listeners;

/**
 * Implemented by the editor. StickerFragment reports the picked drawable and its resource name.
 */
public interface FrameSelectListener {
    void onFrameSelected(int drawableId, String filename);
}
