/*
 * Runs a photo editing screen: it loads the image whose path arrives in the launching intent,
 * stretches it to 720x600, and lets the user pick a filter, a frame and stickers before showing a
 * saved preview. Filter and frame picks both arrive through onFilterSelected, and the visible
 * picker fragment decides how the id is read. FilterApplyTask filters sourceBitmap into
 * previewBitmap, and FrameRenderTask draws a frame over previewBitmap, sending its result only to
 * the ImageView. One opacity seek bar serves both pickers, and the shared fields frameId,
 * filterId, frameAlpha and filterAlpha let each change be rendered again from the stored bitmaps.
 * Stickers live on a StickerView whose saved output goes to PreviewFragment by file path.
 */
package com.draronor.myholiphotoframes.vq4.activities;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.draronor.myholiphotoframes.vq4.EffectManager;
import com.draronor.myholiphotoframes.vq4.FilterProcessor;
import com.draronor.myholiphotoframes.vq4.R;
import com.draronor.myholiphotoframes.vq4.fragments.FilterFragment;
import com.draronor.myholiphotoframes.vq4.fragments.FrameFragment;
import com.draronor.myholiphotoframes.vq4.fragments.PreviewFragment;
import com.draronor.myholiphotoframes.vq4.fragments.StickerFragment;
import com.draronor.myholiphotoframes.vq4.listeners.FilterListener;
import com.draronor.myholiphotoframes.vq4.listeners.FrameSelectListener;
import com.draronor.myholiphotoframes.vq4.utils.ImageFileUtils;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.File;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Acts as the listener for both the sticker picker (FrameSelectListener) and the frame and filter
 * pickers (FilterListener).
 */
public class PhotoEditorActivity extends AppCompatActivity implements FrameSelectListener, FilterListener {
    /**
     * Set in onCreate; showPreview and textClick change its title.
     */
    public static android.support.v7.app.ActionBar actionBar;
    /**
     * Assigned in initViews; showPreview hides it when the preview opens.
     */
    public static LinearLayout bottomLayout;
    /**
     * Created by showProgress in FilterApplyTask.onPreExecute and dismissed in its onPostExecute.
     */
    private static ProgressDialog progressDialog;
    private FrameFragment frameFragment;

    private EffectManager effectManager;
    private FilterFragment filterFragment;
    private FilterProcessor filterProcessor;
    private DiscreteSeekBar opacitySeekBar;
    private ImageView previewImage;
    private LinearLayout opacityLayout;

    /**
     * sourceBitmap is the scaled original and is never filtered in place; previewBitmap is the
     * latest filter result, or the source itself, and frames and opacity blends are drawn over it.
     */
    private Bitmap sourceBitmap, previewBitmap;
    private StickerView stickerView;

    /**
     * frameId and filterId hold view ids from the pickers, not array positions. An id is
     * never 0, so 0 means nothing chosen yet. An alpha of 128 is about half opacity on Paint's
     * 0..255 scale.
     */
    private int frameId = 0, filterId = 0, frameAlpha = 128, filterAlpha = 128;

    /**
     * applyFrame indexes this array: colorPaint1 maps to index 0, and so on up to colorPaint11 at
     * index 10.
     */
    private Integer[] frameDrawables =
            new Integer[]{
                    R.drawable.k1,
                    R.drawable.k2,
                    R.drawable.k3,
                    R.drawable.k4,
                    R.drawable.k5,
                    R.drawable.k6,
                    R.drawable.k7,
                    R.drawable.k8,
                    R.drawable.k9,
                    R.drawable.k10,
                    R.drawable.k11};

    /**
     * Returns a same-size ARGB_8888 copy drawn through a Paint with the given alpha, which scales
     * every pixel's opacity; a fully opaque pixel drawn with alpha 128 ends with alpha 128, about
     * half.
     */
    private Bitmap withAlpha(Bitmap source, int alpha) {
        Bitmap b =
                Bitmap.createBitmap(
                        source.getWidth(), source.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawARGB(0, 0, 0, 0);
        Paint transPaint = new Paint();
        transPaint.setAlpha(alpha);
        c.drawBitmap(source, 0, 0, transPaint);
        return b;
    }

    /**
     * Draws overlay at the top-left corner on top of bm, in a new bitmap whose width and height
     * are each the larger of the two; a 720x600 bm and a 700x650 overlay give 720x650.
     */
    private Bitmap overlay(Bitmap bm, Bitmap overlay) {

        Bitmap mutableBitmap;

        int w = bm.getWidth() >= overlay.getWidth() ? bm.getWidth() : overlay.getWidth();
        int h = bm.getHeight() >= overlay.getHeight() ? bm.getHeight() : overlay.getHeight();

        // bm's config is reused, and because getConfig returns null for formats without a public
        // config, ARGB_8888 is the fallback.
        Bitmap.Config config = bm.getConfig();

        if (config == null)
            config = android.graphics.Bitmap.Config.ARGB_8888;

        mutableBitmap = Bitmap.createBitmap(w, h, config);

        Canvas canvas = new Canvas(mutableBitmap);
        canvas.drawBitmap(bm, 0, 0, null);

        Paint paint = new Paint();

        // The default Paint draws at full opacity, so any transparency comes from overlay's own
        // pixels, as produced by withAlpha.
        canvas.drawBitmap(overlay, 0, 0, paint);

        return mutableBitmap;
    }

    /**
     * Maps a frame picker view id to its frameDrawables entry and starts a FrameRenderTask, which
     * puts the result into previewImage. Any other id, including 0 for no frame, passes a null
     * resource, and the task shows bitmap unchanged. The framed result is never stored in
     * previewBitmap, so later changes render the frame again from the unframed bitmap.
     */
    private void applyFrame(Bitmap bitmap, int itemId, int alpha) {
        switch (itemId) {
            case R.id.colorPaint1:
                new FrameRenderTask(bitmap, frameDrawables[0], alpha).execute();
                break;
            case R.id.colorPaint2:
                new FrameRenderTask(bitmap, frameDrawables[1], alpha).execute();
                break;
            case R.id.colorPaint3:
                new FrameRenderTask(bitmap, frameDrawables[2], alpha).execute();
                break;
            case R.id.colorPaint4:
                new FrameRenderTask(bitmap, frameDrawables[3], alpha).execute();
                break;
            case R.id.colorPaint5:
                new FrameRenderTask(bitmap, frameDrawables[4], alpha).execute();
                break;
            case R.id.colorPaint6:
                new FrameRenderTask(bitmap, frameDrawables[5], alpha).execute();
                break;
            case R.id.colorPaint7:
                new FrameRenderTask(bitmap, frameDrawables[6], alpha).execute();
                break;
            case R.id.colorPaint8:
                new FrameRenderTask(bitmap, frameDrawables[7], alpha).execute();
                break;
            case R.id.colorPaint9:
                new FrameRenderTask(bitmap, frameDrawables[8], alpha).execute();
                break;
            case R.id.colorPaint10:
                new FrameRenderTask(bitmap, frameDrawables[9], alpha).execute();
                break;
            case R.id.colorPaint11:
                new FrameRenderTask(bitmap, frameDrawables[10], alpha).execute();
                break;
            default:
                new FrameRenderTask(bitmap, null, alpha).execute();
        }
    }

    /**
     * Reports a missing image with a toast, so callers simply skip their work when it returns
     * false.
     */
    private boolean hasImage(Bitmap bitmap) {
        if (bitmap != null) {
            return true;
        } else {
            Toast.makeText(this, "pl's Select Image First.", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Called from FilterApplyTask's background thread. Each filter id uses fixed settings, for
     * example brightness 128 or contrast 70.0. The original id returns the sourceBitmap object
     * itself, and an unknown id returns null.
     */
    private Bitmap applyFilter(Bitmap source, int itemId) {
        Bitmap modifiedBitmap;
        switch (itemId) {
            case R.id.brightness:
                modifiedBitmap = filterProcessor.applyBrightness(source, 128);
                break;
            case R.id.contrast:
                modifiedBitmap = filterProcessor.applyContrast(source, 70.0);
                break;
            case R.id.sepia:
                modifiedBitmap = filterProcessor.applySepia(source, 10, 1.5, .6, .12);
                break;
            case R.id.boost:
                modifiedBitmap = filterProcessor.applyBoost(source, 1, 40.0F);
                break;
            case R.id.tint:
                modifiedBitmap = filterProcessor.applyTint(source, 100);
                break;
            case R.id.grayscale:
                modifiedBitmap = filterProcessor.applyGrayscale(source);
                break;
            case R.id.invert:
                modifiedBitmap = filterProcessor.applyInvert(source);
                break;
            case R.id.flea:
                modifiedBitmap = filterProcessor.applyFleaEffect(source);
                break;
            case R.id.black:
                modifiedBitmap = filterProcessor.applyBlackFilter(source);
                break;
            case R.id.original:
                modifiedBitmap = sourceBitmap;
                break;
            default:
                modifiedBitmap = null;
        }
        return modifiedBitmap;
    }

    /**
     * Decodes the frame resource, stretches it to source's exact size and draws it with the given
     * paint alpha over a copy of source. A 400x400 frame on a 720x600 image is scaled by 1.8
     * horizontally and 1.5 vertically. Any exception is printed and leaves the result null. The
     * alpha is also written to frameAlpha.
     */
    private Bitmap renderFrame(Bitmap source, int frame, int alpha) {
        Bitmap framedBitmap = null;
        try {
            frameAlpha = alpha;

            Bitmap frameBitmap = BitmapFactory.decodeResource(getResources(), frame);

            Bitmap scaledFrame = scaleBitmap(frameBitmap, source.getHeight(), source.getWidth());

            // Same null-config fallback as overlay.
            Bitmap.Config config = source.getConfig();

            if (config == null)
                config = android.graphics.Bitmap.Config.ARGB_8888;

            framedBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), config);

            Canvas canvas = new Canvas(framedBitmap);
            canvas.drawBitmap(source, 0, 0, null);

            Paint paint = new Paint();
            paint.setAlpha(alpha);
            canvas.drawBitmap(scaledFrame, 0, 0, paint);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return framedBitmap;
    }

    /**
     * Stretches bitmap to exactly newWidth by newHeight without keeping its aspect ratio; the
     * height parameter comes before the width. A 1440x1200 photo scaled with (600, 720) gets
     * factors 0.5 and 0.5 and becomes 720x600, while a 1000x1000 one gets 0.72 wide and 0.6 high.
     * Passing false turns off bilinear filtering.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int newHeight, int newWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(((float) newWidth / width), ((float) newHeight / height));

        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    /**
     * Wraps the drawable resource in a DrawableSticker and adds it on top of the StickerView.
     */
    private void addSticker(int drawable) {
        Drawable d = ContextCompat.getDrawable(getApplicationContext(), drawable);

        stickerView.addSticker(new DrawableSticker(d));
    }

    /**
     * Saves the StickerView's content to a new output file, then opens PreviewFragment with that
     * file's absolute path under the image_path key. If no file could be created, a toast appears
     * and nothing else changes.
     */
    private void showPreview() {
        File file = ImageFileUtils.createOutputFile(getString(R.string.app_name));
        if (file != null) {

            stickerView.save(file);

        } else {
            Toast.makeText(PhotoEditorActivity.this, "the file is null", Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle bundle = new Bundle();
        assert file != null;
        bundle.putString("image_path", file.getAbsolutePath());
        PreviewFragment fragment = new PreviewFragment();
        fragment.setArguments(bundle);
        // Pops the last back-stack entry first, such as an open sticker picker, so the preview
        // replaces it in main instead of stacking on it.
        getSupportFragmentManager().popBackStack();

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.main, fragment, null)
                .addToBackStack("fragment")
                .commit();
        actionBar.setTitle("Preview Image");
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * The chosen drawable becomes a sticker; filename is not used.
     */
    @Override
    public void onFrameSelected(int drawableId, String filename) {
        addSticker(drawableId);
    }

    /**
     * One callback serves both panels, and the visible fragment decides whether id is a frame
     * id or a filter id. The id is stored even when no image is loaded.
     */
    @Override
    public void onFilterSelected(int id) {
        if (frameFragment.isVisible()) {

            effectManager.setSelectedFrame(id);

            if (hasImage(sourceBitmap)) {

                // The frame is drawn on previewBitmap, so the current filter stays underneath the
                // new frame.
                applyFrame(previewBitmap, id, frameAlpha);
            }

            frameId = id;

        } else if (filterFragment.isVisible()) {

            effectManager.setSelectedFilter(id);

            // filterId must be set before the task starts, because doInBackground reads this field
            // rather than taking a parameter.
            filterId = id;

            if (hasImage(sourceBitmap)) {
                FilterApplyTask applyTask = new FilterApplyTask();
                applyTask.execute();
            }
        }
    }

    /**
     * Must run before onCreate attaches the seek bar listener, because opacitySeekBar is assigned
     * here.
     */
    private void initViews() {
        filterProcessor = new FilterProcessor();

        sourceBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("filepath"));
        // A missing or undecodable file leaves sourceBitmap null, which hasImage reports later.
        if (sourceBitmap != null)
            sourceBitmap = scaleBitmap(sourceBitmap, 600, 720);
        // Until a filter is applied, previewBitmap and sourceBitmap are the same object.
        previewBitmap = sourceBitmap;
        previewImage = (ImageView) findViewById(R.id.touch_imageview);
        previewImage.setImageBitmap(sourceBitmap);

        opacitySeekBar = (DiscreteSeekBar) findViewById(R.id.opacity1);
        opacitySeekBar.setProgress(frameAlpha);

        opacityLayout = (LinearLayout) findViewById(R.id.layopacity);
        bottomLayout = (LinearLayout) findViewById(R.id.btmLayout);
    }

    /**
     * Uses the platform fragment manager without a back stack, unlike the support manager used for
     * the sticker and preview fragments, so onBackPressed has to remove these panels by hand.
     */
    private void showFrameFragment() {
        if (!frameFragment.isVisible()) {
            opacityLayout.setVisibility(View.VISIBLE);
            // The single seek bar is shared, so its progress is reset to the alpha belonging to
            // the panel being shown.
            opacitySeekBar.setProgress(frameAlpha);
            getFragmentManager().beginTransaction().add(R.id.filter_layout, frameFragment).commit();
        }
    }

    private void hideFrameFragment() {
        if (frameFragment.isVisible()) {
            opacityLayout.setVisibility(View.GONE);

            getFragmentManager().beginTransaction().remove(frameFragment).commit();
        }
    }

    private void showFilterFragment() {
        if (!filterFragment.isVisible()) {
            opacityLayout.setVisibility(View.VISIBLE);
            opacitySeekBar.setProgress(filterAlpha);
            getFragmentManager().beginTransaction().add(R.id.filter_layout, filterFragment).commit();
        }
    }

    private void hideFilterFragment() {
        if (filterFragment.isVisible()) {
            opacityLayout.setVisibility(View.GONE);

            getFragmentManager().beginTransaction().remove(filterFragment).commit();
        }
    }

    public void doneClick(View view) {
        showPreview();
    }

    /**
     * Toggles the filter panel and first closes the frame panel, keeping at most one picker open.
     */
    public void effectClick(View view) {
        hideFrameFragment();

        if (!filterFragment.isVisible()) {

            showFilterFragment();
        } else {

            hideFilterFragment();
        }
        opacitySeekBar.setProgress(filterAlpha);
    }

    /**
     * Mirror of effectClick for the frame panel.
     */
    public void frameClick(View view) {
        hideFilterFragment();
        if (!frameFragment.isVisible()) {

            showFrameFragment();
        } else {

            hideFrameFragment();
        }
        opacitySeekBar.setProgress(frameAlpha);
    }


    /**
     * Back closes an open picker first, and only with no picker open does the default handling
     * run.
     */
    @Override
    public void onBackPressed() {
        if (filterFragment.isVisible()) {

            hideFilterFragment();
        } else if (frameFragment.isVisible()) {

            hideFrameFragment();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.edit_activity_name));

        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        initViews();

        filterFragment = new FilterFragment();

        frameFragment = new FrameFragment();

        effectManager = EffectManager.getInstance();

        // Work happens only in onStopTrackingTouch, so a drag is rendered once, when it is
        // released.
        opacitySeekBar.setOnProgressChangeListener(
                new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                        if (hasImage(sourceBitmap)) {

                            if (frameFragment.isVisible()) {

                                frameAlpha = seekBar.getProgress();

                                applyFrame(previewBitmap, frameId, frameAlpha);

                            } else if (filterFragment.isVisible()) {

                                filterAlpha = seekBar.getProgress();

                                // The filtered previewBitmap is faded to filterAlpha and laid over
                                // the unfiltered source, so 128 mixes about half of each; if a
                                // frame is chosen, it is drawn on top of that blend. The blend is
                                // displayed but not stored in previewBitmap.
                                if (frameId == 0) {
                                    previewImage.setImageBitmap(overlay(sourceBitmap, withAlpha(previewBitmap, filterAlpha)));
                                } else {
                                    applyFrame(overlay(sourceBitmap, withAlpha(previewBitmap, filterAlpha)), frameId, frameAlpha);
                                }
                            }
                        }
                    }

                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    }
                });

        // Touching the image closes an open picker; returning true consumes every touch.
        previewImage.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (filterFragment.isVisible()) {

                            hideFilterFragment();
                        } else if (frameFragment.isVisible()) {

                            hideFrameFragment();
                        }
                        return true;
                    }
                });

        stickerView = (StickerView) findViewById(R.id.sticker_view);

        stickerView.setLocked(false);

        stickerView.setConstrained(true);

        stickerView.setOnStickerOperationListener(
                new StickerView.OnStickerOperationListener() {
                    @Override
                    public void onStickerAdded(Sticker sticker) {
                        if (sticker instanceof TextSticker) {
                            stickerView.replace(sticker);
                            stickerView.invalidate();
                        }
                    }

                    @Override
                    public void onStickerClicked(Sticker sticker) {
                    }

                    @Override
                    public void onStickerDeleted(Sticker sticker) {
                    }

                    @Override
                    public void onStickerDragFinished(Sticker sticker) {
                    }

                    @Override
                    public void onStickerZoomFinished(Sticker sticker) {
                    }

                    @Override
                    public void onStickerFlipped(Sticker sticker) {
                    }
                });
    }

    /**
     * Closes an open picker and opens StickerFragment in main, first popping the previous entry as
     * showPreview does.
     */
    public void textClick(View view) {

        if (filterFragment.isVisible()) {
            hideFilterFragment();
        } else if (frameFragment.isVisible()) {
            hideFrameFragment();
        }
        getSupportFragmentManager().popBackStack();

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.main, new StickerFragment(), null)
                .addToBackStack("fragment")
                .commit();
        actionBar.setTitle("Select Sticker");

    }

    /**
     * Renders a frame off the UI thread and shows the result; each frame change creates a new
     * task.
     */
    private class FrameRenderTask extends AsyncTask<Void, Void, Bitmap> {
        private final Bitmap bitmap;
        private final Integer drawableRes;
        private final int alpha;

        public FrameRenderTask(Bitmap bitmap, Integer drawableRes, int alpha) {
            this.bitmap = bitmap;
            this.drawableRes = drawableRes;
            this.alpha = alpha;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // No frame selected: show the image without a frame
            if (drawableRes == null) {
                return bitmap;
            }
            return renderFrame(bitmap, drawableRes, alpha);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread; a null result from renderFrame clears the displayed image.
            previewImage.setImageBitmap(result);
            super.onPostExecute(result);
        }
    }

    /**
     * Applies filterId to sourceBitmap in the background, blocking input with a non-cancelable
     * dialog. If a frame is chosen, it is drawn over the result afterwards.
     */
    private class FilterApplyTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Written on the background thread; the frame and opacity handlers read previewBitmap
            // afterwards.
            previewBitmap = applyFilter(sourceBitmap, filterId);

            return previewBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // With frameId 0 the filtered image is shown directly; otherwise applyFrame starts a
            // second task that draws the frame on it.
            if (frameId == 0) {
                previewImage.setImageBitmap(result);
            } else {
                applyFrame(result, frameId, frameAlpha);
            }

            // The dialog closes once filtering ends, possibly before that frame task has finished.
            progressDialog.dismiss();
        }
    }

    /**
     * Keeps the dialog in the static field so onPostExecute can dismiss it; the true argument
     * makes it indeterminate, and it cannot be cancelled.
     */
    private void showProgress() {
        progressDialog =
                ProgressDialog.show(
                        PhotoEditorActivity.this, "Processing...", "Please wait...", true);
        progressDialog.setCancelable(false);
    }
}
