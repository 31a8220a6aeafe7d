/*
 * Shows the images found in the app's directory as a grid, where tapping one opens a full preview
 * of it. onCreateView clears the shared static imagePaths, binds an ImageAdapter that reads that
 * list, and starts LoadImagesTask. The task lists the directory off the UI thread and swaps its
 * results into imagePaths before notifying the adapter. A tap passes the chosen path to a new
 * PreviewFragment through its arguments and retitles the activity's action bar. A banner ad is
 * added only when a network is available.
 */
package com.draronor.myholiphotoframes.vq4.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.draronor.myholiphotoframes.vq4.R;
import com.draronor.myholiphotoframes.vq4.activities.AlbumActivity;
import com.draronor.myholiphotoframes.ads.AdManager;
import com.draronor.myholiphotoframes.vq4.utils.ImageFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends Fragment {

    /**
     * Static and read by ImageAdapter by position. onCreateView resets it to empty, so the grid
     * shows nothing until loading finishes, never entries left from an earlier view.
     */
    public static List<String> imagePaths = new ArrayList<>();
    LoadImagesTask imageTask;
    ImageAdapter adapter;

    /**
     * True when an active network is connected or connecting; with no active network it is false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_album, container, false);
        imagePaths = new ArrayList<>();
        GridView gridView = (GridView) view.findViewById(R.id.gridview);
        adapter = new ImageAdapter(getContext());
        gridView.setAdapter(adapter);

        // Started after the adapter is bound, so the initially empty grid fills when the task
        // posts its result.
        imageTask = new LoadImagesTask(adapter);
        imageTask.execute();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Bundle bundle = new Bundle();
                // The position indexes the same imagePaths list the adapter displays, so the
                // preview gets the tapped image's path.
                bundle.putString("image_path", imagePaths.get(position));
                PreviewFragment previewFragment = new PreviewFragment();
                previewFragment.setArguments(bundle);
                // Any top back-stack entry is popped, then the preview is added over the grid in
                // albumContent and recorded on the back stack, so back removes the preview and
                // leaves the grid showing.
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.albumContent, previewFragment, null).addToBackStack("startfragment").commit();
                // PreviewFragment.onDestroyView sets this title back to "Album".
                AlbumActivity.actionBar.setTitle("Preview Image");
            }
        });
        if (isNetworkAvailable()) {
            RelativeLayout adContainer = (RelativeLayout) view.findViewById(R.id.relads);
            AdManager.getInstance(getActivity()).addBannerAd(AdSize.SMART_BANNER, adContainer);
        }

        return view;
    }

    public class ImageAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        ImageAdapter(Context context) {

            inflater = LayoutInflater.from(context);
        }

        /**
         * Reads the static imagePaths at call time, so after LoadImagesTask swaps the list the
         * adapter serves the new one without holding a copy.
         */
        public String getImagePath(int position) {
            return imagePaths.get(position);
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return getImagePath(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, since the list has no other stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses a recycled cell when the grid offers one, and inflates frameview only
            // otherwise.
            if (convertView == null) {
                view = inflater.inflate(R.layout.frameview, parent, false);

            }

            ImageView imageView = (ImageView) view.findViewById(R.id.frameimage);

            String url = getImagePath(position);

            // Glide loads the file path asynchronously and center-cropped, showing apps_logo until
            // the image arrives and then cross-fading it in.
            Glide.with(getActivity()).load(url).centerCrop().placeholder(R.drawable.apps_logo).crossFade().into(imageView);

            return view;
        }
    }

    /**
     * Lists the app directory in three steps: onPreExecute resolves the directory on the UI
     * thread, doInBackground collects absolute paths, and onPostExecute publishes them. Every
     * entry listFiles returns is taken, with no filter on file type.
     */
    public class LoadImagesTask extends AsyncTask<Void, Void, Void> {

        File imageDir;
        ImageAdapter adapter;
        // Filled off the UI thread; it becomes imagePaths in onLoadFinished, on the UI thread.
        List<String> foundPaths = new ArrayList<>();

        LoadImagesTask(ImageAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            loadImages(voids);

            return null;
        }

        protected Void loadImages(Void... voids) {

            // listFiles returns null when the directory is missing or cannot be read; then no
            // paths are found and the grid stays empty.
            File[] listFiles = imageDir.listFiles();

            if (listFiles != null) {

                for (File currentFile : listFiles) {

                    do {
                        foundPaths.add(currentFile.getAbsolutePath());
                    } while (isCancelled());
                }
            }
            return null;

        }

        @Override
        protected void onPreExecute() {

            // Resolved here on the UI thread because it needs getActivity() for the app name.
            imageDir = ImageFileUtils.getAppDirectory(getActivity().getString(R.string.app_name));
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            onLoadFinished(aVoid);
            super.onPostExecute(aVoid);
        }

        protected void onLoadFinished(Void result) {
            // Replaces the list rather than appending to it, so the adapter sees exactly the files
            // found. With none found, the adapter is not notified, and it already reports zero
            // items.
            imagePaths = foundPaths;

            if (imagePaths.size() != 0) {

                adapter.notifyDataSetChanged();
            }
        }
    }
}
