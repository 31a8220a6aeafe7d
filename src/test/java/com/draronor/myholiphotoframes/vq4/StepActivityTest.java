/*
 * Runs StepActivity under Robolectric and checks what it shows and starts: the intro pager with
 * its dot row, the three menu intents, the album button with and without a network, and the
 * gallery and camera paths through a crop screen to PhotoEditorActivity. Results of started
 * screens are fed back with receiveResult, in the order the activity expects them: pick or capture
 * first, then crop. The start helper sets connectivity and dismisses the permission screen that
 * onCreate may open. setUp registers MediaScanner before each test, so the camera path's provider
 * call reaches it and leaves the path it was given in scanned.
 */
package com.draronor.myholiphotoframes.vq4;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draronor.myholiphotoframes.vq4.activities.AlbumActivity;
import com.draronor.myholiphotoframes.vq4.activities.PhotoEditorActivity;
import com.draronor.myholiphotoframes.vq4.activities.StepActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StepActivityTest {
    /**
     * The test application; grantPermissions and the connectivity shadow act on it, so a grant
     * made before start is what the activity sees in onCreate.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced in setUp for each test, so scanned only holds paths from the current test.
     */
    private MediaScanner scanner;

    /**
     * Plays the media scanner. For an app that targets API 23 the platform makes a capture's file
     * output and asks the scanner for its content uri before the camera opens.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Null until call runs, then the arg of the latest call; the camera tests read it as the
         * path of the capture file.
         */
        String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            // Whatever the arg, the answer is the image content uri with id 1, which the camera
            // test expects back as the capture's EXTRA_OUTPUT.
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
            return out;
        }

        /**
         * Returning true marks the provider as started; the other operations give empty answers,
         * and the tests reach only call.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        // Registers the provider under MediaStore.AUTHORITY, so resolver calls to that authority
        // land in this instance.
        scanner = Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /**
     * When online is false the active network info is cleared, so the activity finds no
     * connection; otherwise the shadow's default network is left in place.
     */
    private StepActivity start(boolean online) {
        if (!online) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        // setup() runs the whole start sequence through resume and makes the activity visible, so
        // onCreate's permission request and ad setup have already happened.
        StepActivity step = Robolectric.buildActivity(StepActivity.class).setup().get();
        // Plays the permission screen that onCreate opens when a permission is missing: the user
        // leaves it without granting.
        ShadowActivity.IntentForResult permissionScreen = shadowOf(step).getNextStartedActivityForResult();
        // Null when onCreate started nothing for a result, and then there is nothing to cancel.
        if (permissionScreen != null) {
            shadowOf(step).receiveResult(permissionScreen.intent, Activity.RESULT_CANCELED, null);
            // Robolectric logs each start for a result in the plain start list too; this takes the
            // permission intent off that list, so later getNextStartedActivity calls don't return
            // it.
            shadowOf(step).getNextStartedActivity();
        }
        return step;
    }

    /**
     * Reads pixel 8,8 of the dot's bitmap; white marks the selected page. The dot must hold a
     * BitmapDrawable at least 9 pixels a side, or the cast or getPixel throws.
     */
    private static boolean isWhite(ImageView dot) {
        return ((BitmapDrawable) dot.getDrawable()).getBitmap().getPixel(8, 8) == Color.WHITE;
    }

    @Test
    public void introShowsFourStepsWithADotRowThatFollowsThePage() {
        StepActivity step = start(true);
        assertEquals(step.getString(R.string.app_name), step.getSupportActionBar().getTitle());
        ViewPager pager = (ViewPager) step.findViewById(R.id.vp_step);
        ViewGroup dots = (ViewGroup) step.findViewById(R.id.layout_point);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        assertTrue(isWhite((ImageView) dots.getChildAt(0)));

        // Moving to page 2 must turn dot 2 white and the other three not white, so the row follows
        // the pager, not only the first page.
        pager.setCurrentItem(2);
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 2, isWhite((ImageView) dots.getChildAt(i)));
        }
        // The request was made by onCreate; start's cancelled result does not clear what
        // getLastRequestedPermission recorded.
        assertTrue(Arrays.asList(shadowOf(step).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
    }

    @Test
    public void menuRatesSharesAndShowsMoreApps() {
        StepActivity step = start(true);
        // Three items: rate, share and more apps, each clicked below in turn.
        assertEquals(3, ((Toolbar) step.findViewById(R.id.toolbar)).getMenu().size());
        ShadowActivity shadow = shadowOf(step);
        shadow.clickMenuItem(R.id.action_rate);
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().endsWith("details?id=" + step.getPackageName()));

        shadow.clickMenuItem(R.id.action_share);
        // The started intent is a chooser, and the text/plain share intent is carried in its
        // EXTRA_INTENT.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(step.getString(R.string.app_name)));

        shadow.clickMenuItem(R.id.action_more);
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void onlineTheAlbumOpensOnceTheInterstitialGivesUp() {
        StepActivity step = start(true);
        // Online, the adnative container gets one child, the ad view; offline it stays empty.
        assertEquals(1, ((ViewGroup) step.findViewById(R.id.adnative)).getChildCount());

        step.findViewById(R.id.albumButton).performClick();
        // Online, the click shows a progress dialog and starts nothing yet, since the album waits
        // for the interstitial.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(step).getNextStartedActivity());

        // The interstitial stub posts its no-fill failure to the main looper; idling runs it,
        // which must close the dialog and open AlbumActivity.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(AlbumActivity.class.getName(), shadowOf(step).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineTheAlbumOpensAtOnceAndNoAdIsAsked() {
        StepActivity step = start(false);
        assertEquals(0, ((ViewGroup) step.findViewById(R.id.adnative)).getChildCount());

        step.findViewById(R.id.albumButton).performClick();
        // Offline, no dialog is ever shown and AlbumActivity starts right away.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(AlbumActivity.class.getName(), shadowOf(step).getNextStartedActivity().getComponent().getClassName());
    }

    /** Plays the crop screen: writes a picture to its output file and returns OK; answers the editor intent. */
    private static Intent cropAndOpen(StepActivity step, Uri expectedInput) throws Exception {
        // The crop is started for a result with request code 3, on the given input, writing to
        // temp_holi.jpg.
        ShadowActivity.IntentForResult crop = shadowOf(step).getNextStartedActivityForResult();
        assertEquals(3, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(expectedInput, crop.intent.getData());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("temp_holi.jpg", output.getLastPathSegment());
        // An 11 by 18 red picture is written at the crop output path, so the editor gets a real
        // file to decode.
        TestImages.write(new File(output.getPath()), 11, 18, Color.RED);

        // The crop's OK result carries no data; the activity must take the path from the output it
        // chose, and pass it as the filepath extra.
        shadowOf(step).receiveResult(crop.intent, Activity.RESULT_OK, null);
        Intent editor = shadowOf(step).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(output.getPath(), editor.getStringExtra("filepath"));
        return editor;
    }

    @Test
    public void aPickedPictureIsCroppedAndOpensTheEditor() throws Exception {
        StepActivity step = start(true);
        step.findViewById(R.id.galleryButton).performClick();
        // The pick uses request code 1, and the started intent wraps an ACTION_PICK intent in
        // EXTRA_INTENT.
        ShadowActivity.IntentForResult pick = shadowOf(step).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked uri comes back as the result's data and must become the crop's input.
        shadowOf(step).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent editor = cropAndOpen(step, picked);
        // Building the editor from the returned intent and finding a drawable shows the filepath
        // extra points at a readable picture.
        PhotoEditorActivity opened = Robolectric.buildActivity(PhotoEditorActivity.class, editor).setup().get();
        assertTrue(((ImageView) opened.findViewById(R.id.touch_imageview)).getDrawable() != null);
    }

    @Test
    public void aPhotoTakenWithTheCameraIsCroppedAndOpensTheEditor() throws Exception {
        // Permissions are granted before start, so no permission screen opens and the camera
        // button can launch the capture.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StepActivity step = start(true);
        step.findViewById(R.id.cameraButton).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(step).getNextStartedActivityForResult();
        assertEquals(2, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The output is the uri MediaScanner returned, so the activity got it from the provider
        // call and not from the file path directly.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        File photo = new File(scanner.scanned);
        assertTrue(photo.getPath().endsWith(step.getString(R.string.app_name) + "/camera_image.png"));
        // The folder named after the app must already exist when the capture starts.
        assertTrue(photo.getParentFile().isDirectory());

        shadowOf(step).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The crop's input is the file uri of the capture path, not the content uri given to the
        // camera.
        cropAndOpen(step, Uri.fromFile(photo));
    }

    @Test
    public void theCameraAndCropResultsStillArriveAfterTheScreenIsRecreated() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<StepActivity> controller = Robolectric.buildActivity(StepActivity.class).setup();
        controller.get().findViewById(R.id.cameraButton).performClick();
        Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // Recreate replaces the activity between the capture and its result, so the new instance
        // must still know the capture path for the crop.
        controller.recreate();
        shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(new File(scanner.scanned)), crop.getData());

        // A second recreation before the crop result checks the crop output path survives too.
        controller.recreate();
        shadowOf(controller.get()).receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(),
                shadowOf(controller.get()).getNextStartedActivity().getStringExtra("filepath"));
    }

    @Test
    public void withoutPermissionsTheCameraAsksForThemAndStartsNothing() {
        StepActivity step = start(true);
        step.findViewById(R.id.cameraButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(step).getNextStartedActivityForResult();
        // Without a grant, the click opens a new permission request and nothing after it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.intent.getAction());
        assertNull(shadowOf(step).getNextStartedActivityForResult());
        assertTrue(Arrays.asList(shadowOf(step).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
    }

    @Test
    public void aCancelledPickCaptureOrCropOpensNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StepActivity step = start(true);
        step.findViewById(R.id.galleryButton).performClick();
        // A cancelled pick and a cancelled capture must each start nothing, not even a crop.
        shadowOf(step).receiveResult(shadowOf(step).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        step.findViewById(R.id.cameraButton).performClick();
        shadowOf(step).receiveResult(shadowOf(step).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(step).getNextStartedActivityForResult());

        step.findViewById(R.id.galleryButton).performClick();
        Intent pick = shadowOf(step).getNextStartedActivityForResult().intent;
        shadowOf(step).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The crop is cancelled here; the activity read back next must be the crop itself, so no
        // editor followed.
        shadowOf(step).receiveResult(shadowOf(step).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("com.android.camera.action.CROP", shadowOf(step).getNextStartedActivity().getAction());
    }

    @Test
    public void withNoCropScreenTheUserIsTold() {
        StepActivity step = start(true);
        step.findViewById(R.id.galleryButton).performClick();
        Intent pick = shadowOf(step).getNextStartedActivityForResult().intent;
        // From here Robolectric throws for intents no activity resolves; turned on after the pick
        // was launched, so only the crop start fails.
        shadowOf(app).checkActivities(true);
        shadowOf(step).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The failed crop start must end in this toast, with no crash and nothing started.
        assertEquals("Whoops - your device doesn't support the crop action!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(step).getNextStartedActivityForResult());
    }
}
