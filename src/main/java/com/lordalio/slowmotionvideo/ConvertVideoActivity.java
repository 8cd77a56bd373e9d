/*
 * Lets the user pick a time range of a video and a slow-down factor, then builds an ffmpeg-style
 * argument array and converts the clip on a background task. The slice seek bar writes the chosen
 * start and end, in milliseconds, into sliceRange. ConvertTask reads that range, the speed spinner
 * and the audio checkbox to choose one of four filter layouts, with or without audio. The Next
 * button shows up to two interstitial ads in turn before the task starts, and the back path does
 * the same before finishing. A handler loop moves the seek bar's playback marker during preview
 * and stops playback at the right thumb.
 */
package com.lordalio.slowmotionvideo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

import seton.slow.video.maker.SlowVidMaker;

import unnamed.AppState;
import unnamed.BaseActivity;
import unnamed.FileUtils;
import unnamed.TrimRange;

public class ConvertVideoActivity extends BaseActivity implements View.OnClickListener{

    Boolean adShown = false;


    Handler handler = new Handler();
    ImageButton playButton;
    CheckBox audioCheckBox;
    VideoView videoView;
    TextView videoNameView;
    Spinner qualitySpinner;
    /**
     * Two-thumb bar whose values are video positions in milliseconds; its maximum is set to the
     * media duration once the player is prepared.
     */
    VideoSliceSeekBar sliceSeekBar;
    Bundle extras;
    String duration;
    String leftTime = "00";
    private TextView leftPointer;
    /**
     * Both are assigned inside ConvertTask.doInBackground; outputPath is read again in
     * onPostExecute to scan and preview the result.
     */
    String sourcePath, outputPath;
    private TextView rightPointer;
    ProgressDialog progressDialog;
    String videoName;
    String videoPath;
    /**
     * Acquired in onResume and released in onPause, so the two calls stay paired across each
     * foreground period.
     */
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;
    /**
     * Set true only when togglePlayback starts playback; the touch, completion and handler paths
     * reset it when they pause.
     */
    Boolean isPlaying = false;
    ImageView backButton, nextButton;

    /**
     * Background conversion: the constructor shows the progress dialog, doInBackground runs the
     * converter with a command chosen from the UI state, and onPostExecute either reports failure
     * or publishes the file and opens the preview screen.
     */
    @SuppressLint("NewApi")
    class ConvertTask extends AsyncTask<Void, Void, Void> {

        /**
         * Return value of SlowVidMaker.slowVid; onPostExecute treats any value other than 0 as a
         * failed conversion.
         */
        int exitCode;

        /**
         * Runs on the thread that creates the task, so the dialog is visible as soon as the task
         * object exists, before execute is called; it cannot be cancelled, so only onPostExecute
         * removes it.
         */
        public ConvertTask() {

            progressDialog = new ProgressDialog(ConvertVideoActivity.this);
            progressDialog.setMessage("Please Wait Processing Video...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Derives the speed factor, the trim points in seconds and the audio tempo chain, then
         * makes a single call to the converter and stores its exit code.
         */
        @Override
        protected Void doInBackground(Void... params) {

            sourcePath = videoPath;
            // The destination is derived from the source path and the app name string, before any
            // conversion work begins.
            outputPath = FileUtils.getOutputPath(sourcePath, getResources().getString(R.string.app_name));


            float speedX = 2;
            String quality = (String) qualitySpinner.getSelectedItem();
            String audioCommand;
            if (quality != null) {

                // Turns the spinner label into the factor used in setpts; speedX is a float, so
                // "3X" becomes the text "setpts=3.0*PTS", which makes each frame last three times
                // as long.
                if (quality.equalsIgnoreCase("2X"))
                    speedX = 2;
                else if (quality.equalsIgnoreCase("3X"))
                    speedX = 3;
                else if (quality.equalsIgnoreCase("4X"))
                    speedX = 4;
                else if (quality.equalsIgnoreCase("5X"))
                    speedX = 5;
                else if (quality.equalsIgnoreCase("6X"))
                    speedX = 6;
                else if (quality.equalsIgnoreCase("7X"))
                    speedX = 7;
                else if (quality.equalsIgnoreCase("8X"))
                    speedX = 8;
                else if (quality.equalsIgnoreCase("9X"))
                    speedX = 9;
                else if (quality.equalsIgnoreCase("10X"))
                    speedX = 10;

                // Trim points come from the range the seek bar listener keeps in milliseconds and
                // are written as seconds text; the equality checks below compare these strings, so
                // the start is treated as the beginning only when it is exactly "0".
                String part1Start = String.valueOf(sliceRange.getStart() / 1000);
                String part1End = String.valueOf(sliceRange.getEnd() / 1000);
                // VideoView.getDuration returns int milliseconds, so this is integer division: a
                // 65400 ms clip gives "65", and the end thumb counts as the clip end only when its
                // seconds text is also "65".
                String totalLength = String.valueOf(videoView.getDuration() / 1000);

                // Four layouts follow for each audio choice: the whole clip slowed; head slowed
                // and tail kept; head kept and tail slowed; or the clip split at start and end
                // with only the middle slowed, then rejoined with concat. For example, with a 65 s
                // clip, thumbs at 10 s and 20 s and 3X, the middle 10 s becomes 30 s and the
                // output runs about 75 s.
                if (audioCheckBox.isChecked()) {
                    // atempo factors are chained because a single atempo filter goes no lower than
                    // 0.5; their product is the inverse of the speed, e.g. 5X gives 0.5 × 0.5 ×
                    // 0.8 = 0.2 and 3X gives 0.5 × 0.6666667 ≈ 0.333, so audio stretches as much
                    // as the video.
                    if (quality.equalsIgnoreCase("2X"))
                        audioCommand = "atempo=0.5";
                    else if (quality.equalsIgnoreCase("3X"))
                        audioCommand = "atempo=0.5,atempo=0.6666667";
                    else if (quality.equalsIgnoreCase("4X"))
                        audioCommand = "atempo=0.5,atempo=0.5";
                    else if (quality.equalsIgnoreCase("5X"))
                        audioCommand = "atempo=0.5,atempo=0.5,atempo=0.8";
                    else if (quality.equalsIgnoreCase("6X"))
                        audioCommand = "atempo=0.5,atempo=0.5,atempo=0.6666667";
                    else if (quality.equalsIgnoreCase("7X"))
                        audioCommand = "atempo=0.5,atempo=0.5,atempo=0.5714286";
                    else if (quality.equalsIgnoreCase("8X"))
                        audioCommand = "atempo=0.5,atempo=0.5,atempo=0.5";
                    else if (quality.equalsIgnoreCase("9X"))
                        audioCommand = "atempo=0.5,atempo=0.5,atempo=0.5,atempo=0.8888889";
                    else if (quality.equalsIgnoreCase("10X"))
                        audioCommand = "atempo=0.5,atempo=0.5,atempo=0.5,atempo=0.8";
                    else
                        audioCommand = "atempo=0.5";
                } else
                    audioCommand = "";

                /**************************************************
                 * Build the ffmpeg command for the selected part
                 *************************************************/
                exitCode = SlowVidMaker.slowVid(audioCheckBox.isChecked() ?
                        //with Audio
                        part1Start.equals("0") && part1End.equals(totalLength) ?

                        //Full Convert
                        new String[] {"ffmpeg", "-y", "-ss", part1Start, "-t",
                                totalLength, "-i", sourcePath, "-filter:v",
                                "setpts=" + speedX + "*PTS", "-filter:a", audioCommand,
                                "-r", "15", "-b:v", "2500k", "-strict",
                                "experimental", outputPath}

                        : part1Start.equals("0") ?

                        //check on 0
                        new String[] {"ffmpeg", "-y", "-i", sourcePath,
                                "-filter_complex",
                                "[0:v]trim=0:" + part1End
                                        + ",setpts=PTS-STARTPTS[v1]; "
                                        + "[0:v]trim=start=" + part1End
                                        + ",setpts=PTS-STARTPTS[v2];"
                                        + "[v1]setpts=PTS*" + speedX + "[slowv];"
                                        + "[slowv][v2]concat=n=2:v=1[out1];"
                                        + "[0:a]atrim=0:" + part1End
                                        + ",asetpts=PTS-STARTPTS[a1];"
                                        + "[0:a]atrim=start=" + part1End
                                        + ",asetpts=PTS-STARTPTS[a2];"
                                        + "[a1]" + audioCommand + "[slowa];"
                                        + "[slowa][a2]concat=v=0:a=1[out2]",
                                "-map", "[out1]", "-map", "[out2]", "-r", "15",
                                "-b:v", "2500k", "-strict", "experimental",
                                outputPath}

                        : part1End.equals(totalLength) ?

                        //check on full
                        new String[] {"ffmpeg", "-y", "-i", sourcePath,
                                "-filter_complex",
                                "[0:v]trim=0:" + part1Start
                                        + ",setpts=PTS-STARTPTS[v1]; "
                                        + "[0:v]trim=start=" + part1Start
                                        + ",setpts=PTS-STARTPTS[v2];"
                                        + "[v2]setpts=PTS*" + speedX + "[slowv];"
                                        + "[v1][slowv]concat=n=2:v=1[out1];"
                                        + "[0:a]atrim=0:" + part1Start
                                        + ",asetpts=PTS-STARTPTS[a1];"
                                        + "[0:a]atrim=start=" + part1Start
                                        + ",asetpts=PTS-STARTPTS[a2];"
                                        + "[a2]" + audioCommand + "[slowa];"
                                        + "[a1][slowa]concat=v=0:a=1[out2]",
                                "-map", "[out1]", "-map", "[out2]", "-r", "15",
                                "-b:v", "2500k", "-strict", "experimental",
                                outputPath}

                        :
                        //slow middle part
                        new String[] {"ffmpeg", "-y", "-i", sourcePath,
                                "-filter_complex",
                                "[0:v]trim=0:" + part1Start
                                        + ",setpts=PTS-STARTPTS[v1]; "
                                        + "[0:v]trim=" + part1Start + ":"
                                        + part1End + ",setpts=PTS-STARTPTS[v2];"
                                        + "[0:v]trim=start=" + part1End
                                        + ",setpts=PTS-STARTPTS[v3];"
                                        + "[v2]setpts=PTS*" + speedX + "[slowv];"
                                        + "[v1][slowv][v3]concat=n=3:v=1[out1];"

                                        + "[0:a]atrim=0:" + part1Start
                                        + ",asetpts=PTS-STARTPTS[a1];"
                                        + "[0:a]atrim=" + part1Start + ":"
                                        + part1End + ",asetpts=PTS-STARTPTS[a2];"
                                        + "[0:a]atrim=start=" + part1End
                                        + ",asetpts=PTS-STARTPTS[a3];"
                                        + "[a2]" + audioCommand + "[slowa];"
                                        + "[a1][slowa]concat=v=0:a=1[a4];"
                                        + "[a4][a3]concat=v=0:a=1[out2]",
                                "-map", "[out1]", "-map", "[out2]", "-r", "15",
                                "-b:v", "2500k", "-strict", "experimental",
                                outputPath}

                        //without Audio
                        : part1Start.equals("0") && part1End.equals(totalLength) ?

                        //Full Convert
                        new String[] {"ffmpeg", "-y", "-ss", part1Start, "-t",
                                totalLength, "-i", sourcePath, "-filter:v",
                                "setpts=" + speedX + "*PTS", "-an", "-r", "15",
                                "-ab", "128k", "-vcodec", "mpeg4", "-b:v",
                                "2500k", "-sample_fmt", "s16", "-strict",
                                "experimental", outputPath}
                        :
                        //Check on 0
                        part1Start.equals("0") ?
                                new String[] {"ffmpeg", "-y", "-i", sourcePath,
                                        "-filter_complex",
                                        "[0:v]trim=0:" + part1End
                                                + ",setpts=PTS-STARTPTS[v1]; "
                                                + "[0:v]trim=start=" + part1End
                                                + ",setpts=PTS-STARTPTS[v2];"
                                                + "[v1]setpts=PTS*" + speedX + "[slowv];"
                                                + "[slowv][v2]concat=n=2:v=1[out]",
                                        "-map", "[out]", "-an", "-r", "15",
                                        "-ab", "128k", "-vcodec", "mpeg4",
                                        "-b:v", "2500k", "-sample_fmt", "s16",
                                        "-strict", "experimental",
                                        outputPath}
                                : part1End.equals(totalLength) ?
                                //Check on Full
                                new String[] {"ffmpeg", "-y", "-i", sourcePath,
                                        "-filter_complex",
                                        "[0:v]trim=0:" + part1Start
                                                + ",setpts=PTS-STARTPTS[v1]; "
                                                + "[0:v]trim=start=" + part1Start
                                                + ",setpts=PTS-STARTPTS[v2];"
                                                + "[v2]setpts=PTS*" + speedX + "[slowv];"
                                                + "[v1][slowv]concat=n=2:v=1[out]",
                                        "-map", "[out]", "-an", "-r", "15",
                                        "-ab", "128k", "-vcodec", "mpeg4",
                                        "-b:v", "2500k", "-sample_fmt", "s16",
                                        "-strict", "experimental",
                                        outputPath}
                                :
                                //Check on Slow
                                new String[] {"ffmpeg", "-y", "-i", sourcePath,
                                        "-filter_complex",
                                        "[0:v]trim=0:" + part1Start
                                                + ",setpts=PTS-STARTPTS[v1]; "
                                                + "[0:v]trim=" + part1Start + ":"
                                                + part1End + ",setpts=PTS-STARTPTS[v2];"
                                                + "[0:v]trim=start=" + part1End
                                                + ",setpts=PTS-STARTPTS[v3];"
                                                + "[v2]setpts=PTS*" + speedX + "[slowv];"
                                                + "[v1][slowv][v3]concat=n=3:v=1[out]",
                                        "-map", "[out]", "-an", "-r", "15",
                                        "-ab", "128k", "-vcodec", "mpeg4",
                                        "-b:v", "2500k", "-sample_fmt", "s16",
                                        "-strict", "experimental",
                                        outputPath});

            } else {
                Toast.makeText(getApplicationContext(), "please select Quality", Toast.LENGTH_LONG).show();
            }

            return null;
        }

        /**
         * Runs on the UI thread once the conversion call returns, and branches only on exitCode.
         */
        @SuppressLint("ShowToast")
        @Override
        protected void onPostExecute(Void result) {
            // On failure the dialog is closed and the activity stays open, so the user can change
            // the range or speed and try again.
            if (exitCode != 0) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Video could not be converted", Toast.LENGTH_SHORT).show();
                return;
            }

            // Asks the media scanner to index the new file so that it appears in gallery-style
            // apps.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(outputPath));
            intent.setData(uri);
            ConvertVideoActivity.this.sendBroadcast(intent);

            progressDialog.dismiss();
            finish();

            // Hands the output path and the original name to the preview screen; the ismain flag
            // is passed along as true.
            Intent previewActivity = new Intent(getApplicationContext(), MyCreationPreview.class);
            Bundle bundle = new Bundle();
            bundle.putString("VideoPath", outputPath);
            bundle.putString("VideoName", videoName);
            bundle.putBoolean("ismain", true);
            previewActivity.putExtras(bundle);
            previewActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(previewActivity);
            System.exit(0);
        }
    }

    /*****************
     * Interstitial Ad Functions
     ******************/

    /************
     * Fb int Ad
     *************/
    private com.facebook.ads.InterstitialAd fbInterstitialAd;

    /**
     * Second ad stage of the convert path: shows the loaded interstitial and starts the conversion
     * only when it is closed, or starts the conversion at once if none is loaded.
     */
    public void convertWithAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // The shown ad instance is replaced with a freshly loaded one before
                    // conversion, so a later call can show an ad again.
                    loadInterstitialAd();
                    new ConvertTask().execute();
                }
            });
            interstitialAd.show();
        } else {
            new ConvertTask().execute();
        }
    }

    /**
     * Back handling mirrors the convert path: the com.facebook.ads interstitial is tried first,
     * then finishWithAd tries the other interstitial, and the activity finishes after whichever ad
     * is dismissed.
     */
    @Override
    public void onBackPressed() {
        if (fbInterstitialAd.isAdLoaded()) {
            fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                    // A fresh ad is requested before finishing, keeping fbInterstitialAd non-null
                    // for any later call.
                    loadFbInterstitialAd();
                    finish();
                }

                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                    // A display error falls through to the second ad stage instead of ending the
                    // back action.
                    finishWithAd();
                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {

                }
            });
            fbInterstitialAd.show();
        } else {
            finishWithAd();
        }
    }

    /**
     * Finishes the activity after the loaded interstitial is closed, or immediately when nothing
     * is loaded.
     */
    public void finishWithAd() {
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

    /**
     * Replaces interstitialAd with a new instance and starts loading it; convertWithAd and
     * finishWithAd dereference the field, so this must run before them, which onCreate does.
     */
    public void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interestial3));
        AdRequest interstitialRequest = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.test_device_id)).build();
        interstitialAd.loadAd(interstitialRequest);
    }

    /**
     * Creates and loads a new instance each time; the old one is not reused after it has been
     * shown.
     */
    public void loadFbInterstitialAd() {
        fbInterstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_int));
        fbInterstitialAd.loadAd();
    }

    /**
     * Reassigned by each loadInterstitialAd call, so listeners set on an earlier instance do not
     * carry over.
     */
    private InterstitialAd interstitialAd;

    /****************************
     * Banner Ad
     **********************/

    private AdView adView;
    private com.facebook.ads.AdView fbBannerAd;

    ImageView cutButton;
    private ArrayList<String> speedOptions;

    /**
     * Order matters here: views are looked up before the intent extras are written into them, and
     * initVideo needs videoPath already set. The extras must carry VideoName and VideoPath.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.convertvideo);

        // Cleared here and again in onResume; set to true only when the cut screen is opened from
        // this one.
        AppState.isInnerActivityOpen = false;

        // Keeps the display on during preview and conversion; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = this.powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

        cutButton = (ImageView) findViewById(R.id.cut_video);
        cutButton.setOnClickListener(this);

        // ADS

        adView = (AdView) findViewById(R.id.adView);
        // Both interstitials are requested up front so that they may be ready when Next or Back is
        // pressed.
        loadInterstitialAd();

        /*************
         * FbBanner AD
         *************/
        fbBannerAd = new com.facebook.ads.AdView(this, getResources().getString(R.string.fb_banner), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(fbBannerAd);
        // Only one banner is shown at a time: if the com.facebook.ads banner fails, it is hidden
        // and the gms AdView is shown and loaded in its place.
        fbBannerAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                adView.setVisibility(View.VISIBLE);
                fbBannerAd.setVisibility(View.GONE);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // When the first banner loads, the fallback view is hidden so the two never
                // overlap.
                adView.setVisibility(View.GONE);
                fbBannerAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });
        fbBannerAd.loadAd();

        /*************
         * fb int ad
         **************/
        loadFbInterstitialAd();

        initViews();
        extras = getIntent().getExtras();
        videoName = extras.getString("VideoName");
        videoNameView.setText(videoName);
        videoPath = extras.getString("VideoPath");

        // Must follow the videoPath assignment, since the player is pointed at that path at once.
        initVideo();

        backButton = (ImageView) findViewById(R.id.ivBtnBack);
        nextButton = (ImageView) findViewById(R.id.ivBtnNext);
        TextView toolBartext = (TextView) findViewById(R.id.toolbar_title);

        backButton.setOnClickListener(new BackClickListener());
        nextButton.setOnClickListener(new ConvertClickListener());


    }

    /**
     * Binds the views and fills the speed spinner; the labels are the same strings ConvertTask
     * compares against.
     */
    private void initViews() {
        videoNameView = (TextView) findViewById(R.id.video_name);
        videoView = (VideoView) findViewById(R.id.videoView);
        playButton = (ImageButton) findViewById(R.id.btnplay);
        audioCheckBox = (CheckBox) findViewById(R.id.cb_audio);
        leftPointer = (TextView) findViewById(R.id.left_pointer);
        rightPointer = (TextView) findViewById(R.id.right_pointer);
        sliceSeekBar = (VideoSliceSeekBar) findViewById(R.id.seek_bar);
        qualitySpinner = (Spinner) findViewById(R.id.spinner);
        speedOptions = new ArrayList<>();
        speedOptions.add("1X");
        speedOptions.add("2X");
        speedOptions.add("3X");
        speedOptions.add("4X");
        speedOptions.add("5X");
        speedOptions.add("6X");
        // The casts assume the root of the spinneritem layout is a TextView; the closed spinner
        // shows white 14-size text and drop-down rows are centred.
        ArrayAdapter<String> speedAdapter = new ArrayAdapter<String>(this, R.layout.spinneritem, speedOptions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(14);
                ((TextView) v).setTextColor(Color.WHITE);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setGravity(Gravity.CENTER);
                return v;
            }
        };
        speedAdapter.setDropDownViewResource(R.layout.spinneritem);
        qualitySpinner.setAdapter(speedAdapter);
        // Index 2 selects "3X" as the default speed.
        qualitySpinner.setSelection(2);
    }

    /**
     * Loads the video and installs the listeners; the seek bar and play button are wired only
     * later, in PreparedListener, once the real duration is known.
     */
    private void initVideo() {

        videoView.setVideoPath(videoPath);
        // Seeks slightly past zero so that a frame shows before playback starts.
        videoView.seekTo(100);
        videoView.setOnErrorListener(new ErrorListener());
        videoView.setOnCompletionListener(new CompletionListener());
        videoView.setOnTouchListener(new TouchListener());
        videoView.setOnPreparedListener(new PreparedListener());
        duration = formatTime(videoView.getDuration(), true);

    }

    /**
     * Play starts from the left thumb rather than the last paused position, so each preview plays
     * the selected slice from its start.
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setImageResource(R.drawable.play);
            // Unblocks the slice and removes the marker on pause; the handler does the same when
            // playback reaches the right thumb.
            sliceSeekBar.setSliceBlocked(false);
            sliceSeekBar.removeVideoProgress();
        } else {
            playButton.setImageResource(R.drawable.pause);
            videoView.seekTo(sliceSeekBar.getLeftProgress());
            videoView.start();
            isPlaying = true;
            sliceSeekBar.setVideoProgress(sliceSeekBar.getLeftProgress());
            // Starts the 50 ms marker loop in PlaybackHandler, which also stops playback at the
            // right thumb.
            playbackHandler.scheduleUpdate();
        }
    }



    /**************************************
     * Helper Methods
     ******************************************/
    public static String formatTime(int millis, boolean zeroPad) {
        // Splits milliseconds into h:mm:ss; for 3725000 ms, x is 3725, seconds 5, minutes 62 and
        // hours 1, giving "01:02:05", or "1:2:05" when zeroPad is false.
        int x = millis / 1000;
        int seconds = x % 60;
        x /= 60;
        int minutes = x;
        x /= 60;
        int hours = x;
        // Hours are padded only when zeroPad is set and below 10; minutes are reduced mod 60,
        // since whole hours are shown separately.
        String formatted = zeroPad && hours < 10 ? "0" : "";
        formatted += hours + ":";
        formatted += (zeroPad && minutes % 60 < 10) ? "0" : "";
        formatted += (minutes % 60) + ":";
        // Seconds are always padded to two digits, whatever zeroPad says.
        return formatted += (seconds < 10) ? "0" + seconds : seconds;
    }

    /************************
     * Inner Classes
     *************************/
    class ErrorListener implements MediaPlayer.OnErrorListener {

        /**
         * Returning true marks the error as handled, so MediaPlayer does not go on to call the
         * completion listener.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Toast.makeText(getApplicationContext(), "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
            return true;
        }
    }

    class CompletionListener implements MediaPlayer.OnCompletionListener {

        /**
         * Resets the play icon and flag when the video ends by itself.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            videoView.pause();
            isPlaying = false;
            playButton.setImageResource(R.drawable.play);
        }
    }

    class TouchListener implements View.OnTouchListener {

        /**
         * Consumes every touch on the video surface; a touch only pauses, it never resumes
         * playback.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isPlaying) {
                videoView.pause();
                isPlaying = false;
                playButton.setImageResource(R.drawable.play);
            }

            return true;
        }

    }

    class PreparedListener implements MediaPlayer.OnPreparedListener {

        /**
         * Runs once the media is ready: the bar spans the whole duration with both thumbs at the
         * ends, and the play button gets its listener only now, so taps before this point do
         * nothing.
         */
        @Override
        public void onPrepared(MediaPlayer mp) {
            sliceSeekBar.setSeekBarChangeListener(new SliceSeekListener());
            duration = formatTime(mp.getDuration(), true);
            sliceSeekBar.setMaxValue(mp.getDuration());
            sliceSeekBar.setLeftProgress(0);
            sliceSeekBar.setRightProgress(mp.getDuration());
            sliceSeekBar.setProgressMinDiff(0);
            playButton.setOnClickListener(new PlayButtonListener());
        }

        class SliceSeekListener implements VideoSliceSeekBar.SeekBarChangeListener {

            /**
             * Fires on each thumb move; both labels and the shared sliceRange are refreshed, so
             * ConvertTask always sees the latest selection.
             */
            @Override
            public void onSeekBarValueChanged(int leftProgress, int rightProgress) {
                // Only a left-thumb drag seeks the preview, showing the frame where the slow part
                // will begin.
                if (sliceSeekBar.getSelectedThumb() == VideoSliceSeekBar.SELECT_THUMB_LEFT) {
                    videoView.seekTo(sliceSeekBar.getLeftProgress());
                }
                leftPointer.setText(formatTime(leftProgress, true));
                rightPointer.setText(formatTime(rightProgress, true));
                leftTime = formatTime(leftProgress, true);
                // Stored in milliseconds; ConvertTask divides by 1000 when it builds the command.
                sliceRange.setStart(leftProgress);
                duration = formatTime(rightProgress, true);
                sliceRange.setEnd(rightProgress);
            }
        }

        class PlayButtonListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                togglePlayback();

            }
        }

    }

    /**
     * Polling loop for the preview marker: scheduleUpdate queues one message, handleMessage moves
     * the marker and re-posts itself 50 ms later until playback stops or passes the right thumb.
     */
    class PlaybackHandler extends Handler {
        /**
         * Guards against queueing a second message while one is pending, so repeated play taps do
         * not start parallel loops.
         */
        private boolean scheduled = false;
        private Runnable updateTask = new UpdateRunnable();

        private PlaybackHandler() {
        }

        /**
         * Only schedules when no message is pending; the flag is cleared at the start of
         * handleMessage.
         */
        private void scheduleUpdate() {
            if (!scheduled) {
                scheduled = true;
                this.sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message m) {
            scheduled = false;
            sliceSeekBar.setVideoProgress(videoView.getCurrentPosition());
            // Keeps looping while the video plays and has not reached the right thumb; e.g. with
            // the right thumb at 20000 ms, a position of 19980 posts one more tick.
            if (videoView.isPlaying() && videoView.getCurrentPosition() < sliceSeekBar.getRightProgress()) {
                postDelayed(updateTask, 50);
            } else {
                // At or past the right thumb the video is paused so the preview never plays beyond
                // the selection, and the marker is cleared.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    isPlaying = false;
                    playButton.setImageResource(R.drawable.play);
                }
                sliceSeekBar.setSliceBlocked(false);
                sliceSeekBar.removeVideoProgress();
            }
        }

        /**
         * Posted with a delay so the next tick goes through scheduleUpdate and its pending-message
         * guard.
         */
        class UpdateRunnable implements Runnable {

            @Override
            public void run() {
                scheduleUpdate();
            }
        }
    }

    /**
     * Shared between the seek bar listener, which writes it, and ConvertTask, which reads it.
     */
    private TrimRange sliceRange = new TrimRange();
    private PlaybackHandler playbackHandler = new PlaybackHandler();


    /**
     * Next button: pauses the preview, then runs the two-stage ad chain whose last step starts
     * ConvertTask.
     */
    class ConvertClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (videoView.isPlaying()) {
                videoView.pause();
                isPlaying = false;
            }
            // The com.facebook.ads interstitial is tried first; if it is not loaded, the gms
            // interstitial path is used instead.
            if (fbInterstitialAd.isAdLoaded()) {
                fbInterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                        // Requests a replacement ad, then starts the conversion once the ad is
                        // dismissed.
                        loadFbInterstitialAd();
                        new ConvertTask().execute();
                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                        // If the ad fails while showing, the second stage runs, which still leads
                        // to a conversion.
                        convertWithAd();
                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }
                });
                fbInterstitialAd.show();
            } else {
                convertWithAd();
            }

        }
    }

    /**
     * Routes the toolbar back button through the same ad-then-finish path as the system back key.
     */
    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    @Override
    public void onPause() {
        // Releases the lock acquired in onResume; the banner is destroyed here too, not just
        // paused.
        wakeLock.release();
        if (fbBannerAd != null) {
            fbBannerAd.destroy();
        }
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Tears down all three ad objects; each is null-checked since the activity may be destroyed
     * before they were created.
     */
    @Override
    public void onDestroy() {

        if (adView != null) {
            adView.destroy();
        }
        if (fbBannerAd != null) {
            fbBannerAd.destroy();
        }
        if (fbInterstitialAd != null){
            fbInterstitialAd.destroy();
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Held while the activity is in the foreground, so the screen stays on during long
        // previews.
        wakeLock.acquire();
        // Returning from the cut screen clears the flag that onClick set when it opened.
        AppState.isInnerActivityOpen = false;
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Stops the preview and opens the cut screen with the same video path and name this
            // activity received.
            case R.id.cut_video:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    isPlaying = false;
                }
                Intent intent = new Intent(ConvertVideoActivity.this, CutVideoActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("VideoPath", videoPath);
                bundle.putString("VideoName", videoName);
                intent.putExtras(bundle);
                startActivity(intent);
                // Set after startActivity so other code can tell that the cut screen was opened
                // from here; onResume clears it.
                AppState.isInnerActivityOpen = true;
                break;

            default:
                break;
        }
    }

}
