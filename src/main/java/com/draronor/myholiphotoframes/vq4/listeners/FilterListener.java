package com.draronor.myholiphotoframes.vq4.listeners;

/**
 * Implemented by the editor. FilterFragment and FrameFragment report the view id that was tapped.
 */
public interface FilterListener {
    void onFilterSelected(int id);
}
