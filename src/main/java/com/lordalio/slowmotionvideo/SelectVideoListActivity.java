/*
 * Lists every video in the device's external media store as a grid, with ads around the screen.
 * onCreate sets up a Facebook banner with an AdMob fallback and preloads one interstitial of each
 * kind. It then configures the shared image loader, makes the app's output folder and starts
 * LoadVideosTask, which fills videoList off the main thread and hands it to a VideoGridAdapter.
 * Leaving by the back key or the home menu item first tries the Facebook interstitial, then the
 * AdMob one, and finishes either when the shown ad closes or at once if neither is ready. The
 * screen-dim wake lock is held between onResume and onPause.
 */
package com.lordalio.slowmotionvideo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

import unnamed.BaseActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import unnamed.VideoCursorUtil;
import unnamed.VideoGridAdapter;
import unnamed.VideoItem;

public class SelectVideoListActivity extends BaseActivity {

    /**
     * Filled on the worker thread by LoadVideosTask and read only after onPostExecute, when it
     * becomes the adapter's backing list.
     */
    ArrayList<VideoItem> videoList;
    GridView gridView;

    VideoGridAdapter adapter;

    ImageLoader imageLoader;
    ImageView backButton;
    Boolean flag = false;
    private PowerManager powerManager;
    /**
     * Created in onCreate, acquired in onResume and released in onPause, so the screen stays on,
     * at least dimmed, only while this activity is in the foreground.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Folder named after the app at the root of external storage; onCreate creates it if it is
     * absent.
     */
    File outputDir;

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }



    /**
     * Primary banner; adView is shown and loaded only if this one reports an error.
     */
    private com.facebook.ads.AdView fbBannerAd;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;


    private AdView adView;
    /**
     * Preloaded in onCreate and shown by showExitAd when the Facebook interstitial isn't ready;
     * replaced with a fresh instance each time one is closed.
     */
    private InterstitialAd adMobInterstitial;



    /**
     * Creates a new Facebook interstitial and starts loading it; onBackPressed checks isAdLoaded
     * on whichever instance this field holds, so each call replaces the earlier one.
     */
    public void loadFbInterstitial() {
        fbInterstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_int));
        fbInterstitialAd.loadAd();

    }

    /**
     * Builds a new AdMob interstitial for the interestial6 unit and requests an ad; the test
     * device id from resources makes that device receive test ads instead of live ones.
     */
    public void loadAdMobInterstitial()
    {

        adMobInterstitial = new InterstitialAd(this);
        adMobInterstitial.setAdUnitId(getString(R.string.interestial6));

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.test_device_id))
                .build();
        adMobInterstitial.loadAd(adRequest);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_select_videolist);

        adView = (AdView) findViewById(R.id.adView);

        loadAdMobInterstitial();

        // Created in code at the 50dp banner height and added to banner_container.
        fbBannerAd = new com.facebook.ads.AdView(this, getResources().getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(fbBannerAd);
        // Exactly one banner ends up visible: a Facebook error hides it and requests an AdMob
        // banner, and a Facebook load hides the AdMob view. AdMob is requested only after a
        // Facebook failure.
        fbBannerAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // fall back to the AdMob banner when the Facebook banner fails
                adView.setVisibility(View.VISIBLE);
                fbBannerAd.setVisibility(View.GONE);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adView.setVisibility(View.GONE);
                fbBannerAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        fbBannerAd.loadAd();



        loadFbInterstitial();


        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

        backButton = (ImageView) findViewById(R.id.imageViewBack);

        // The back arrow starts MainScreen as a new activity on top of this one instead of running
        // the exit-ad path in onBackPressed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SelectVideoListActivity.this, MainScreen.class);
                startActivity(intent);
            }
        });

        videoList = new ArrayList<VideoItem>();

        initImageLoader();

        // Example: with external storage at /storage/emulated/0 and app_name MyApp, the folder is
        // /storage/emulated/0/MyApp.
        String rootPath = Environment.getExternalStorageDirectory()
                + "/" + getResources().getString(R.string.app_name);

        outputDir = new File(rootPath);

        if (!outputDir.exists())
            outputDir.mkdirs();

        initGridView();

        // Must come after initImageLoader and initGridView, because onPostExecute uses both
        // imageLoader and gridView.
        new LoadVideosTask().execute();
    }

    private void initGridView() {
        gridView = (GridView) findViewById(R.id.gridview);
    }

    /**
     * Configures the process-wide ImageLoader singleton. Thumbnails are cached on disk under
     * MD5-hashed file names and in memory, decoded as RGB_565 (2 bytes per pixel instead of 4 for
     * ARGB_8888) and faded in over 400 ms. onDestroy destroys the singleton, so it is set up again
     * on each onCreate.
     */
    private void initImageLoader() {

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build())
                .build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_video, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_done) {

        }

        // The toolbar home arrow is routed through onBackPressed, so it takes the same
        // interstitial-then-finish path as the back key.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Queries the video media store on a worker thread while a non-cancelable progress dialog
     * covers the screen, then builds the grid adapter on the main thread.
     */
    class LoadVideosTask extends AsyncTask<Void, Void, Boolean> {

        Cursor cursor = null;
        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SelectVideoListActivity.this);
            progressDialog.setMessage("Loading Video...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... v) {
            getResources().getString(R.string.app_name);

            // Only _ID, DATA and DISPLAY_NAME are read below; rows come in whatever order the
            // provider returns, since no sort order is passed.
            String[] projection = {MediaStore.Video.VideoColumns._ID,
                    MediaStore.Video.VideoColumns.DATA,
                    MediaStore.Video.VideoColumns.DISPLAY_NAME,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.DATE_ADDED};


            // No selection is given, so every video row in external storage is returned.
            cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);

            // A null cursor yields false and an empty videoList; populateList still installs the
            // adapter, giving an empty grid.
            if (cursor == null)
                return false;
            else {

                if (cursor.moveToFirst()) {
                    Uri contentUri;
                    do {
                        contentUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                VideoCursorUtil.getVideoId(cursor));

                        // Each item holds the display name, the content URI string and the file
                        // path from DATA, in that order.
                        videoList.add(new VideoItem(
                                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)),
                                contentUri.toString(),
                                cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA))));

                    } while (cursor.moveToNext());
                }
                cursor.close();

                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            populateList(result);
        }

        /**
         * Runs on the main thread; the result flag is not consulted, so success and failure both
         * show whatever videoList holds.
         */
        protected void populateList(Boolean result) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            adapter = new VideoGridAdapter(SelectVideoListActivity.this, videoList, imageLoader);
            gridView.setAdapter(adapter);
        }

    }

    /**
     * Hands the chosen video to ConvertVideoActivity, which must read the same three bundle keys.
     */
    public void openConvertActivity(String videoPath, String videoName, String videoDuration) {

        Intent intent = new Intent(getApplicationContext(),
                ConvertVideoActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("VideoPath", videoPath);
        bundle.putString("VideoName", videoName);
        bundle.putString("VideoDuration", videoDuration);

        intent.putExtras(bundle);

        startActivity(intent);
    }


    /**
     * If the Facebook interstitial is ready, it is shown and the activity finishes when it is
     * dismissed. If showing it errors, or it isn't ready, showExitAd takes over. A new Facebook ad
     * is requested on dismiss even though the activity is finishing.
     */
    @Override
    public void onBackPressed() {
        if (fbInterstitialAd.isAdLoaded()) {
            fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    loadFbInterstitial();
                    finish();
                }

                @Override
                public void onError(Ad ad, AdError error) {
                    showExitAd();
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            fbInterstitialAd.show();
        } else {
            showExitAd();
        }

    }

    /**
     * Shows the AdMob interstitial if it is loaded and finishes when it closes; otherwise finishes
     * immediately, so back never waits for an ad that hasn't arrived.
     */
    public void showExitAd() {
        if (adMobInterstitial.isLoaded()) {
            adMobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    loadAdMobInterstitial();
                    finish();
                }
            });

            adMobInterstitial.show();

        } else {
            finish();
        }

    }

    /**
     * Releases the lock taken in onResume; the two calls pair up across each resume/pause cycle.
     */
    @Override
    public void onPause() {
        wakeLock.release();

        if (fbBannerAd != null) fbBannerAd.destroy();
        if (adView != null) adView.pause();
        super.onPause();
    }


    /**
     * Ad views are destroyed before super.onDestroy; the image loader's memory cache is cleared
     * and the singleton shut down afterwards.
     */
    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        if (fbBannerAd != null) fbBannerAd.destroy();
        if (fbInterstitialAd != null) fbInterstitialAd.destroy();
        super.onDestroy();

        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.destroy();
        }

    }

    /**
     * Acquired on every resume and released on every pause, which keeps the lock count balanced.
     */
    @Override
    protected void onResume() {
        wakeLock.acquire();
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }
}
