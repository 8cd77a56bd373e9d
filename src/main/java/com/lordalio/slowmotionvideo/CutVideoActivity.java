/*
 * Lets the user pick a start and end point on a video with a two-thumb slice seek bar, preview
 * that span, and cut it into a temporary file by passing an ffmpeg stream-copy command to
 * SlowVidMaker on a background thread. The video path and name come from the launching intent.
 * Once the player is prepared, seek bar changes update the time labels and the shared TrimRange,
 * and PlaybackHandler polls the player position so playback stops at the right thumb. After a
 * successful trim an interstitial may be shown, and the trimmed file's path is then handed to
 * ConvertVideoActivity. Back navigation follows the same ad-then-finish pattern, trying the
 * Facebook interstitial first and the Google one second.
 */
package com.lordalio.slowmotionvideo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

import seton.slow.video.maker.SlowVidMaker;

import unnamed.AppState;
import unnamed.BaseActivity;
import unnamed.TrimRange;

@SuppressLint("NewApi")
public class CutVideoActivity extends BaseActivity {
	VideoView videoView;
	ImageButton playButton;
	TextView nameView;
	String videoPath;
	String videoName;

	VideoSliceSeekBar seekBar;
	private TextView leftPointerView;
	private TextView rightPointerView;
	String totalTime;
	/**
	 * Start and end of the selection in milliseconds, written by the slice listener and read by
	 * the trim task.
	 */
	private TrimRange trimRange = new TrimRange();
	ProgressDialog progressDialog;
	Handler handler = new Handler();
	Boolean pendingFlag = false;

	/**
	 * Read by the touch listener; togglePlayback itself asks the VideoView directly whether it is
	 * playing.
	 */
	Boolean isPlaying = false;
	String leftTimeText = "00";
	String sourcePath;
	/**
	 * Set during the trim task's background step and passed on by startConvertActivity, so it only
	 * holds a path after a trim has run.
	 */
	String outputPath;

	Bundle extras;

	private PlaybackHandler playbackHandler = new PlaybackHandler();
	private AdView adView;

	private InterstitialAd interstitialAd;
	com.facebook.ads.AdView bannerAd;
	ImageView backButton, nextButton;

	TextView titleView;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;

	private com.facebook.ads.InterstitialAd fbInterstitial;

	/**
	 * Shows the loaded Google interstitial and opens the conversion screen when it closes, loading
	 * a fresh interstitial first because a shown one cannot be shown again; with no ad ready it
	 * goes straight on.
	 */
	public void showAdThenConvert() {

		if (interstitialAd.isLoaded()) {

			interstitialAd.setAdListener(new AdListener() {

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					loadAdmobInterstitial();
					startConvertActivity();
				}
			});

			interstitialAd.show();
		} else {
			startConvertActivity();
		}
	}

	public void startConvertActivity() {
		finish();
		Intent intent = new Intent(CutVideoActivity.this,
				ConvertVideoActivity.class);

		// The trimmed temp file, not the original video, becomes the input of the next screen.
		intent.putExtra("VideoPath", outputPath);

		intent.putExtra("VideoName", videoName);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		System.exit(0);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Pauses playback, then tries the Facebook interstitial; its dismissal reloads it and
	 * finishes, while an ad error or an unloaded ad falls through to showAdThenFinish, which tries
	 * the Google one.
	 */
	@Override
	public void onBackPressed() {
		if (videoView.isPlaying()) {
			videoView.pause();
		}
		if (fbInterstitial.isAdLoaded()) {
			fbInterstitial.setAdListener(new InterstitialAdListener() {
				@Override
				public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
				}

				@Override
				public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
					loadFbInterstitial();
					finish();
				}

				@Override
				public void onError(com.facebook.ads.Ad ad,
						com.facebook.ads.AdError error) {
					showAdThenFinish();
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
			fbInterstitial.show();
		} else {
			showAdThenFinish();
		}
	}

	/**
	 * Same fallback shape as showAdThenConvert, but the activity simply finishes instead of moving
	 * on.
	 */
	public void showAdThenFinish() {
		if (interstitialAd.isLoaded()) {

			interstitialAd.setAdListener(new AdListener() {

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					loadAdmobInterstitial();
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
		// The wake lock acquired in onResume is held only while this screen is in the foreground.
		wakeLock.release();
		if (bannerAd != null) {
			bannerAd.destroy();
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

		if (bannerAd != null) {
			bannerAd.destroy();
		}
		if (fbInterstitial != null) {
			fbInterstitial.destroy();
		}
		getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		AppState.active = true;
		wakeLock.acquire();
		if (adView != null) {
			adView.resume();
		}

		super.onResume();
	}

	/**
	 * Builds a new ad object each time, so a listener set on the previous one no longer applies.
	 */
	public void loadFbInterstitial() {
		fbInterstitial = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_int));
		fbInterstitial.loadAd();
	}

	public void loadAdmobInterstitial() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interestial2));
		// The request registers the configured test device id.
		AdRequest ar = new AdRequest.Builder().addTestDevice(
				getResources().getString(R.string.test_device_id)).build();
		interstitialAd.loadAd(ar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cut_video);

		adView = (AdView) findViewById(R.id.adView);
		loadAdmobInterstitial();

		bannerAd = new com.facebook.ads.AdView(this, getResources().getString(
				R.string.fb_banner), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
		((LinearLayout) findViewById(R.id.banner_container)).addView(bannerAd);
		// Whichever banner answers decides which view is visible: a Facebook load hides the Google
		// AdView, and a Facebook error hides the Facebook banner and loads the Google one in its
		// place.
		bannerAd.setAdListener(new com.facebook.ads.AdListener() {

			@Override
			public void onError(com.facebook.ads.Ad arg0, com.facebook.ads.AdError arg1) {

				adView.setVisibility(View.VISIBLE);
				bannerAd.setVisibility(View.GONE);

				AdRequest ar = new AdRequest.Builder().build();
				adView.loadAd(ar);

			}

			@Override
			public void onAdLoaded(com.facebook.ads.Ad arg0) {
				adView.setVisibility(View.GONE);
				bannerAd.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdClicked(com.facebook.ads.Ad arg0) {

			}

			@Override
			public void onLoggingImpression(com.facebook.ads.Ad arg0) {

			}
		});
		bannerAd.loadAd();

		loadFbInterstitial();

		AppState.active = true;
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Only created here; onResume, which runs after onCreate, acquires it.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		// The launching intent must carry VideoName and VideoPath extras; if it has no extras at
		// all this returns null and the next line throws.
		extras = getIntent().getExtras();
		videoName = extras.getString("VideoName");
		videoPath = extras.getString("VideoPath");

		findViews();
		nameView.setText(videoName);

		// findViews must run first because setupVideo and the name label use the views it looks
		// up.
		setupVideo();

		backButton = (ImageView) findViewById(R.id.ivBtnBack);
		nextButton = (ImageView) findViewById(R.id.ivBtnNext);
		titleView = (TextView) findViewById(R.id.toolbar_title);

		backButton.setOnClickListener(new BackClickListener());
		nextButton.setOnClickListener(new TrimClickListener());
	}

	private void findViews() {
		videoView = (VideoView) findViewById(R.id.videoView);
		nameView = (TextView) findViewById(R.id.video_name);
		playButton = (ImageButton) findViewById(R.id.btnplay);
		leftPointerView = (TextView) findViewById(R.id.left_pointer);
		rightPointerView = (TextView) findViewById(R.id.right_pointer);
		seekBar = (VideoSliceSeekBar) findViewById(R.id.seek_bar);
	}

	/**
	 * Seeking to 100 ms gives the view a frame to show before playback starts; the duration read
	 * at the end is replaced in onPrepared, once the player knows the real length.
	 */
	private void setupVideo() {
		videoView.setVideoPath(videoPath);
		videoView.seekTo(100);

		videoView.setOnErrorListener(new VideoErrorListener());
		videoView.setOnCompletionListener(new VideoCompletionListener());
		videoView.setOnTouchListener(new VideoTouchListener());
		videoView.setOnPreparedListener(new VideoPreparedListener());
		totalTime = formatTime(videoView.getDuration(), true);
	}

	/**
	 * Pausing unblocks the seek bar and clears its progress marker; starting always restarts from
	 * the left thumb, marks progress there and kicks off PlaybackHandler, which later stops
	 * playback at the right thumb.
	 */
	private void togglePlayback() {
		if (videoView.isPlaying()) {
			videoView.pause();
			seekBar.setSliceBlocked(false);
			seekBar.removeVideoProgress();
			playButton.setImageResource(R.drawable.play);
		} else {
			videoView.seekTo(seekBar.getLeftProgress());
			videoView.start();
			isPlaying = true;
			seekBar.setVideoProgress(seekBar.getLeftProgress());
			playbackHandler.scheduleUpdate();
			playButton.setImageResource(R.drawable.pause);
		}
	}

	// Formats milliseconds as h:mm:ss; the flag zero-pads hours and minutes.
	public static String formatTime(int milliseconds, boolean zeroPad) {
		// Example with zeroPad: 3,725,000 ms gives hours 1, total minutes 62 and seconds 5,
		// printed as 01:02:05 once minutes are reduced with % 60.
		int hours = milliseconds / (1000 * 60 * 60);
		int minutes = milliseconds / (1000 * 60);
		// Subtracting whole total minutes leaves only the seconds within the current minute.
		int seconds = (milliseconds - minutes * 60 * 1000) / 1000;

		StringBuilder formatted = new StringBuilder();
		formatted.append((zeroPad && hours < 10) ? "0" : "");
		formatted.append(hours).append(":");
		formatted.append((zeroPad && minutes % 60 < 10) ? "0" : "");
		formatted.append(minutes % 60).append(":");
		formatted.append((seconds < 10) ? "0" : "");
		formatted.append(seconds);

		return formatted.toString();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_convert, menu);
		return true;
	}

	/**
	 * Creates the temp folder if needed with mkdirs, which also creates the app folder.
	 */
	String getTempPath(String sourcePath) {

		// Example: a source /x/clip.mp4 yields the app's temp folder plus temp_clip.mp4, so
		// trimming a file with the same name again reuses that output path.
		String storagePath = Environment.getExternalStorageDirectory() + "/"
				+ getResources().getString(R.string.app_name) + "/"
				+ getResources().getString(R.string.Temp_Name);
		File mediaStorageDir = new File(storagePath);
		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();

		}

		File fileTemp = new File(sourcePath);

		return storagePath + "/temp_" + fileTemp.getName();
	}

	@SuppressLint("NewApi")
	class TrimVideoTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Return value of SlowVidMaker.slowVid; onPostExecute treats 0 as success.
		 */
		int exitCode;

		@Override
		protected Void doInBackground(Void... params) {
			// Written on the worker thread and read later by startConvertActivity, which runs only
			// after onPostExecute.
			sourcePath = videoPath;
			outputPath = getTempPath(sourcePath);

			// Milliseconds are divided as doubles so Math.ceil rounds up: 2500 ms gives 3 seconds.
			String start = String.valueOf(Math.ceil(trimRange.getStart() / 1000.0));
			String duration = String.valueOf(Math.ceil(trimRange.getDuration() / 1000.0));
			// -ss before -i seeks the input, -t limits the output length, and both codecs are
			// copied so the streams are cut without re-encoding; -y overwrites an earlier temp
			// file of the same name.
			String[] query = { "ffmpeg", "-y", "-ss", start, "-i", sourcePath,
					"-vcodec", "copy", "-acodec", "copy", "-t", duration,
					outputPath };
			exitCode = SlowVidMaker.slowVid(query);
			return null;
		}

		/**
		 * The dialog is shown when the task is built, on the UI thread, and is dismissed only
		 * when the trim fails.
		 */
		public TrimVideoTask() {
			progressDialog = new ProgressDialog(CutVideoActivity.this);
			progressDialog.setMessage("Please Wait Trim Video...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@SuppressLint("ShowToast")
		@Override
		protected void onPostExecute(Void result) {
			// On failure the user stays on this screen to try again; on success the dialog stays
			// up while the ad flow runs and this activity finishes.
			if (exitCode != 0) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "Trim failed", Toast.LENGTH_SHORT).show();
				return;
			}
			onTrimFinished(result);
		}

		@SuppressLint("ShowToast")
		protected void onTrimFinished(Void result) {
			if (fbInterstitial.isAdLoaded()) {
				fbInterstitial.setAdListener(new InterstitialAdListener() {
					@Override
					public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
					}

					@Override
					public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
						loadFbInterstitial();
						startConvertActivity();
					}

					@Override
					public void onError(com.facebook.ads.Ad ad,
							com.facebook.ads.AdError error) {
						showAdThenConvert();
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
				fbInterstitial.show();
			} else {
				showAdThenConvert();
			}
		}
	}

	class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
		/**
		 * Receives both thumb positions in milliseconds on every change.
		 */
		class SliceChangeListener implements VideoSliceSeekBar.SeekBarChangeListener {
			@Override
			public void onSeekBarValueChanged(int left, int right) {
				// If seek bar's selected thumb is left then update
				// VideoView to current left progress and keep updating
				// as the thumb is dragged.
				if(seekBar.getSelectedThumb()==VideoSliceSeekBar.SELECT_THUMB_LEFT){
				// Only left-thumb drags seek, so the preview shows the new start frame while the
				// user drags it.
				videoView.seekTo(seekBar.getLeftProgress());
				}
				leftPointerView.setText(formatTime(left, true));
				rightPointerView.setText(formatTime(right, true));
				leftTimeText = formatTime(left, true);
				// The trim range follows the thumbs directly, so the task cuts what the labels
				// show, rounded up to whole seconds.
				trimRange.setStart(left);

				totalTime = formatTime(right, true);
				trimRange.setEnd(right);
			}
		}

		class PlayPauseClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				togglePlayback();
			}
		}

		/**
		 * Everything is wired only once the player knows its duration: the seek bar spans 0 to the
		 * full length with both thumbs at the ends, a minimum gap of 0 lets the thumbs meet, and
		 * the play button gets its listener only now, so tapping it earlier does nothing.
		 */
		@Override
		public void onPrepared(MediaPlayer player) {

			// Set up Seek Bar
			seekBar.setSeekBarChangeListener(new SliceChangeListener());
			totalTime = formatTime(player.getDuration(), true);
			seekBar.setMaxValue(player.getDuration());
			seekBar.setLeftProgress(0);
			seekBar.setRightProgress(player.getDuration());
			seekBar.setProgressMinDiff(0);

			// Set up Play / Pause button
			playButton.setOnClickListener(new PlayPauseClickListener());
		}

	}

	// Update the VideoView and handle UI
	class PlaybackHandler extends Handler {
		class PlaybackRunnable implements Runnable {
			@Override
			public void run() {
				playbackHandler.scheduleUpdate();
			}
		}

		/**
		 * True while a message is queued, so repeated scheduleUpdate calls collapse into one
		 * pending update.
		 */
		private boolean scheduled = false;
		private Runnable updateRunnable = new PlaybackRunnable();

		private PlaybackHandler() {

		}

		private void scheduleUpdate() {
			if (!scheduled) {
				scheduled = true;
				sendEmptyMessage(0);
			}
		}

		/**
		 * While the video plays and has not reached the right thumb, moves the progress marker and
		 * reposts itself through the runnable every 50 ms; otherwise it pauses the video if
		 * needed, resets the play icon and unblocks the seek bar.
		 */
		@Override
		public void handleMessage(Message msg) {
			scheduled = false;
			seekBar.setVideoProgress(videoView.getCurrentPosition());
			if (videoView.isPlaying() && videoView.getCurrentPosition() < seekBar.getRightProgress()) {
				postDelayed(updateRunnable, 50);
			} else {
				if (videoView.isPlaying()) {
					videoView.pause();
					isPlaying = false;
					playButton.setImageResource(R.drawable.play);
				}
				seekBar.setSliceBlocked(false);
				seekBar.removeVideoProgress();
			}
		}
	}

	class VideoTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (isPlaying) {
				videoView.pause();
				isPlaying = false;
				playButton.setImageResource(R.drawable.play);
			}

			// Returning true consumes the touch, so tapping the video only ever pauses it.
			return true;
		}
	}

	class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			videoView.pause();
			isPlaying = false;
			playButton.setImageResource(R.drawable.play);
		}
	}

	class VideoErrorListener implements MediaPlayer.OnErrorListener {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Toast.makeText(getApplicationContext(),
					"Video Player Not Supproting", Toast.LENGTH_SHORT).show();
			// Returning true marks the error as handled, so MediaPlayer does not go on to call the
			// completion listener.
			return true;
		}
	}

	class TrimClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Log.e("", "Trim Video Converted");
			if (videoView.isPlaying()) {
				videoView.pause();
				isPlaying = false;
			}
			// A new task on each click, since an AsyncTask can execute only once; its constructor
			// shows the dialog before the background work begins.
			new TrimVideoTask().execute();
		}

	}

	class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}

	}

}
