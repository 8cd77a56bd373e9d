/*
 * The activity is the app's home screen. It shows a Facebook banner that falls back to an AdMob
 * banner, lists device videos whose path contains the app name in a grid, and sends the start and
 * creations buttons to other screens. onCreate wires everything: it loads the ads and starts
 * LoadVideosTask, which fills the videos list off the UI thread and then shows either the grid or
 * the no-video image. It also starts the looping decorative animations and sets the click
 * listeners. The two main buttons try a Facebook interstitial first, then an AdMob interstitial
 * through openVideoList or openMyCreations, and open the target screen when the ad closes or when
 * none is ready. Many views and the instance itself sit in public static fields that are only set
 * once onCreate has run.
 */
package com.lordalio.slowmotionvideo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import unnamed.Fonts;
import unnamed.PlayPauseAnimator;
import unnamed.VideoCursorUtil;
import unnamed.VideoGridAdapter;
import unnamed.VideoItem;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import unnamed.SdkLoader;
import unnamed.AnalyticsKit;
import unnamed.CrashReportKit;

/**
 * Implements View.OnClickListener for the three rows of the popup menu, and SpringListener so the
 * spring in onCreate can scale the slow motion icon.
 */
public class MainScreen extends Activity  implements View.OnClickListener, SpringListener {
    TextView appNameText;
    /**
     * These static views are assigned by findViewById in onCreate and stay null until then.
     */
    public static ImageView slowMotionIcon, privacyPolicyIcon, adIcon, appIcon;
    /**
     * Replaced by a new object on each loadFbInterstitialAd call, so any listener set on the old
     * object is dropped. The click listeners set a listener only just before show().
     */
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    public static TextView statusText;
    /**
     * The AdMob banner from the layout. It becomes visible and loads only when the Facebook banner
     * reports an error.
     */
    private AdView adView;
    private SpringSystem springSystem;
    private Spring spring;
    private com.facebook.ads.AdView bannerAd;
    /**
     * Tension for the Rebound spring. Together with FRICTION it is read once in onCreate to build
     * the SpringConfig.
     */
    private static double TENSION = 40;
    /**
     * Filled by managedQuery in onCreate with videos whose path contains
     * VideoWaterMark/MyProjects, newest _ID first.
     */
    public static Cursor vCursor = null;
    private static double FRICTION = 3;

    /**
     * Loaded from anim resources in onCreate. Each one is started on exactly one view: the wheels,
     * the dot and the app icon.
     */
    Animation togetherAnimation,rotateAnimation,bounceAnimation,heartBounceAnimation,slideDownAnimation;
    public static ImageView dotImage;
    public static ImageView playIcon;
    public static ImageView cupIcon;
    public static ImageView fastMotionIcon;
    public static ImageView leftWheel;
    public static ImageView rightWheel;
    public static ImageView adsIcon;

    public static ImageView noVideoImage;
    /**
     * Rebuilt on every half cycle by startPlayAnimation and startPauseAnimation, so it always
     * holds the animator currently running on playIcon.
     */
    public static PlayPauseAnimator playPauseAnimator;

    /**
     * Order matters here. The videos list must exist before LoadVideosTask starts, because
     * doInBackground appends to it. onPostExecute is posted to the main thread and cannot run
     * until this method returns, so gridView, noVideoImage and thumbnailLoader, assigned further
     * down, are set by the time it uses them. playIcon is found before startPlayAnimation, and
     * spring is built before onResume calls setEndValue on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_mainnew);
        noVideoImage = (ImageView) findViewById(R.id.novideo);
        SdkLoader.init(this, new CrashReportKit(), new AnalyticsKit());
       adView = (AdView) findViewById(R.id.adView);
            loadInterstitialAd();
            loadFbInterstitialAd();
            // Builds the Facebook banner in code with a fixed 50dp height and adds it to the
            // banner_container layout. The AdMob banner sits in the layout as the alternative.
            bannerAd = new com.facebook.ads.AdView(this, getResources().getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
            LinearLayout adLayout = (LinearLayout) findViewById(R.id.banner_container);
            adLayout.addView(bannerAd);

            // The listener swaps the two banners. A Facebook error hides it and shows and loads
            // the AdMob banner; a successful load hides the AdMob banner and shows the Facebook
            // one.
            bannerAd.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    adView.setVisibility(View.VISIBLE);
                    bannerAd.setVisibility(View.GONE);
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();

                    // Start loading the ad in the background.
                    adView.loadAd(adRequest);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    adView.setVisibility(View.GONE);
                    bannerAd.setVisibility(View.VISIBLE);


                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            // The listener is attached before loading starts, so the result of this load reaches
            // it.
            bannerAd.loadAd();

        // Must be created before the task below runs, since doInBackground adds VideoItems to this
        // list.
        videos=new ArrayList<VideoItem>();
         new LoadVideosTask().execute();
        typeface= Typeface.createFromAsset(getAssets(), "GOTHAMBOOK REGULAR_3.OTF");
        gridView = (GridView) findViewById(R.id.gridview);
        instance =this;
        dotImage = (ImageView) findViewById(R.id.dot);
        leftWheel = (ImageView) findViewById(R.id.left_wheel);
        rightWheel = (ImageView) findViewById(R.id.right_wheel);
        cupIcon = (ImageView) findViewById(R.id.cup);
        playIcon = (ImageView) findViewById(R.id.icon_play);
        slowMotionIcon = (ImageView) findViewById(R.id.slowmotion);
        startPlayAnimation();

        // The spring starts at rest. Tapping the slow motion icon sets its end value to 1, which
        // shrinks the icon through onSpringUpdate; onResume sets it back to 0 so the icon grows to
        // full size on return.
        springSystem = SpringSystem.create();
             spring = springSystem.createSpring();
             spring.addListener(this);
             SpringConfig tempSpringConfig = new SpringConfig(
                     TENSION,
                     FRICTION);
             spring.setSpringConfig(tempSpringConfig);

             slowMotionIcon.setOnClickListener(new OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // Starts the shrink before the store page opens. The icon is left small until
                     // onResume resets the spring.
                     spring.setEndValue(1);
                     startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.examplestudio.gifmaker")));
                 }
             });
             fastMotionIcon = (ImageView) findViewById(R.id.fastmotion);
             fastMotionIcon.setOnClickListener(new OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.examplestudio.videotoimageconveter")));
                 }
             });
             adIcon = (ImageView) findViewById(R.id.adimg);
             adIcon.setOnClickListener(new OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.examplestudio.videosplitter")));
                 }
             });
             adsIcon=(ImageView)findViewById(R.id.ads);
             adsIcon.setOnClickListener(new OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // Opens the store page for whatever package name mApp returns, through a
                     // plain ACTION_VIEW intent.
                     Uri uri1 = Uri.parse("https://play.google.com/store/apps/details?id="+mApp.getAdPackageName());
                     Intent intent1 = new Intent(Intent.ACTION_VIEW, uri1);
                     startActivity(intent1);
                 }
             });
             privacyPolicyIcon = (ImageView) findViewById(R.id.pp);
             privacyPolicyIcon.setOnClickListener(new OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse(getResources().getString(R.string.privacy_policy))));
                 }
             });
         appIcon=(ImageView)findViewById(R.id.appicon);
         appNameText=(TextView)findViewById(R.id.appname);
         adText= (TextView) findViewById(R.id.ad);
         appNameText.setText(mApp.getAdAppName());
         appNameText.setTypeface(typeface);
         adText.setTypeface(typeface);
        //----------flash animation--------------//
        YoYo.with(Techniques.Flash).duration(2000).repeat(500).playOn(findViewById(R.id.ad));
        // ObjectAnimator calls setTextColor(int) through the textColor property. ArgbEvaluator
        // blends each colour channel separately; plain int interpolation of 0xFFFF8080 to
        // 0xFF8080FF would pass through unrelated colours.
        ValueAnimator anim = ObjectAnimator.ofInt(adText, "textColor", 0xFFFF8080, 0xFF8080FF);
        anim.setDuration(2000);
        anim.setEvaluator(new ArgbEvaluator());
        // With infinite repeats in REVERSE mode, the colour runs pink to light blue over 2 s, then
        // back, without end.
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setRepeatMode(ValueAnimator.REVERSE);		//back and forth animation
        anim.start();
         // Downloads the ad app's icon from the URL that mApp supplies and sets it on appicon once
         // the download finishes. A failed download leaves the view with a null bitmap.
         new LoadThumbnailTask((ImageView) findViewById(R.id.appicon)).execute(mApp.getAdIconUrl());
         togetherAnimation= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.together);
         rotateAnimation=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
         bounceAnimation=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
         heartBounceAnimation=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounceheart);
         slideDownAnimation=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
         leftWheel.startAnimation(togetherAnimation);
         rightWheel.startAnimation(rotateAnimation);
         dotImage.startAnimation(bounceAnimation);
         appIcon.startAnimation(heartBounceAnimation);
         loadFbInterstitialAd();
         loadInterstitialAd();
            //---------MyCreation----------//
            appContext = getApplicationContext();
            // The projects directory under external storage. mkdirs also creates the missing
            // parent VideoWaterMark directory.
            projectsFolder = new File(Environment.getExternalStorageDirectory()+ "/VideoWaterMark/MyProjects");
            if(!(projectsFolder.exists()))
            {
                projectsFolder.mkdirs();
            }

            //---------end MyCreation----------//
            initImageLoader();
            startButton= (ImageView) findViewById(R.id.imageViewStart);
            startButton.setOnClickListener(new StartClickListener());
            // Each tap on the menu view builds and shows a fresh popup through MenuClickListener.
            findViewById(R.id.menu).setOnClickListener(menuClickListener);
            creationButton= (TextView) findViewById(R.id.imageViewCreation);
             creationButton.setOnClickListener(new CreationClickListener());
            iconTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), Fonts.iconFontPath);
        try {
            // Asks the media scanner to rescan external storage so the queries below can see new
            // files. If this broadcast throws, the catch sends a scan-file broadcast for the same
            // directory instead, and a failure there is ignored.
            sendBroadcast( new Intent( Intent.ACTION_MEDIA_MOUNTED, Uri.parse( "file://" + Environment.getExternalStorageDirectory() ) ) );
        }
        catch (Exception ex) {
            // Try alternate method
            try {
                File myFile = new File(String.valueOf(Environment.getExternalStorageDirectory()));
                Intent intent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE );
                Uri uri = Uri.fromFile( myFile );
                intent.setData( uri );
                sendBroadcast( intent );
            }
            catch (Exception e) {
            }
        }
            initImageLoader();
            // Must run before LoadVideosTask's onPostExecute, which passes thumbnailLoader to
            // VideoGridAdapter.
            initThumbnailLoader();
            context=MainScreen.this;
            String[] videoProjection = {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.DATE_ADDED};
            // Images.Media.DATA and Images.Media._ID are the same _data and _id column names the
            // video constants use, so the filter and sort apply to the video table. The like
            // argument matches any path containing VideoWaterMark/MyProjects.
            vCursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection,MediaStore.Images.Media.DATA + " like ? ", new String[] {"%VideoWaterMark/MyProjects%"}, MediaStore.Images.Media._ID+" DESC");
            vCursor.moveToFirst();
            // For each row, this rebuilds the content Uri from its _ID and resolves it back to a
            // file path through getFilePath, one extra query per row. It then logs the name, the
            // path and whether the file exists.
            if(vCursor.moveToFirst()){
        do {
            Uri videoUri=Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,getVideoIdString(vCursor));
            String displayName = vCursor.getString(vCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
            Log.e("", "==Selected Data=="+displayName);
            Log.e("", "File Path"+getFilePath(getApplicationContext(), videoUri));
            File file = new File(getFilePath(getApplicationContext(),videoUri));
            boolean exists = file.exists();
            Log.e("", "File Exist Or not"+exists);
            if(exists){}

        } while (vCursor.moveToNext());
    }
    }
        /**
         * Creates a new Facebook interstitial for the fb_int placement and starts loading it. It
         * is called from onCreate and after each dismissal, so a fresh ad is ready for the next
         * tap.
         */
        public void loadFbInterstitialAd() {
            fbInterstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_int));
          fbInterstitialAd.loadAd();

        }
        /**
         * Request 19999 with result 29999 finishes this screen. Result 39999 opens this app's
         * store page through the market scheme, and falls back to the https page when no app
         * handles market links. For request 200, any result other than OK or CANCELED writes a
         * failure message to statusText and shows a toast.
         */
        @Override
         protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
            if(requestCode==19999)
            {
                if(resultCode==29999)
                {
                    finish();
                }else if (resultCode == 39999) {
                    try {
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent1);
                    } catch (ActivityNotFoundException e1) {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                        Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent1);
                    }
                }
            }

        if (requestCode == 200) {
            if (resultCode != RESULT_OK && resultCode != RESULT_CANCELED) {
                statusText.setText("Video capture failed.");
                Toast.makeText(this, "Video capture failed.", Toast.LENGTH_LONG).show();
            }
        }
        }
        static Context appContext;
        Context context;
        private InterstitialAd interstitialAd;
        private File projectsFolder;
        Typeface typeface;
        ArrayList<VideoItem> videos;
        Typeface iconTypeface;
        TextView adText;
        ImageLoader imageLoader;
        ImageLoader thumbnailLoader;

        TextView creationButton;
        ImageView startButton;
        public static MainScreen instance =null;
        /**
         * Set to true on every tap of the creations button, and never reset in this class.
         */
        public static Boolean adClicked = false;
        VideoGridAdapter videoAdapter;
        GridView gridView;
        View.OnClickListener menuClickListener = new MenuClickListener();
        /**
         * The AdMob fallback used when the Facebook interstitial is not loaded or fails. A loaded
         * ad gets a listener that, on close, loads the next ad and then opens the video list.
         * Otherwise the list opens at once. interstitialAd is non-null here because onCreate calls
         * loadInterstitialAd.
         */
        public  void openVideoList(){
            if(interstitialAd.isLoaded()){
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd();
                        startActivity(new Intent(MainScreen.this, SelectVideoListActivity.class));
                    }
                });
                interstitialAd.show();
            }else{
                startActivity(new Intent(MainScreen.this, SelectVideoListActivity.class));
            }

        }
        /**
         * Same flow as openVideoList, but it leads to MyCreation after the AdMob interstitial
         * closes or when none is loaded.
         */
        public  void openMyCreations(){

            if(interstitialAd.isLoaded()){
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd();
                        startActivity(new Intent(MainScreen.this, MyCreation.class));
                    }
                });
                interstitialAd.show();
            }else{
                startActivity(new Intent(MainScreen.this,MyCreation.class));
            }

        }
        /**
         * startPlayAnimation and startPauseAnimation form an endless loop. Each builds a red, one
         * second animator on playIcon whose end callback starts the other, so the icon keeps
         * switching between play and pause.
         */
        public void startPlayAnimation() {
            playPauseAnimator = PlayPauseAnimator.builder()
                    .color(Color.RED)
                    .interpolator(new AccelerateDecelerateInterpolator())
                    .duration(1000)
                    .state(PlayPauseAnimator.State.PLAY)
                    .animatorListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            startPauseAnimation();
                        }
                    })
                    .stateListener(new PlayPauseAnimator.StateListener() {
                        @Override
                        public void onStateChanged(PlayPauseAnimator.State state) {
                        }
                    }).into(playIcon);
            playPauseAnimator.animate(true);
        }

        public void startPauseAnimation() {
            playPauseAnimator = PlayPauseAnimator.builder()
                    .color(Color.RED)
                    .interpolator(new AccelerateDecelerateInterpolator())
                    .duration(1000)
                    .state(PlayPauseAnimator.State.PAUSE)
                    .animatorListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            startPlayAnimation();
                        }
                    })
                    .stateListener(new PlayPauseAnimator.StateListener() {
                        @Override
                        public void onStateChanged(PlayPauseAnimator.State state) {
                        }
                    }).into(playIcon);
            playPauseAnimator.animate(true);
        }
        /**
         * Replaces interstitialAd with a new AdMob interstitial for the interestial1 unit and
         * starts loading it. Any listener set on the previous object is lost.
         */
        public void loadInterstitialAd() {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interestial1));
            // Create ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            // Load ad in background.
            interstitialAd.loadAd(adRequest);
        }
        protected final int layoutMode = 1;
        /**
         * Created anew on every menu tap. onClick dismisses it; the rows that call onClick only
         * exist inside this popup, so it is set by then.
         */
        PopupWindow menuPopup;
        /**
         * onPreExecute shows a non-cancelable dialog on the UI thread. doInBackground queries
         * MediaStore and fills videos. onPostExecute closes the cursor and switches the UI to the
         * grid or to the no-video image.
         */
        class LoadVideosTask extends AsyncTask<Void, Void, Boolean> {
            Cursor cursor = null;
            ProgressDialog progressDialog = null;

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(MainScreen.this);
                progressDialog.setMessage("Loading Video...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... arg0) {
                String appName=getResources().getString(R.string.app_name);
                appFolder = new File(Environment.getExternalStorageDirectory() + "/"+appName);
                Uri uri = Uri.fromFile(appFolder);
                String[] videoProjection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED};
                // The pattern matches the app name anywhere in the path. With an app name of
                // "Slow", both "/sdcard/Slow/a.mp4" and "/sdcard/Movies/Slowest.mp4" match.
                String[] nameFilter = {"%"+getResources().getString(R.string.app_name)+"%"};
                // Rows come back newest first by DATE_TAKEN, so the grid shows recent videos at
                // the top.
                cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, MediaStore.Video.Media.DATA+" like?", nameFilter , MediaStore.Video.Media.DATE_TAKEN + " DESC");

                // false when the query returns null or matches nothing, so the no-video image
                // shows instead of an empty grid.
                if (cursor == null) {
                    return false;
                }
                else {
                    if (cursor.moveToFirst()){
                        do {

                            Uri videoUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VideoCursorUtil.getVideoId(cursor));
                            String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                            // Each VideoItem keeps the display name, the content Uri as a string
                            // and the file path. The list is not cleared here, so each run appends
                            // to whatever videos already holds.
                            videos.add(new VideoItem(displayName, videoUri.toString(),cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA))));
                        } while (cursor.moveToNext());
                    }
                    return cursor.getCount() > 0;
                }
            }
            @Override
            protected void onPostExecute(Boolean video) {
                // The rows have already been copied into VideoItems, so the adapter does not need
                // this cursor once it is closed.
                if (cursor != null) cursor.close();
                showVideos(video);
            }

            /**
             * Dismisses the progress dialog first, then shows either the grid with a new adapter
             * over videos or the no-video image, never both.
             */
            protected void showVideos(Boolean status) {
                // close progress before show video list in grid view
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (status) {
                    gridView.setVisibility(View.VISIBLE);
                    noVideoImage.setVisibility(View.GONE);
                    videoAdapter=new VideoGridAdapter(MainScreen.this, videos, thumbnailLoader);
                    videoAdapter.notifyDataSetChanged();
                    gridView.invalidateViews();
                    gridView.setAdapter(videoAdapter);
                }
                else
                {
                    gridView.setVisibility(View.GONE);
                    noVideoImage.setVisibility(View.VISIBLE);
                }
            }

        }

        /**
         * Prefers the Facebook interstitial. On dismissal it loads the next Facebook ad and opens
         * the video list directly. On a show error it falls back to openVideoList, which may show
         * an AdMob ad first. With no Facebook ad loaded, it goes straight to openVideoList.
         */
        class StartClickListener implements OnClickListener {

            @Override
            public void onClick(View v) {
                if (fbInterstitialAd.isAdLoaded()) {
                    fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            loadFbInterstitialAd();
                            startActivity(new Intent(MainScreen.this, SelectVideoListActivity.class));
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            openVideoList();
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
                    openVideoList();
                }
            }

    }
        /**
         * The same flow as StartClickListener, but it leads to MyCreation and marks adClicked
         * before anything else.
         */
        class CreationClickListener implements OnClickListener {

            @Override
            public void onClick(View v) {
                adClicked=true;
                Log.e("", "===Click ");
                if (fbInterstitialAd.isAdLoaded()) {
                    fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            loadFbInterstitialAd();
                            startActivity(new Intent(MainScreen.this, MyCreation.class));
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            openMyCreations();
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
                    openMyCreations();
                }
            }

    }
        /**
         * Reads _ID as a long and turns it into a decimal string for Uri.withAppendedPath; an id
         * of 42 becomes "42", which is appended as the last path segment.
         */
        private String getVideoIdString(Cursor cursor) {
            return String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
        }
        /**
         * finish() only marks this activity to close, so startActivity below still launches the
         * preview. The preview gets the path, name and formatted duration in the bundle, with
         * ismain set to false.
         */
        public void openPreview(String videoUrl,String videoName,String totalTime,long duration) {
            Intent intent = new Intent(getApplicationContext(), MyCreationPreview.class);
            Bundle b = new Bundle();
            finish();
            b.putString("VideoPath", videoUrl);
            b.putBoolean("ismain", false);
            b.putString("VideoName", videoName);
            b.putString("VideoDuration",totalTime);
            intent.putExtras(b);
            startActivity(intent);
        }
        // Resolves a content Uri to the file path stored in its _data column.
        public String getFilePath(Context context, Uri uri) {
            // The id Uri yields at most one row. The finally block closes the cursor whether
            // getString returns or throws, for example when no row exists and moveToFirst leaves
            // no current row.
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(dataColumn);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        /**
         * Configures Universal Image Loader to cache in memory and on disk, with MD5-named disk
         * files. Bitmaps use RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888) and fade in
         * over 400 ms.
         */
        private void initImageLoader() {
            ImageLoaderConfiguration config =new ImageLoaderConfiguration.Builder(getApplicationContext()).diskCacheFileNameGenerator(new Md5FileNameGenerator()).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build()).build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);

        }
        /**
         * ImageLoader.getInstance returns the library's shared instance, so thumbnailLoader and
         * imageLoader refer to the same object with the same configuration.
         */
        private void initThumbnailLoader() {
            ImageLoaderConfiguration config =new ImageLoaderConfiguration.Builder(getApplicationContext()).diskCacheFileNameGenerator(new Md5FileNameGenerator()).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build()).build();
            thumbnailLoader = ImageLoader.getInstance();
            thumbnailLoader.init(config);

        }
    /**
     * Handles the three popup rows and dismisses the popup in each case. Share sends a text
     * message with the app name and a store link through a chooser; Rate and More open store
     * pages. Other ids do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llSetting:

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "Try this awesome application "
                                + getResources().getString(
                                R.string.app_name)
                                + " .click the link to download now http://play.google.com/store/apps/details?id="
                                + getPackageName());
                startActivity(Intent.createChooser(sendIntent, "Share using"));
                menuPopup.dismiss();
                break;
            case R.id.llRate:
                menuPopup.dismiss();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                break;
            case R.id.llMore:
                menuPopup.dismiss();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
                break;
            default:
                break;
        }
    }
        /**
         * Builds a new popup from pop_window on every tap and routes its three rows to the
         * activity's onClick. Being focusable and outside-touchable, it closes when the user taps
         * elsewhere. It drops down below the tapped view, 20 px lower.
         */
        class MenuClickListener implements OnClickListener {
            @Override
            public void onClick(View v) {
                menuPopup = new PopupWindow(MainScreen.this);
                menuPopup.setBackgroundDrawable(new BitmapDrawable());
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.pop_window, null);
                menuPopup.setContentView(layout);
                LinearLayout rate,share,more;
                rate = (LinearLayout) layout.findViewById(R.id.llRate);
                more = (LinearLayout) layout.findViewById(R.id.llMore);
                share = (LinearLayout) layout.findViewById(R.id.llSetting);
                share.setOnClickListener(MainScreen.this);
                rate.setOnClickListener(MainScreen.this);
                more.setOnClickListener(MainScreen.this);
                menuPopup.setFocusable(true);
                menuPopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                menuPopup.setOutsideTouchable(true);
                menuPopup.showAsDropDown(v, 0, 20);
            }
        }
        File appFolder;
        /**
         * Asks before leaving. Yes calls finishAffinity, which finishes this activity and those
         * below it in the task with the same affinity. Rate Us opens the store page in its own
         * task, kept out of history, and falls back to the http page when no app handles market
         * links.
         */
        @Override
        public void onBackPressed() {
             final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
             dialog.setTitle("Exit");
             dialog.setMessage("Are You Sure Want to Exit???");

             dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                     finishAffinity();
                 }
             });

             dialog.setNegativeButton("Rate Us", new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                     try {
                         Uri uri = Uri.parse("market://details?id=" + getPackageName());
                         Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                         intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                 Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                 Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                         startActivity(intent);
                     } catch (ActivityNotFoundException e1) {
                         Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName());
                         Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                         startActivity(intent);
                     }
                 }
             });
             dialog.create().show();
        }
        /**
         * Pauses the AdMob banner before the activity itself pauses; the Facebook ads get no pause
         * call here.
         */
        @Override
        public void onPause(){
            if(adView != null){
                adView.pause();
            }
            super.onPause();
        }
        /**
         * Releases the AdMob banner, the Facebook banner and the Facebook interstitial. Each one
         * is null-checked, so destruction before onCreate finished does not throw on these fields.
         */
        @Override
        public void onDestroy(){
            if(adView != null){
                adView.destroy();
            }
            if (bannerAd != null)
                bannerAd.destroy();
            if (fbInterstitialAd != null)
                fbInterstitialAd.destroy();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            super.onDestroy();
        }
        /**
         * Resumes the AdMob banner and moves the spring back to 0. The slow motion icon, shrunk
         * when its store link was tapped, springs back to full scale.
         */
        @Override
        protected void onResume(){
            if(adView != null){
                adView.resume();
            }
            super.onResume();
            spring.setEndValue(0);
        }

    /**
     * Downloads one bitmap from the URL string in params[0] on a background thread and sets it on
     * the given ImageView on the UI thread.
     */
    class LoadThumbnailTask extends AsyncTask<String, Void, Bitmap> {

        ImageView imageView;

        public LoadThumbnailTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showBitmap(result);
        }

        protected Bitmap downloadBitmap(String... params) {
            String Url = params[0];
            Bitmap bmp = null;
            try {
                URL urla = new URL(Url);
                // try-with-resources closes the stream even if decoding throws. decodeStream
                // returns null for data it cannot decode, and any exception, including a malformed
                // or null URL, also leaves bmp null.
                try (InputStream stream = urla.openStream()) {
                    bmp = BitmapFactory.decodeStream(stream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bmp;
        }

        /**
         * A null bitmap clears whatever image the view showed.
         */
        protected void showBitmap(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
        }

    }
    /**
     * The scale is 1 - 0.5 × value, so 0 gives full size, 1 gives half size, and a value of 0.4 on
     * the way gives a scale of 0.8.
     */
    @Override
    public void onSpringUpdate(Spring spring) {
        // Shrinks the slow motion icon as the spring value goes from 0 to 1.
        float mappedValue = 1.0F - (float) spring.getCurrentValue() * 0.5F;
        slowMotionIcon.setScaleX(mappedValue);
        slowMotionIcon.setScaleY(mappedValue);
    }

    /**
     * The remaining SpringListener callbacks are required by the interface and do nothing here.
     */
    @Override
    public void onSpringAtRest(Spring spring) {

    }

    @Override
    public void onSpringActivate(Spring spring) {

    }

    @Override
    public void onSpringEndStateChange(Spring spring) {

    }
}
