/*
 * Entry screen that shows a four-page swipeable guide with dot indicators and lets the user pick a
 * photo from the gallery or the camera, crop it, and open the editor on the result. Gallery
 * results (request 1) and camera results (request 2) both set imageUri and call cropImage.
 * cropImage launches the crop activity (request 3), which writes to tempFile, and onActivityResult
 * then starts PhotoEditorActivity with that file's path. cameraImageUri and tempFile are saved and
 * restored across recreation so these results still find their files. The album button opens
 * AlbumActivity, behind an interstitial ad when a network is available, and the toolbar menu
 * offers rate, share and more-apps links.
 */
package com.draronor.myholiphotoframes.vq4.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.draronor.myholiphotoframes.vq4.R;
import com.draronor.myholiphotoframes.ads.AdManager;
import com.draronor.myholiphotoframes.vq4.utils.DimensionUtils;
import com.draronor.myholiphotoframes.vq4.utils.ImageFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StepActivity extends AppCompatActivity {
    /**
     * Set in onCreate before StepPagerAdapter is built, because the adapter's constructor inflates
     * its pages with it.
     */
    private LayoutInflater inflater;
    /**
     * One dot per pager page, in page order, so onPageSelected can index it by page position.
     */
    private List<ImageView> pageIndicators;
    /**
     * imageUri is the source handed to the crop intent. cameraImageUri first holds the camera
     * output location, and cropImage then overwrites it with the crop output uri.
     */
    private Uri imageUri,cameraImageUri;
    /**
     * Crop output file, read in onActivityResult for request 3 to pass its absolute path to the
     * editor.
     */
    private File tempFile;

    /**
     * Rebuilds the dot row from scratch: old children are removed and a new list is made, so a
     * second call with another count does not stack extra dots. The first dot starts white to
     * match page 0, and the rest start green.
     */
    private void showPageIndicators(int count) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_point);
        layout.removeAllViews();
        pageIndicators = new ArrayList<>();

        // Each dot is 24dp wide by 16dp tall, converted to pixels for this screen's density.
        int indicatorWidth = DimensionUtils.dpToPx(this, 24.0F);
        int indicatorHeight = DimensionUtils.dpToPx(this, 16.0F);



        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            LinearLayout.LayoutParams pageIndicatorParams = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);

            if (i == 0) {
                imageView.setImageResource(R.drawable.pager_point_white);
            } else {
                imageView.setImageResource(R.drawable.pager_point_green);
            }
            layout.addView(imageView, pageIndicatorParams);
            pageIndicators.add(imageView);
        }
    }


    /**
     * True when there is an active network that is connected or still connecting; with no active
     * network at all it returns false. Callers use it to decide whether to involve ads.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Serves four pages built once in the constructor, each an item_step layout showing one of a1
     * to a4 in that order. The same View objects are reused rather than re-inflated whenever the
     * pager asks for a position again.
     */
    public class StepPagerAdapter extends PagerAdapter {

        private List<View> pages;

        public StepPagerAdapter() {

            pages = new ArrayList<>();

            // Inflated without a parent because the pager attaches each page itself in
            // instantiateItem.
            View frIntro = inflater.inflate(R.layout.item_step, null);
            ((ImageView) frIntro.findViewById(R.id.iv_step)).setImageResource(R.drawable.a1);

            View frOp1 = inflater.inflate(R.layout.item_step, null);
            ((ImageView) frOp1.findViewById(R.id.iv_step)).setImageResource(R.drawable.a2);

            View frOp2 = inflater.inflate(R.layout.item_step, null);
            ((ImageView) frOp2.findViewById(R.id.iv_step)).setImageResource(R.drawable.a3);

            View frOp3 = inflater.inflate(R.layout.item_step, null);
            ((ImageView) frOp3.findViewById(R.id.iv_step)).setImageResource(R.drawable.a4);

            pages.add(frIntro);
            pages.add(frOp1);
            pages.add(frOp2);
            pages.add(frOp3);

        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page View itself as the key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Attaches the stored page and returns that same View as the key that isViewFromObject
            // compares against.
            container.addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page but keeps it in pages, so swiping back re-adds the same View.
            container.removeView(pages.get(position));
        }
    }


    /**
     * Asks an external crop activity to crop imageUri at an 11:18 aspect ratio and write the
     * result to temp_holi.jpg at the root of external storage. imageUri must be set before the
     * call. Where no activity handles the crop action, a short toast is the only effect.
     */
    private void cropImage() {
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(imageUri, "image/*");


            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 11);
            cropIntent.putExtra("aspectY", 18);
            tempFile = new File(
                    Environment.getExternalStorageDirectory(), "/" + "temp_holi.jpg");
            // From here cameraImageUri holds the crop target, and that is the value
            // onSaveInstanceState keeps.
            cameraImageUri = Uri.fromFile(tempFile);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            // Request code 3 is what onActivityResult matches to open the editor on tempFile.
            startActivityForResult(cropIntent, 3);


        } catch (ActivityNotFoundException anfe) {
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }


    /**
     * Without a network the album opens at once. Otherwise it opens from the ad listener, on load
     * failure or in onAdClosed(), once the non-cancelable dialog is dismissed.
     */
    public void albumClick(View view) {
        if (isNetworkAvailable()) {
            // Indeterminate dialog, made non-cancelable so the user waits until the ad listener
            // dismisses it.
            final ProgressDialog progressDialog = ProgressDialog.show(StepActivity.this, "Please wait...", "Loading ...", true);
            progressDialog.setCancelable(false);
            final InterstitialAd interstitialAd = AdManager.getInstance(this).createInterstitialAd();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failed load goes straight to the album, so the user is not left behind the
                    // dialog.
                    super.onAdFailedToLoad(errorCode);
                    progressDialog.dismiss();
                    startActivity(new Intent(getApplicationContext(), AlbumActivity.class));

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The ad is shown only once loaded. Closing it triggers onAdClosed below,
                    // which dismisses the dialog and opens the album.
                    if (interstitialAd.isLoaded())
                        interstitialAd.show();

                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    progressDialog.dismiss();
                    startActivity(new Intent(getApplicationContext(), AlbumActivity.class));

                }
            });
        } else {
            // Offline, the ad step is skipped entirely.
            startActivity(new Intent(getApplicationContext(), AlbumActivity.class));
        }

    }

    /**
     * Launches the camera to write its photo to camera_image.png in a folder named after the app
     * under external storage, with request code 2. If permissions are missing,
     * checkCameraPermissions only requests them and returns false, so this tap launches nothing
     * and the user must tap again once permission is granted.
     */
    public void cameraClick(View view) {
        if (checkCameraPermissions()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()
                    + "/" + getString(R.string.app_name) + "/" + "camera_image.png"));
            // The app directory from ImageFileUtils is created before the camera app is asked to
            // write.
            ImageFileUtils.getAppDirectory(getString(R.string.app_name)).mkdirs();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Opens a chooser over apps that pick from external images; the picked content uri arrives in
     * onActivityResult with request code 1.
     */
    public void galleryClick(View view) {
        startActivityForResult(
                Intent.createChooser(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), ""),
                1);


    }

    /**
     * Below Android M, permissions are granted at install, so it returns true at once. From M on,
     * if either the camera or the external-write permission is missing, it requests both together
     * and returns false. The answer goes to the permission callback, not to onActivityResult, so
     * reusing request code 1 does not collide with the gallery result.
     */
    public boolean checkCameraPermissions() {
        boolean permissionGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (StepActivity.this.checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    StepActivity.this.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        StepActivity.this, new String[]{android.Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1
                );
                permissionGranted = false;
            }
        }
        return permissionGranted;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1: picked from the gallery, 2: taken with the camera, 3: cropped
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Content uri of the chosen gallery image, which becomes the crop source.
                imageUri = data.getData();
                cropImage();
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // The camera wrote to cameraImageUri, so that file is the crop source; onCreate
                // restores the uri if the activity was recreated while the camera was open.
                imageUri = cameraImageUri;
                cropImage();
            }
        } else if (requestCode == 3) {
            // A finished crop opens the editor on the crop output path.
            if (resultCode == RESULT_OK) {
                startActivity(new Intent(getApplicationContext(), PhotoEditorActivity.class)
                        .putExtra("filepath",tempFile.getAbsolutePath()));
            }
        }
    }

    /**
     * Keeps the camera and crop uris across a recreation while those screens are in front.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraImageUri", cameraImageUri);
        outState.putSerializable("tempFile", tempFile);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the saved values before any pending activity result is delivered, since
        // onActivityResult reads them for requests 2 and 3.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
        }
        setContentView(R.layout.activity_step);
        Toolbar toolBar=(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        ActionBar actionBar=getSupportActionBar();
        assert actionBar!=null;
        actionBar.setTitle(R.string.app_name);

        // Must run before new StepPagerAdapter(), whose constructor inflates its pages through
        // this field.
        inflater = LayoutInflater.from(this);

        ViewPager vpStep = (ViewPager) findViewById(R.id.vp_step);
        StepPagerAdapter adapter = new StepPagerAdapter();
        vpStep.setAdapter(adapter);

        // Created after the adapter so the dot count matches its pages; onPageSelected relies on
        // pageIndicators being filled by this call.
        showPageIndicators(adapter.getCount());

        vpStep.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot to green and then whitens the selected one, so exactly one dot
                // is white. With one dot per page, position is always a valid index.
                for (ImageView imageView : pageIndicators) {
                    imageView.setImageResource(R.drawable.pager_point_green);
                }
                pageIndicators.get(position).setImageResource(R.drawable.pager_point_white);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Asks for camera and storage permission up front so the camera button can work on its
        // first tap; the return value is not needed here.
        checkCameraPermissions();

        RelativeLayout nativeAdContainer=(RelativeLayout) findViewById(R.id.adnative);
        // The native ad and the AdManager setup calls run only when a network is available.
        if (isNetworkAvailable()) {
            AdManager.getInstance(this).addNativeAd(nativeAdContainer);
            AdManager.initStartApp(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Rate and more-apps open store web pages with ACTION_VIEW, and share sends a text link
     * through a chooser. Handled items return true; anything else goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_rate) {
            Intent rateIntent=new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName()));
            startActivity(rateIntent);
        } else if (id == R.id.action_share) {

            // Built from the app name and a store link for this package's own id.
            String shareBody = "Hey! Download - " + getString(R.string.app_name) + " - app at \n" + "https://play.google.com/store/apps/details?id=" + this.getPackageName();
            Intent shareIntent = new Intent();
            shareIntent.setType("text/plain");
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(shareIntent, "Share App To"));
        } else if (id == R.id.action_more) {
            Intent moreappIntent=new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
            startActivity(moreappIntent);
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
