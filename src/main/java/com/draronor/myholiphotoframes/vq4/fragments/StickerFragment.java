package com.draronor.myholiphotoframes.vq4.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draronor.myholiphotoframes.vq4.R;
import com.draronor.myholiphotoframes.vq4.activities.PhotoEditorActivity;
import com.draronor.myholiphotoframes.vq4.listeners.FrameSelectListener;

/**
 * Sticker picker laid over the editor. The stickers are the frame drawables, shown with the frame
 * panel's layout; a tap hands the picked one to the host activity, which must implement
 * FrameSelectListener, and closes the picker.
 */
public class StickerFragment extends Fragment implements View.OnClickListener {

    /**
     * Order matters: stickerDrawables[N] belongs to stickerViews[N].
     */
    private static final int[] stickerViews = {R.id.colorPaint1, R.id.colorPaint2, R.id.colorPaint3,
            R.id.colorPaint4, R.id.colorPaint5, R.id.colorPaint6, R.id.colorPaint7, R.id.colorPaint8,
            R.id.colorPaint9, R.id.colorPaint10, R.id.colorPaint11};
    private static final int[] stickerDrawables = {R.drawable.k1, R.drawable.k2, R.drawable.k3,
            R.drawable.k4, R.drawable.k5, R.drawable.k6, R.drawable.k7, R.drawable.k8,
            R.drawable.k9, R.drawable.k10, R.drawable.k11};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_frames, container, false);
        // Covers the whole editor, not just the strip the frame panel takes.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        for (int viewId : stickerViews) {
            rootView.findViewById(viewId).setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < stickerViews.length; i++) {
            if (stickerViews[i] == v.getId()) {
                ((FrameSelectListener) getActivity()).onFrameSelected(stickerDrawables[i],
                        getResources().getResourceEntryName(stickerDrawables[i]));
            }
        }
        getFragmentManager().popBackStack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Gives the editor its title back, as PreviewFragment does.
        PhotoEditorActivity.actionBar.setTitle(getString(R.string.edit_activity_name));
    }
}
