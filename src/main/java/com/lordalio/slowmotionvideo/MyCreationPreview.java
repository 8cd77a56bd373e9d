/*
 * Plays one saved video in a VideoView with a play/pause button, a seek bar and elapsed/total time
 * labels, and lets the user share or delete that file. onCreate reads the name and path from the
 * launching intent, then wires the player listeners, which share the handler, the progressUpdater
 * runnable and the playing flag. Once the player is prepared, the seek bar runs over the duration
 * in milliseconds, and ProgressUpdater reposts itself every 200 ms while playing. Pausing,
 * touching the video or reaching the end removes it. Facebook banner and interstitial ads are
 * tried first, with AdMob as the fallback. Deleting removes the file and its MediaStore row, then
 * ExitTask restarts MainScreen after two seconds.
 */
package com.lordalio.slowmotionvideo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.concurrent.TimeUnit;

import unnamed.BaseActivity;

public class MyCreationPreview extends BaseActivity implements  OnSeekBarChangeListener{

	VideoView videoView;
	ImageButton playButton;
	SeekBar seekBar;
	View.OnClickListener playClickListener = new PlayToggleListener();
	private TextView leftPointerText,rightPointerText;
	TextView videoNameText;
	/**
	 * Length in milliseconds from getDuration; stays 0 until PreparedListener runs, and the seek
	 * bar maximum and the end-of-video check both use it.
	 */
	int duration = 0;
	Handler handler = new Handler();
	/**
	 * Shared play state for PlayToggleListener, TouchToggleListener and CompletionListener; the
	 * button icon is switched alongside it in each of them.
	 */
	Boolean playing = false;
	boolean isMain=false;
	Bundle extras;
	Typeface typeface;
	String videoPath,videoName;
	VideoView backupVideoView;
	Runnable progressUpdater = new ProgressUpdater();
	private ImageView backButton,deleteButton,shareButton;
	ProgressDialog progressDialog=null;
	/**
	 * Posted 2000 ms after a delete is confirmed, so the progress dialog stays up while the scan
	 * and MediaStore deletion are requested.
	 */
	Runnable deleteRunnable = new ExitTask();
	boolean exitOnFinish=false;
	private	InterstitialAd interstitialAd;
	private AdView adView;
	private	com.facebook.ads.AdView bannerAd;
	private com.facebook.ads.InterstitialAd fbInterstitialAd;

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	

	@Override
	public void onBackPressed() {
	 
		// The Facebook interstitial is tried first. When fbInterstitialAd.isAdLoaded() is false, the
		// AdMob path below handles the exit.
		if (fbInterstitialAd.isAdLoaded()) {
			fbInterstitialAd.setAdListener(new InterstitialAdListener(){

				@Override
				public void onInterstitialDisplayed(com.facebook.ads.Ad arg0) {
					
				}

				@Override
				public void onInterstitialDismissed(com.facebook.ads.Ad arg0) {
					// A fresh Facebook interstitial is loaded, then the activity finishes and
					// MainScreen starts with CLEAR_TOP and NEW_TASK, so activities above
					// MainScreen in its task are cleared.
					loadFbInterstitial();
					finish();
					Intent intent = new Intent(getApplicationContext(), MainScreen.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}

				@Override
				public void onError(com.facebook.ads.Ad arg0, com.facebook.ads.AdError arg1) {
					// If the Facebook ad reports an error, the AdMob path still takes the user
					// back to MainScreen.
					showInterstitialThenExit();
				}

				@Override
				public void onAdLoaded(com.facebook.ads.Ad arg0) {
					
				}

				@Override
				public void onAdClicked(com.facebook.ads.Ad arg0) {
					
				}

				@Override
				public void onLoggingImpression(com.facebook.ads.Ad arg0) {
					
				}
				
			});
			
			fbInterstitialAd.show();
		}
		else{
			showInterstitialThenExit();
		}
	}
	
	/**
	 * Both branches end on MainScreen. When an AdMob interstitial is loaded, the exit waits in
	 * onAdClosed until the ad is dismissed; otherwise it happens at once.
	 */
	public void showInterstitialThenExit(){
		if (interstitialAd.isLoaded()) {

			interstitialAd.setAdListener(new AdListener() {
				@Override
			    public void onAdClosed() {
					super.onAdClosed();
					 loadInterstitial();
					 finish();
				
					Intent intent=new Intent(getApplicationContext(), MainScreen.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				});
			interstitialAd.show();

		} else {
			finish();
			Intent intent=new Intent(getApplicationContext(), MainScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		}
	}
	
	/**
	 * Each call replaces interstitialAd with a new instance, so a listener set on the previous
	 * instance does not carry over. The request is tagged with the test device id from resources.
	 */
	public void loadInterstitial(){
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interestial5));
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device_id)).build();
		interstitialAd.loadAd(adRequest);
	}
	
	/**
	 * Replaces fbInterstitialAd with a new instance and starts loading it; onBackPressed checks
	 * isAdLoaded on whichever instance is current.
	 */
	public void loadFbInterstitial(){
		fbInterstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_int));
		fbInterstitialAd.loadAd();
	}
		
	/**
	 * Created in onCreate, acquired in onResume and released in onPause, so it is held only while
	 * the activity is in the foreground.
	 */
	private PowerManager.WakeLock wakeLock;
	private PowerManager powerManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mycreationpreview);
		// Keeps the display on during playback; onDestroy clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		adView=(AdView)findViewById(R.id.adView);
		
		loadInterstitial();
      
		 // The Facebook banner is added to banner_container, and its listener shows either it or
		 // the AdMob adView, never both.
		 bannerAd = new  com.facebook.ads.AdView(this, getResources().getString(R.string.fb_banner), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        bannerAd.setAdListener(new  com.facebook.ads.AdListener() {

			@Override
			public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
				// Facebook banner failed: fall back to the AdMob banner
				adView.setVisibility(View.VISIBLE);
				bannerAd.setVisibility(View.GONE);
				AdRequest.Builder adRequest = new AdRequest.Builder();
				adView.loadAd(adRequest.build());
			}

			@Override
			public void onAdLoaded(com.facebook.ads.Ad arg0) {
				// Facebook banner loaded: the AdMob view is hidden, so only one banner is visible.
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

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Must exist before onResume calls acquire, which onCreate running first guarantees.
		wakeLock = powerManager.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

		// Must run before the extras are read, because videoNameText and videoView are looked up
		// here.
		initViews();
		// Expects the launching intent to carry the extras "ismain", "VideoName" and "VideoPath";
		// getExtras() returns null when the intent has no extras at all.
		extras = getIntent().getExtras();
		isMain=extras.getBoolean("ismain");
		videoName=extras.getString("VideoName");
		videoNameText.setText(videoName);
		videoPath = extras.getString("VideoPath");
		videoView.setVideoPath(videoPath);
		videoView.seekTo(100);
		videoView.setOnTouchListener(new TouchToggleListener());
		videoView.setOnErrorListener(new ErrorListener());
		videoView.setOnPreparedListener(new PreparedListener());
		videoView.setOnCompletionListener(new CompletionListener());
		backButton=(ImageView)findViewById(R.id.imageViewBack);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyCreationPreview.this, MainScreen.class);
				startActivity(intent);
				
			}
		});
		
		deleteButton=(ImageView)findViewById(R.id.action_delete);
		shareButton=(ImageView)findViewById(R.id.action_share);
		
		shareButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (videoView.isPlaying()) {
					videoView.pause();
					handler.removeCallbacks(progressUpdater);
				}
				Intent share = new Intent(
						android.content.Intent.ACTION_SEND);
				share.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"MultiPartVideo");
				share.setType("video/*");
				share.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(new File(videoPath)));
				share.putExtra(Intent.EXTRA_TEXT,
						"video");
				startActivity(Intent.createChooser(share,
						"Where to Share?"));
			}
		});
		
		
		deleteButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is not cancelable, so only its OK or Cancel button closes it.
				videoView.pause();
				
				final Dialog dialog = new Dialog(MyCreationPreview.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				dialog.setContentView(R.layout.custom_delete);
				dialog.setCancelable(false);
				dialog.show();
				TextView msgText = (TextView) dialog.findViewById(R.id.textViewMsg);

				msgText.setText("Are you sure You want to delete?");
				msgText.setTypeface(typeface);

				TextView btnOk = (TextView) dialog.findViewById(R.id.btn_ok);
				TextView btnCancel = (TextView) dialog.findViewById(R.id.btn_cancel);
				btnCancel.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						dialog.dismiss();
					}
				});
				btnOk.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
						// The progress dialog blocks input until ExitTask dismisses it two seconds
						// later.
						progressDialog = new ProgressDialog(MyCreationPreview.this);
						progressDialog.setMessage("Loading...");
						progressDialog.setCancelable(false);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.show();
						if (backupVideoView != null) {
							backupVideoView.pause();
						}
						// The file is deleted only if it exists. The media scan and the MediaStore
						// row deletion are both requested so the gallery index stops listing the
						// path.
						File f=new File(videoPath);
						 if(f.exists()){
							f.delete();
						}
							MediaScannerConnection.scanFile(MyCreationPreview.this, new String[]{videoPath}, null, null);
						 handler.postDelayed(deleteRunnable, 2000);
						deleteFromMediaStore(getApplicationContext(), videoPath);
					
					}
				});

			}
		});

		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags seek the player; setProgress calls from ProgressUpdater arrive with
		// fromUser false, so they do not cause a seek back into the video.
		if (fromUser) {
			videoView.seekTo(progress);
			leftPointerText.setText(formatTime(progress));
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Toggles between pause and play. Starting resumes from the seek bar's position, so a drag
	 * made while paused takes effect. The first progress tick comes 200 ms later.
	 */
	class PlayToggleListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			if (playing) {
				videoView.pause();
				handler.removeCallbacks(progressUpdater);
				playButton.setImageResource(R.drawable.play);
			} else {
				videoView.seekTo(seekBar.getProgress());
				videoView.start();
				handler.postDelayed(progressUpdater, 200);
				videoView.setVisibility(View.VISIBLE);
				playButton.setImageResource(R.drawable.pause);
			}
			playing = !playing;
		}
	}   

	/**
	 * While the video plays, copies the current position into the seek bar and left label and
	 * reposts itself every 200 ms. Once playback has stopped, it pins the bar at the duration and
	 * stops posting.
	 */
	class ProgressUpdater implements Runnable {
		@Override
		public void run() {
			if (videoView.isPlaying()) {
				int currentPosition = videoView.getCurrentPosition();
				seekBar.setProgress(currentPosition);
				try {
					leftPointerText.setText(formatTime(currentPosition));
				} catch (android.net.ParseException e) {
					e.printStackTrace();
				}

				// Exact millisecond equality with duration; when reached, the bar and label reset
				// to zero and no further tick is posted.
				if (currentPosition == duration) {
					seekBar.setProgress(0);
					leftPointerText.setText("00:00");
					handler.removeCallbacks(progressUpdater);
				} else {
					handler.postDelayed(progressUpdater, 200);
				}
			} else {
				seekBar.setProgress(duration);
				try {
					leftPointerText.setText(formatTime(duration));
				} catch (android.net.ParseException e) {
					e.printStackTrace();
				}

				handler.removeCallbacks(progressUpdater);
			}
		}
	}

	/**
	 * Minutes plus the leftover seconds, each padded to two digits. For example, 125000 ms gives 2
	 * minutes and 125 − 120 = 5 seconds, so "02:05". Minutes do not wrap at an hour: 3700000 ms
	 * gives "61:40".
	 */
	public static String formatTime(long millis) {
		return String.format("%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(millis),
				TimeUnit.MILLISECONDS.toSeconds(millis) -
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
	}

	class PreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Sets the seek bar's range from 0 to the length in milliseconds, so progress values
			// are playback positions that can be passed straight to seekTo.
			duration = videoView.getDuration();
			seekBar.setMax(duration);
			leftPointerText.setText("00:00");
			try {
				rightPointerText.setText(formatTime(duration));
			} catch (android.net.ParseException e) {
				e.printStackTrace();
			}
		}
	}

	class ErrorListener implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Toast.makeText(getApplicationContext(), "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
			// Returning true marks the error as handled, so MediaPlayer does not go on to call the
			// completion listener.
			return true;
		}
	}

	class CompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Rewinds the video and resets the UI to zero. With playing set to false, the next
			// play tap starts from the beginning because the seek bar progress is 0.
			playButton.setImageResource(R.drawable.play);
			videoView.seekTo(0);
			seekBar.setProgress(0);
			leftPointerText.setText("00:00");
			handler.removeCallbacks(progressUpdater);
			playing = false;
		}
	}

	class TouchToggleListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A touch only pauses; when nothing plays the flag stays as it is.
			if (playing) {
				videoView.pause();
				handler.removeCallbacks(progressUpdater);
				playButton.setImageResource(R.drawable.play);
				playing = false;
			}

			// The touch is not consumed, so the VideoView still gets the event.
			return false;
		}
	}

	private void initViews() {
		videoNameText=(TextView)findViewById(R.id.video_name);
		videoView = (VideoView) findViewById(R.id.videoView);
		playButton = (ImageButton) findViewById(R.id.btnplay);
		playButton.setOnClickListener(playClickListener);
		leftPointerText = (TextView) findViewById(R.id.left_pointer);
		rightPointerText = (TextView) findViewById(R.id.right_pointer);
		seekBar = (SeekBar) findViewById(R.id.sbVideo);
		// The activity itself receives seek bar changes through onProgressChanged.
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_preview, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The menu share and delete items repeat the same steps as the share and delete image
		// buttons wired in onCreate.
		if (id == R.id.action_share) {

			if (videoView.isPlaying()) {
				videoView.pause();
				handler.removeCallbacks(progressUpdater);
			}
			Intent share = new Intent(
					android.content.Intent.ACTION_SEND);
			share.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"MultiPartVideo");
			share.setType("video/*");
			share.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(new File(videoPath)));
			share.putExtra(Intent.EXTRA_TEXT,
					"video");
			startActivity(Intent.createChooser(share,
					"Where to Share?"));

		}else if (id == R.id.action_delete){
			videoView.pause();
			
			final Dialog dialog = new Dialog(MyCreationPreview.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.setContentView(R.layout.custom_delete);
			dialog.setCancelable(false);
			dialog.show();
			TextView msgText = (TextView) dialog.findViewById(R.id.textViewMsg);

			msgText.setText("Are you sure You want to delete?");
			msgText.setTypeface(typeface);

			TextView btnOk = (TextView) dialog.findViewById(R.id.btn_ok);
			TextView btnCancel = (TextView) dialog.findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					dialog.dismiss();
				}
			});
			btnOk.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
					progressDialog = new ProgressDialog(MyCreationPreview.this);
					progressDialog.setMessage("Loading...");
					progressDialog.setCancelable(false);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
					if (backupVideoView != null) {
						backupVideoView.pause();
					}
					File f=new File(videoPath);
					 if(f.exists()){
						f.delete();
					}
						MediaScannerConnection.scanFile(MyCreationPreview.this, new String[]{videoPath}, null, null);
					 handler.postDelayed(deleteRunnable, 2000);
					deleteFromMediaStore(getApplicationContext(), videoPath);
				
				}
			});

		} 

		// Both handled items still fall through to the superclass result.
		return super.onOptionsItemSelected(item);
	}

	public void deleteFromMediaStore(Context context, String path)
	{
		// Removes every external video row whose DATA column equals the path exactly; the number
		// of deleted rows is not checked.
		context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Video.Media.DATA + "=?",
				new String[]{ path });
	}

	  @Override
	  public void onPause() {
			 // Paired with acquire in onResume. The Facebook banner is destroyed here, while the
			 // AdMob banner is only paused and resumed again in onResume.
			 wakeLock.release();
             if(bannerAd!=null){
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
			
	      if(bannerAd!=null){
          	 bannerAd.destroy();
           }
			if (fbInterstitialAd != null) {
				fbInterstitialAd.destroy();
			}
		// Undoes the keep-screen-on flag added in onCreate.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    super.onDestroy();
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
	   * Dismisses the progress dialog, starts MainScreen with CLEAR_TOP, then calls
	   * System.exit(0), which ends the app's process.
	   */
	  class ExitTask implements Runnable {
			@Override
			public void run() {
				progressDialog.dismiss();
				handler.removeCallbacks(deleteRunnable);
				if(exitOnFinish){
					Intent intent = new Intent(
							MyCreationPreview.this, MainScreen.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					System.exit(0);
					finish();
				}
				else{
					Intent intent = new Intent(
							MyCreationPreview.this, MainScreen.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					System.exit(0);
					finish();
				}
			}
		
}
}
