/*
 * Shows the app's saved videos in a grid, with banner and interstitial ads from two ad networks.
 * onCreate sets up a screen-dim wake lock, the ads, a shared image loader and a storage folder
 * named after the app, then starts LoadVideosTask. That task queries the media store off the main
 * thread for videos whose path contains the app name, and its onPostExecute hands the list to the
 * grid adapter. Leaving the screen goes through onBackPressed, which tries the Facebook
 * interstitial first, then the AdMob one, and finishes once an ad closes or none is ready. The
 * wake lock is acquired in onResume and released in onPause, so those calls stay paired.
 */
package com.lordalio.slowmotionvideo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import unnamed.BaseActivity;
import unnamed.VideoCursorUtil;
import unnamed.VideoGridAdapter;
import unnamed.VideoItem;

public class MyCreation extends BaseActivity {

    GridView gridView;
    VideoGridAdapter videoAdapter;
    /**
     * Filled by LoadVideosTask in doInBackground; the adapter is built from it only in
     * onPostExecute, after the background loop has ended.
     */
    ArrayList<VideoItem> videoList;
    File appDirectory;
    File videoDirectory;
    Boolean initialized = false;
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;

    private InterstitialAd interstitialAd;
    private AdView adView;
    private com.facebook.ads.AdView facebookBannerAd;
    private com.facebook.ads.InterstitialAd facebookInterstitialAd;
    ImageLoader imageLoader;


    /**
     * Each call builds a new AdMob interstitial and replaces the field, so showInterstitialAd
     * calls this again after an ad closes to have a fresh ad ready. The test device ID marks that
     * device's requests as test requests.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interestial0));
        final AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice(getResources().getString(R.string.test_device_id));
        AdRequest adRequest = builder.build();
        interstitialAd.loadAd(adRequest);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mycreation);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Created here so that onResume can acquire it and onPause release it; while held, it
        // keeps the screen on, dimmed, for as long as this activity is in front.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

        adView = (AdView) findViewById(R.id.adView);
        loadInterstitialAd();
        facebookBannerAd = new com.facebook.ads.AdView(
                this,
                getResources().getString(R.string.fb_banner),
                AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(facebookBannerAd);

    /*  Ad view listener  */
        facebookBannerAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }

            // Only one banner is visible at a time: a loaded Facebook banner hides the AdMob view.
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                adView.setVisibility(View.GONE);
                facebookBannerAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                // Fall back to the AdMob banner when the Facebook banner fails
                adView.setVisibility(View.VISIBLE);
                facebookBannerAd.setVisibility(View.GONE);


                // The AdMob banner is requested only here, so it loads only after the Facebook
                // banner has failed.
                adView.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            }
        });


        facebookBannerAd.loadAd();
        loadFacebookInterstitial();

        videoList = new ArrayList<>();


        initImageLoader();

        // The background query later matches videos by this same app name; mkdirs also creates any
        // missing parent folders, and its result is not checked.
        videoDirectory = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
        Log.v("path", String.valueOf(videoDirectory));
        if (!videoDirectory.exists()) {
            videoDirectory.mkdirs();
        }

        // This builds and loads a second Facebook interstitial, replacing the one loaded above.
        loadFacebookInterstitial();
        initGridView();
        new LoadVideosTask().execute();

    }

    /**
     * Each call replaces facebookInterstitialAd with a new ad that starts loading; onBackPressed
     * checks isAdLoaded on whichever object is current.
     */
    public void loadFacebookInterstitial() {
        facebookInterstitialAd = new com.facebook.ads.InterstitialAd(MyCreation.this, getString(R.string.fb_int));
        facebookInterstitialAd.loadAd();
    }

    private void initGridView() {
        gridView = (GridView) findViewById(R.id.gridview);

    }

    private void initImageLoader() {

        // Thumbnails are cached in memory and on disk under MD5-hashed file names. They are
        // decoded as RGB_565, which uses 2 bytes per pixel instead of 4 for ARGB_8888, and each
        // fades in over 400 ms. ImageLoader is a singleton, so init configures the shared
        // instance.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).diskCacheFileNameGenerator(new Md5FileNameGenerator()).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build()).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_creation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_done) {
        }
        // The Up button reuses the back flow, so it shows the same interstitial before closing.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Open video in MyCreationPreview and close this screen
     *
     * @param path     - complete video file path of original video
     * @param fileName - file name
     */
    public void openPreview(String path, String fileName, String videoDuration, long size) {
        Intent intent = new Intent(getApplicationContext(), MyCreationPreview.class);
        Bundle b = new Bundle();
        // finish only marks this activity to close, so the intent below still starts even though
        // it is called first.
        finish();
        b.putString("VideoPath", path);
        b.putBoolean("ismain", false);
        b.putString("VideoName", fileName);
        b.putString("VideoDuration", videoDuration);
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // If the Facebook ad is ready, its listener finishes the activity on dismissal, or hands
        // off to AdMob on error. Otherwise AdMob is tried directly.
        if(facebookInterstitialAd.isAdLoaded()){
            facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {
                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                    loadFacebookInterstitial();
                    finish();
                }

                @Override
                public void onError(com.facebook.ads.Ad ad, AdError adError) {
                    // Delegates to showInterstitialAd, which either shows a loaded AdMob ad or
                    // finishes at once, so back never leaves the user stuck on this screen.
                    showInterstitialAd();                }
            });

            facebookInterstitialAd.show();

        }else{
            showInterstitialAd();
        }
    }



    /**
     * Finishes the activity in both branches: immediately when no AdMob ad is loaded, or after the
     * user closes the shown ad, reloading a new one first.
     */
    public void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadInterstitialAd();
                    finish();
                }
            });
            interstitialAd.show();
        } else {
            finish();
        }
    }

    @Override
    public void onPause() {
        // Pairs with the acquire in onResume; each pause releases the single hold taken on resume.
        wakeLock.release();
        if (facebookBannerAd != null) {
            facebookBannerAd.destroy();
        }
        if (adView != null) {
            adView.pause();
        }
        super.onPause();

    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (facebookBannerAd != null) {
            facebookBannerAd.destroy();
        }
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
        }
        super.onDestroy();
        // Clearing both caches of the shared loader means thumbnails are decoded again the next
        // time this screen opens.
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }
    }


    @Override
    protected void onResume() {
        wakeLock.acquire();
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }




    /**
     * Asynctask to load videos from SDCard
     */
    class LoadVideosTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Set by the media store query in doInBackground and closed there after all rows are read.
         */
        Cursor cursor = null;
        ProgressDialog progressDialog = null;

        /**
         * show progress dialog while videos are being loaded from SDcard
         */
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(MyCreation.this);
            progressDialog.setMessage("Loading Video...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Fetch videos from sdcard
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            String albumName = getResources().getString(R.string.app_name);

            appDirectory = new File(Environment.getExternalStorageDirectory() + "/" + albumName);
            Uri.fromFile(appDirectory);
            String[] projection = {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.DATE_ADDED};
            // The parameter becomes the pattern "%<app name>%", which matches any video whose file
            // path contains the app name anywhere, for example a file inside the folder created in
            // onCreate. Passing it as an argument keeps the name out of the SQL text.
            String selection = MediaStore.Video.Media.DATA + " like?";
            String selectionArgs[] = {"%" + getResources().getString(R.string.app_name) + "%"};
            // Newest videos come first in the grid.
            String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC";

            cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
            // A null cursor means the query could not run; returning false skips both the loop and
            // close.
            if (cursor == null) {
                return false;
            } else {
                if (cursor.moveToFirst()) {
                    do {
                        // The row id is appended to the external video content URI, for example id
                        // 42 gives .../video/media/42. VideoItem receives the display name, this
                        // URI string and the raw file path from DATA.
                        Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VideoCursorUtil.getVideoId(cursor));
                        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));

                        videoList.add(new VideoItem(title, uri.toString(), cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA))));
                    } while (cursor.moveToNext());

                }
                // An empty result still reaches this line and returns true with an empty list.
                cursor.close();
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            showResults(aBoolean);
        }

        /**
         * Dismiss progress dialog,
         * then show the loaded videos in the grid
         */
        protected void showResults(Boolean status) {
            // The dialog is dismissed only if it still exists and is showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A new adapter is created over the whole list each time; setAdapter below makes the
            // grid lay out its items from it.
            videoAdapter = new VideoGridAdapter(MyCreation.this, videoList,
                    imageLoader);
            videoAdapter.notifyDataSetChanged();
            gridView.invalidateViews();
            gridView.setAdapter(videoAdapter);
        }
    }
}
