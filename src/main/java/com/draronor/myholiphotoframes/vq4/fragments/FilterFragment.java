/*
 * Filter picker that registers this fragment as click listener on each thumbnail whose id is in
 * EffectManager.getFilterIds(). A tap highlights the tapped thumbnail and passes its view id to
 * the host activity, which must implement FilterListener. On resume it re-highlights the filter
 * EffectManager reports as selected, but only after some thumbnail has been tapped in this
 * instance.
 */
package com.draronor.myholiphotoframes.vq4.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draronor.myholiphotoframes.vq4.EffectManager;
import com.draronor.myholiphotoframes.vq4.R;
import com.draronor.myholiphotoframes.vq4.listeners.FilterListener;

public class FilterFragment extends Fragment implements View.OnClickListener{


    private EffectManager filterRegistry;
    private FilterListener listener;
    private View selectedView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException if the host activity does not implement
        // FilterListener.
        listener = (FilterListener) getActivity();
        filterRegistry = EffectManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_filters, container, false);

        for (int i = 0; i < EffectManager.getFilterIds().size(); i++) {
            View thumbnailView = rootView.findViewById(EffectManager.getFilterIds().get(i));
            thumbnailView.setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // Clears the previous highlight first, so only one thumbnail carries the foreground color.
        if (selectedView != null)
            selectedView.setBackgroundResource(R.color.transparent);

        // View.findViewById checks the view's own id first, so this returns v itself.
        selectedView = v.findViewById(id);
        selectedView.setBackgroundResource(R.color.foreground);

        listener.onFilterSelected(id);

        Log.e("FilterSelectorFragment:", id + "Filter selected");
    }



    @Override
    public void onResume() {
        super.onResume();

        int currentFilterId = filterRegistry.getSelectedFilter();
        // Skipped until something has been tapped, so a fresh view starts with nothing
        // highlighted.
        if (selectedView != null) {
            selectedView = getView().findViewById(currentFilterId);
            selectedView.setBackgroundResource(R.color.foreground);
        }
    }
}
