/*
 * Robolectric tests of the picture preview reached from the album. A helper writes one blue
 * picture, opens AlbumActivity and taps the first grid item. One test checks how far a large
 * picture is scaled down on decode; the other adds a MediaStore row and a cropper activity so the
 * wallpaper, share and add-new buttons can be followed to the intents they start or to the album
 * closing.
 */
package com.draronor.myholiphotoframes.vq4;

import android.app.WallpaperManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.draronor.myholiphotoframes.vq4.activities.AlbumActivity;
import com.draronor.myholiphotoframes.vq4.utils.ImageFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder the album lists; pictures written there show in its grid.
     */
    private final File appFolder = ImageFileUtils.getAppDirectory(app.getString(R.string.app_name));

    /** Opens the album on one picture of the given size and taps it. */
    private AlbumActivity preview(File picture, int width, int height) throws Exception {
        // The album idles once to fill the grid, and again after the tap so the preview is in
        // place.
        TestImages.write(picture, width, height, Color.BLUE);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) album.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return album;
    }

    @Test
    public void aLargeImageIsDecodedAtThePowerOfTwoThatKeepsItAboveTheTarget() throws Exception {
        AlbumActivity album = preview(new File(appFolder, "large.png"), 4000, 3000);
        Bitmap shown = ((BitmapDrawable) ((ImageView) album.findViewById(R.id.albumimageview)).getDrawable()).getBitmap();
        // 4000 / 4 = 1000 and 3000 / 4 = 750: the decode subsamples by 4, keeping the aspect
        // ratio.
        assertEquals(1000, shown.getWidth());
        assertEquals(750, shown.getHeight());
    }

    @Test
    public void wallpaperShareAndCloseHandThePictureOn() throws Exception {
        // Plays the media scanner, which has indexed the picture.
        ContentValues scanned = new ContentValues();
        // A row named picture.png under the app folder's relative path in the images table; its
        // DATA column gives the path the picture is then written to, so the file and its content
        // Uri match.
        scanned.put(MediaStore.MediaColumns.DISPLAY_NAME, "picture.png");
        scanned.put(MediaStore.MediaColumns.RELATIVE_PATH, appFolder.getName() + "/");
        Uri indexed = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scanned);
        Cursor row = app.getContentResolver().query(indexed, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        row.moveToFirst();
        File picture = new File(row.getString(0));
        row.close();
        AlbumActivity album = preview(picture, 8, 6);

        // Plays the system's wallpaper cropper.
        ComponentName cropper = new ComponentName(
                Resources.getSystem().getString(Resources.getSystem().getIdentifier("config_wallpaperCropperPackage", "string", "android")),
                "Cropper");
        // The cropper package comes from the framework's config_wallpaperCropperPackage;
        // registering an activity there with a content-scheme crop filter gives
        // ACTION_CROP_AND_SET_WALLPAPER somewhere to resolve.
        IntentFilter cropFilter = new IntentFilter(WallpaperManager.ACTION_CROP_AND_SET_WALLPAPER);
        cropFilter.addDataScheme("content");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cropper);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cropper, cropFilter);

        album.findViewById(R.id.wallpaperClick).performClick();
        // The wallpaper intent must carry the MediaStore Uri, not a file Uri.
        Intent wallpaper = shadowOf(album).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CROP_AND_SET_WALLPAPER, wallpaper.getAction());
        assertEquals(indexed, wallpaper.getData());

        album.findViewById(R.id.shareClick).performClick();
        // Share starts a chooser; the ACTION_SEND it wraps sits in EXTRA_INTENT and carries the
        // file Uri as its stream.
        Intent share = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(picture), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Add-new closes the album.
        album.findViewById(R.id.addNewClick).performClick();
        assertTrue(album.isFinishing());
    }
}
