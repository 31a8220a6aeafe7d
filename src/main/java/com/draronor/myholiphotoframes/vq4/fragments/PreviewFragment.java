/*
 * Full-screen preview of one image file, named by the image_path argument, with close,
 * set-as-wallpaper and share buttons. The file is decoded downsampled for display. From KitKat on,
 * the wallpaper goes through the system crop-and-set screen, using a MediaStore uri that
 * getMediaUri looks up or inserts; older versions set the decoded bitmap directly. When the view
 * is destroyed, it restores titles on the static action bars of AlbumActivity and
 * PhotoEditorActivity and shows the editor's bottom layout again.
 */
package com.draronor.myholiphotoframes.vq4.fragments;

import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.draronor.myholiphotoframes.vq4.R;
import com.draronor.myholiphotoframes.vq4.activities.AlbumActivity;
import com.draronor.myholiphotoframes.vq4.activities.PhotoEditorActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PreviewFragment extends Fragment {

    ImageView wallpaperButton, closeButton, shareButton;
    private Bitmap bitmap;
    String imagePath;
    private int screenWidth,screenHeight;

    /**
     * Two-pass decode: the first pass reads only the bounds, then the code picks the largest
     * power-of-two inSampleSize that keeps both sides at least width by height. Example, a
     * 1760x2400 file with 440x600: 1 goes to 2 since 1200≥600 and 880≥440, 2 goes to 4 since
     * 600≥600 and 440≥440, and it stops at 4 since 300<600, giving 440x600. Any IOException, such
     * as a missing file, yields null.
     */
    private Bitmap decodeSampledBitmap(String pathName, int width, int height) {

        Bitmap bmp = null;
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream stream = new FileInputStream(pathName);
            // With inJustDecodeBounds set, this fills outWidth and outHeight without allocating
            // pixels; the stream is reopened below because this pass consumed it.
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();

            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            int inSampleSize = 1;

            while (imageHeight / inSampleSize / 2 >= height && imageWidth / inSampleSize / 2 >= width) {

                inSampleSize *= 2;
            }

            // Fresh options, so inJustDecodeBounds is off and real pixels are decoded.
            options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            stream = new FileInputStream(pathName);
            bmp = BitmapFactory.decodeStream(stream, null, options);
            stream.close();

        } catch (IOException e) {
        }
        return bmp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_imageview, container, false);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Kept for the pre-KitKat wallpaper path, which suggests the screen size as the desired
        // wallpaper dimensions.
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        imagePath = getArguments().getString("image_path");

        // The target is 440 wide by 600 tall, and the result can be larger than that.
        bitmap = decodeSampledBitmap(imagePath, 440, 600);

        ImageView urlImage = (ImageView) view.findViewById(R.id.albumimageview);
        urlImage.setImageBitmap(bitmap);

        closeButton = (ImageView) view.findViewById(R.id.addNewClick);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finishes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
        wallpaperButton = (ImageView) view.findViewById(R.id.wallpaperClick);
        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                WallpaperManager wallpaper = WallpaperManager.getInstance(getActivity());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // imagePath is a plain file path, so the parsed uri's path is that same
                    // string.
                    Uri uri = Uri.parse(imagePath);
                    File file = new File(uri.getPath());
                    // The crop-and-set intent takes a content uri, so the file's MediaStore uri is
                    // found or created first.
                    Uri contentUri = getMediaUri(getActivity(),file);
                        Intent cropWallpaperIntent = new Intent(wallpaper.getCropAndSetWallpaperIntent(contentUri));
                        startActivity(cropWallpaperIntent);
                } else {
                    try {
                        // Uses the already-decoded, downsampled bitmap rather than the full file.
                        wallpaper.setBitmap(bitmap);
                        wallpaper.suggestDesiredDimensions(screenWidth, screenHeight);
                        Toast.makeText(getActivity(), "Wallpaper set successfully", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {

                        Toast.makeText(getActivity(), "Sorry! An error occurred.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        shareButton = (ImageView) view.findViewById(R.id.shareClick);

        shareButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {

                                               // Sends the image file as EXTRA_STREAM, together
                                               // with a text link to this package's store page.
                                               String shareBody = "Hey! Download this app " + getString(R.string.app_name) + " at\n https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                                               Intent shareIntent = new Intent();
                                               shareIntent.setAction(Intent.ACTION_SEND);
                                               shareIntent.setType("image/jpg");
                                               shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                               shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                                               startActivity(Intent.createChooser(shareIntent, "Share Pic To"));
                                           }
                                       }
        );
        return view;
    }
    /**
     * Looks for the MediaStore row whose DATA column equals the file's absolute path and builds
     * its content uri from the row id. With no row, it inserts one for the file if the file
     * exists, and otherwise returns null. The cursor is closed whenever the query returned one.
     */
    private Uri getMediaUri(Context context, File imageFile) {
        Uri uri = null;
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            uri = Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id);
        } else {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        if (cursor != null)
            cursor.close();
        return uri;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the "Preview Image" title set by AlbumFragment's item click; each static action
        // bar is touched only when it is non-null.
        if (AlbumActivity.actionBar != null)
            AlbumActivity.actionBar.setTitle("Album");
        if(PhotoEditorActivity.actionBar!=null){
            PhotoEditorActivity.actionBar.setTitle(getString(R.string.edit_activity_name));
            PhotoEditorActivity.bottomLayout.setVisibility(View.VISIBLE);
        }
    }
}
