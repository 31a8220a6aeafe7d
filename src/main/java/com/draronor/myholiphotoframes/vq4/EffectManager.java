package com.draronor.myholiphotoframes.vq4;

import java.util.Arrays;
import java.util.List;

/**
 * One for the whole process. Holds the filter and frame view ids last chosen in the editor, so the
 * panels can highlight them again when they resume.
 */
public class EffectManager {
    private static EffectManager instance;

    private int selectedFrame, selectedFilter;

    public static EffectManager getInstance() {
        if (instance == null) {
            instance = new EffectManager();
        }
        return instance;
    }

    /**
     * The view ids of the filter thumbnails in fragment_filters.
     */
    public static List<Integer> getFilterIds() {
        return Arrays.asList(R.id.original, R.id.brightness, R.id.contrast, R.id.sepia, R.id.boost,
                R.id.tint, R.id.grayscale, R.id.invert, R.id.flea, R.id.black);
    }

    public int getSelectedFrame() {
        return selectedFrame;
    }

    public void setSelectedFrame(int selectedFrame) {
        this.selectedFrame = selectedFrame;
    }

    public int getSelectedFilter() {
        return selectedFilter;
    }

    public void setSelectedFilter(int selectedFilter) {
        this.selectedFilter = selectedFilter;
    }
}
