/*
 * Frame picker built on the same pattern as the filter picker. Each thumbnail id that is a key in
 * frameMap gets this fragment as its click listener. A tap moves the foreground highlight to that
 * thumbnail and sends its view id to the host's FilterListener. frameMap is rebuilt on every
 * onCreateView. onResume restores the highlight from EffectManager.getSelectedFrame() once a
 * thumbnail has been tapped.
 */
package com.draronor.myholiphotoframes.vq4.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draronor.myholiphotoframes.vq4.EffectManager;
import com.draronor.myholiphotoframes.vq4.FilterType;
import com.draronor.myholiphotoframes.vq4.R;
import com.draronor.myholiphotoframes.vq4.listeners.FilterListener;

public class FrameFragment extends Fragment implements View.OnClickListener {
    private View selectedView;
    private FilterListener listener;
    private EffectManager frameRegistry;
    /**
     * Keyed by thumbnail view id; the FilterType values are stored, but only the keys are read
     * here.
     */
    private SparseArray<FilterType> frameMap;

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (selectedView != null)
            selectedView.setBackgroundResource(R.color.transparent);

        // The view's own id matches, so findViewById returns v itself.
        selectedView = v.findViewById(id);
        selectedView.setBackgroundResource(R.color.foreground);

        listener.onFilterSelected(id);

        Log.e("FrameSelectorFragment:", id + " Filter selected");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity must implement FilterListener, or this cast throws.
        listener = (FilterListener) getActivity();
        frameRegistry = EffectManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_frames, container, false);

        frameMap = new SparseArray<>();
        populateFrameMap();

        // Every key must name a view inside fragment_frames, since a null result would throw on
        // setOnClickListener.
        for (int i = 0; i < frameMap.size(); i++) {
            View thumbnailView = rootView.findViewById(frameMap.keyAt(i));
            thumbnailView.setOnClickListener(this);
        }
        return rootView;
    }

    /**
     * colorPaint1 maps to COLOR_CARTOON and colorPaint2 through colorPaint11 map to GRAY_CARTOON;
     * the put order fixes nothing, because SparseArray keeps its keys sorted.
     */
    private void populateFrameMap() {

        frameMap.put(R.id.colorPaint1, FilterType.COLOR_CARTOON);
        frameMap.put(R.id.colorPaint2, FilterType.GRAY_CARTOON);
        frameMap.put(R.id.colorPaint3, FilterType.GRAY_CARTOON);
        frameMap.put(R.id.colorPaint4, FilterType.GRAY_CARTOON);
        frameMap.put(R.id.colorPaint5, FilterType.GRAY_CARTOON);
        frameMap.put(R.id.colorPaint6, FilterType.GRAY_CARTOON);
        frameMap.put(R.id.colorPaint7, FilterType.GRAY_CARTOON);
        frameMap.put(R.id.colorPaint8, FilterType.GRAY_CARTOON);
        frameMap.put(R.id.colorPaint9, FilterType.GRAY_CARTOON);
        frameMap.put(R.id.colorPaint10, FilterType.GRAY_CARTOON);
        frameMap.put(R.id.colorPaint11, FilterType.GRAY_CARTOON);

    }

    @Override
    public void onResume() {
        super.onResume();

        int frameFilterId = frameRegistry.getSelectedFrame();
        // Skipped until a thumbnail has been tapped, so a fresh view starts with nothing
        // highlighted.
        if (selectedView != null) {
            selectedView = getView().findViewById(frameFilterId);
            selectedView.setBackgroundResource(R.color.foreground);
        }
    }
}
