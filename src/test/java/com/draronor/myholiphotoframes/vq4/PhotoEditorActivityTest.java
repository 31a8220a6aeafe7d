/*
 * Robolectric tests that drive PhotoEditorActivity through its own buttons and touch events. Each
 * starts the editor on a 12 by 10 one-colour picture, runs AsyncTasks inline and idles the main
 * looper after every click, so each step's result can be read straight off the shown bitmap or the
 * sticker view. They cover filters and the opacity slider, frames, stickers, saving, the toasts
 * for a missing image or folder, and back.
 */
package com.draronor.myholiphotoframes.vq4;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.draronor.myholiphotoframes.vq4.activities.AlbumActivity;
import com.draronor.myholiphotoframes.vq4.activities.PhotoEditorActivity;
import com.draronor.myholiphotoframes.vq4.fragments.PreviewFragment;
import com.draronor.myholiphotoframes.vq4.fragments.StickerFragment;
import com.draronor.myholiphotoframes.vq4.utils.ImageFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorActivityTest {
    /**
     * Worked values: inverted it is 223, 191, 127; grey it is 0.299 * 32 + 0.587 * 64 + 0.114 *
     * 128 = 61.7, cut to 61.
     */
    private static final int PHOTO = Color.rgb(32, 64, 128);

    private PhotoEditorActivity editor;

    @Before
    public void setUp() throws Exception {
        // AsyncTask work now runs on the calling thread, so it has finished when execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The editor shows this at 720 by 600, sixty times each side.
        File photo = TestImages.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"), 12, 10, PHOTO);
        editor = Robolectric.buildActivity(PhotoEditorActivity.class,
                new Intent().putExtra("filepath", photo.getAbsolutePath())).setup().get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling after the click runs whatever the click posted to the main thread.
     */
    private void click(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.touch_imageview)).getDrawable()).getBitmap();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Drags the opacity slider to a fraction of its track, as a finger would. */
    private void slide(float fraction) {
        View seekBar = editor.findViewById(R.id.opacity1);
        // The track runs between the side paddings: at 0.5 the touch lands at the left padding
        // plus half the track width; DOWN and UP there set the thumb.
        float x = seekBar.getPaddingLeft() + fraction * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
        touch(seekBar, MotionEvent.ACTION_DOWN, x, seekBar.getHeight() / 2f);
        touch(seekBar, MotionEvent.ACTION_UP, x, seekBar.getHeight() / 2f);
        idle();
    }

    @Test
    public void filtersRunOnTheImageAndTheSliderBlendsThemOverTheOriginal() {
        // Opens the filter panel; every filter must keep the 720 by 600 size.
        click(R.id.effectButton);
        for (int id : EffectManager.getFilterIds()) {
            click(id);
            assertEquals(720, shown().getWidth());
            assertEquals(600, shown().getHeight());
        }
        click(R.id.invert);
        assertEquals(Color.rgb(223, 191, 127), shown().getPixel(100, 100));
        click(R.id.original);
        assertEquals(PHOTO, shown().getPixel(100, 100));

        click(R.id.grayscale);
        // At full opacity the grey pixel shows alone; at half it lies between photo and grey on
        // each channel, red between 32 and 61, blue between 61 and 128.
        slide(1f);
        assertEquals(Color.rgb(61, 61, 61), shown().getPixel(100, 100));
        slide(0.5f);
        int blend = shown().getPixel(100, 100);
        assertTrue(Color.red(blend) > 32 && Color.red(blend) < 61);
        assertTrue(Color.blue(blend) > 61 && Color.blue(blend) < 128);
    }

    @Test
    public void aFrameIsDrawnOverTheImageAtTheFrameOpacity() {
        click(R.id.frameButton);
        click(R.id.colorPaint1);
        Bitmap framed = shown();
        assertEquals(PHOTO, framed.getPixel(360, 300));
        int border = framed.getPixel(5, 5);
        // At the default opacity the border is frame colour 0xF44336 at alpha 128 over the photo:
        // red (244 * 128 + 32 * 127) / 255 = 138.4, blue (54 * 128 + 128 * 127) / 255 = 90.9, each
        // within 2.
        assertEquals((0xF4 * 128 + 32 * 127) / 255f, Color.red(border), 2);
        assertEquals((0x36 * 128 + 128 * 127) / 255f, Color.blue(border), 2);

        slide(1f);
        assertEquals(0xFFF44336, shown().getPixel(5, 5));
        assertEquals(PHOTO, shown().getPixel(360, 300));

        // A filter picked after the frame lands under it, so the centre shows the inverted photo.
        click(R.id.effectButton);
        click(R.id.invert);
        click(R.id.frameButton);
        slide(0.5f);
        assertEquals(Color.rgb(223, 191, 127), shown().getPixel(360, 300));
    }

    /**
     * Renders sticker_view into a bitmap of its size and reads one pixel, which is where stickers
     * are checked.
     */
    private int stickerViewPixel(int x, int y) {
        View stickerView = editor.findViewById(R.id.sticker_view);
        Bitmap bitmap = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        stickerView.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void aPickedStickerIsAddedOverTheImageAndCanBeMoved() {
        click(R.id.textButton);
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.main) instanceof StickerFragment);
        assertEquals("Select Sticker", editor.getSupportActionBar().getTitle());

        // A pick closes the picker, and its onDestroyView puts the editor's title back.
        click(R.id.colorPaint3);
        assertFalse(editor.getSupportFragmentManager().findFragmentById(R.id.main) instanceof StickerFragment);
        assertEquals(editor.getString(R.string.edit_activity_name), editor.getSupportActionBar().getTitle());

        View stickerView = editor.findViewById(R.id.sticker_view);
        // The test expects the picked sticker, 120 by 100 and coloured 0xFFFFEB3B, centred in the
        // view.
        int left = (stickerView.getWidth() - 120) / 2, top = (stickerView.getHeight() - 100) / 2;
        assertEquals(0xFFFFEB3B, stickerViewPixel(left + 2, top + 2));

        // Dragging from (left+5, top+5) to (left+35, top+25) moves it 30 right and 20 down, so its
        // old pixel at (left+2, top+2) is now at (left+32, top+22).
        touch(stickerView, MotionEvent.ACTION_DOWN, left + 5, top + 5);
        touch(stickerView, MotionEvent.ACTION_MOVE, left + 35, top + 25);
        touch(stickerView, MotionEvent.ACTION_UP, left + 35, top + 25);
        assertEquals(0xFFFFEB3B, stickerViewPixel(left + 32, top + 22));
    }

    @Test
    public void doneSavesThePictureToTheAppFolderAndPreviewsIt() {
        // Done writes one file into the app folder, shows it in a PreviewFragment and hides the
        // bottom bar; a fresh album then lists it.
        click(R.id.doneButton);
        File[] saved = ImageFileUtils.getAppDirectory(editor.getString(R.string.app_name)).listFiles();
        assertEquals(1, saved.length);
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.main) instanceof PreviewFragment);
        assertNotNull(((ImageView) editor.findViewById(R.id.albumimageview)).getDrawable());
        assertEquals(View.GONE, editor.findViewById(R.id.btmLayout).getVisibility());

        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        idle();
        assertEquals(1, ((GridView) album.findViewById(R.id.gridview)).getAdapter().getCount());
    }

    @Test
    public void withNoImageOrNoAppFolderTheEditorSaysSoAndStays() throws Exception {
        editor = Robolectric.buildActivity(PhotoEditorActivity.class,
                new Intent().putExtra("filepath", "/missing.png")).setup().get();
        click(R.id.effectButton);
        click(R.id.invert);
        assertEquals("pl's Select Image First.", ShadowToast.getTextOfLatestToast());

        File folder = ImageFileUtils.getAppDirectory(editor.getString(R.string.app_name));
        // A file at the folder's own path makes isDirectory false and mkdirs fail, so
        // createOutputFile returns null and done only toasts.
        TestImages.write(folder, 1, 1, PHOTO);
        click(R.id.doneButton);
        assertEquals("the file is null", ShadowToast.getTextOfLatestToast());
        assertNull(editor.getSupportFragmentManager().findFragmentById(R.id.main));
    }

    @Test
    public void backAndATouchOnTheImageCloseTheOpenPanelFirst() {
        // Back with the filter panel open hides the opacity bar instead of closing the editor.
        click(R.id.effectButton);
        editor.onBackPressed();
        idle();
        assertFalse(editor.isFinishing());
        assertEquals(View.GONE, editor.findViewById(R.id.layopacity).getVisibility());

        click(R.id.frameButton);
        // A touch down on the image closes the frame panel the same way.
        touch(editor.findViewById(R.id.touch_imageview), MotionEvent.ACTION_DOWN, 10, 10);
        idle();
        assertEquals(View.GONE, editor.findViewById(R.id.layopacity).getVisibility());

        // With no panel open, back finishes the editor.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }
}
