/*
 * Robolectric tests of the album screen, each opening AlbumActivity and letting the main looper
 * run before checking. They check that the grid lists the pictures in the app folder on external
 * storage, that a tap swaps in a PreviewFragment for that picture under its own title, and that
 * back brings the grid and its title back. Two more cases cover a recreated activity and an
 * offline start with nothing written to the folder.
 */
package com.draronor.myholiphotoframes.vq4;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;

import com.draronor.myholiphotoframes.vq4.activities.AlbumActivity;
import com.draronor.myholiphotoframes.vq4.fragments.AlbumFragment;
import com.draronor.myholiphotoframes.vq4.fragments.PreviewFragment;
import com.draronor.myholiphotoframes.vq4.utils.ImageFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start and resume; idling the paused main looper
     * then runs the work those steps posted, so the grid is filled before any check.
     */
    private AlbumActivity open() {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return album;
    }

    /**
     * Whichever fragment sits in the albumContent container now: the grid's AlbumFragment or,
     * after a tap, a PreviewFragment.
     */
    private Object shownFragment(AlbumActivity album) {
        return album.getSupportFragmentManager().findFragmentById(R.id.albumContent);
    }

    @Test
    public void theGridListsTheAppFolderAndATapPreviewsOneUntilBack() throws Exception {
        // The folder the editor saves into, so the two pictures written here are what the grid
        // should find.
        File folder = ImageFileUtils.getAppDirectory(app.getString(R.string.app_name));
        File first = TestImages.write(new File(folder, "first.png"), 4, 4, Color.RED);
        File second = TestImages.write(new File(folder, "second.png"), 4, 4, Color.GREEN);
        AlbumActivity album = open();
        GridView grid = (GridView) album.findViewById(R.id.gridview);
        // Compared as sets, so the order the folder is listed in doesn't matter; only the full
        // paths must match.
        assertEquals(new HashSet<>(Arrays.asList(first.getAbsolutePath(), second.getAbsolutePath())),
                new HashSet<>(AlbumFragment.imagePaths));
        assertEquals(2, grid.getAdapter().getCount());
        // With Robolectric's default connected network relads gets one child; the offline test
        // expects none.
        assertEquals(1, ((ViewGroup) album.findViewById(R.id.relads)).getChildCount());

        // Taps position 1, the second entry of imagePaths, with no row view needed.
        grid.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        PreviewFragment preview = (PreviewFragment) shownFragment(album);
        assertEquals(AlbumFragment.imagePaths.get(1), preview.getArguments().getString("image_path"));
        assertEquals("Preview Image", album.getSupportActionBar().getTitle());

        // Back pops the preview off the back stack, and the grid's "Album" title must return with
        // it.
        album.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment(album) instanceof AlbumFragment);
        assertEquals("Album", album.getSupportActionBar().getTitle());
    }

    @Test
    public void aRecreatedAlbumHoldsOneGrid() {
        // recreate() rebuilds the activity from saved state; a count of one means the restored
        // grid isn't joined by a second.
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, album.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void offlineWithNoAppFolderTheGridIsEmptyAndNoBannerIsAsked() {
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AlbumActivity album = open();
        assertEquals(0, ((GridView) album.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals(0, ((ViewGroup) album.findViewById(R.id.relads)).getChildCount());
        assertNull(shadowOf(album).getNextStartedActivity());
    }
}
