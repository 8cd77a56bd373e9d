/*
 * Lists the device's video folders, one row per media-store bucket, each with a video path, a date
 * and a video count. onCreate prepares the wake lock, image loader and list view, then
 * LoadAlbumsTask queries the media store on a worker thread. The task counts each bucket with one
 * extra query and, on the main thread, installs a VideoAlbumAdapter over the collected albums.
 * openSelectActivity starts SelectVideoListActivity with three string extras.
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
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.ArrayList;

import unnamed.BaseActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import unnamed.VideoAlbum;
import unnamed.VideoAlbumAdapter;

public class VideoAlbumActivity extends BaseActivity {

    /**
     * Written only by LoadAlbumsTask on its worker thread and read in onPostExecute.
     */
    ArrayList<VideoAlbum> albums;
    ListView listView;
    VideoAlbumAdapter adapter;
    ImageLoader imageLoader;

    Boolean flag = false;

    private PowerManager powerManager;
    /**
     * Held from onResume to onPause, keeping the screen on, at least dimmed, while the album list
     * is in front.
     */
    private PowerManager.WakeLock wakeLock;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_video_album_activity);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

        albums = new ArrayList<VideoAlbum>();

        initImageLoader();
        initListView();

        // load the video albums on a background thread
        new LoadAlbumsTask().execute();
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.listview);
    }

    /**
     * Sets up the same configuration as the video grid screen: MD5 disk-cache names, memory and
     * disk caching, RGB_565 decoding and a 400 ms fade. onDestroy tears the singleton down again.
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
        getMenuInflater().inflate(R.menu.menu_select, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_done) {

        }

        // The home arrow goes through onBackPressed.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.destroy();
        }
    }

    private Cursor cursor = null;


    /**
     * A non-cancelable progress dialog stays up for the whole query; populateList dismisses it.
     */
    class LoadAlbumsTask extends AsyncTask<Void, Void, Boolean> {

        Cursor cursor = null;
        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(VideoAlbumActivity.this);
            progressDialog.setMessage("Loading Video...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... v) {
            String albumName = getResources().getString(R.string.app_name);

            // closes the WHERE clause early so the rows are grouped by bucket
            String selection = "1) GROUP BY 1,(2";

            // The bucket name must stay the first column, because the grouping in the selection
            // refers to column 1 by position.
            String[] projection = {MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media.DATE_TAKEN,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME};

            Uri uri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            // MAX(date_taken) DESC is an aggregate over each group, so the album whose newest
            // video was taken most recently comes first.
            cursor = getContentResolver().query(uri, projection, selection, null, "MAX(" + MediaStore.Video.Media.DATE_TAKEN + ") DESC");

            // With no rows, the task returns false and leaves albums empty; the adapter is still
            // installed with the empty list.
            if (cursor.moveToFirst()) {
                int albumColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int dateColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);

                do {
                    String activeAlbum = cursor.getString(albumColumn);
                    String lastUpdated = cursor.getString(dateColumn);
                    String lastVideoPath = cursor.getString(dataColumn);
                    String lastVideoName = cursor.getString(titleColumn);

                    // Rows with a null or empty bucket name are skipped and produce no album.
                    if (activeAlbum != null && activeAlbum.length() > 0) {
                        VideoAlbum album = new VideoAlbum();
                        album.setAlbumName(activeAlbum);
                        album.setLastUpdated(lastUpdated);
                        album.setVideoPath(lastVideoPath);
                        // Runs one extra query per album on the worker thread; with 20 buckets
                        // that makes 21 queries in total.
                        album.setVideoCount(countVideos(activeAlbum));
                        album.setVideoName(lastVideoName);


                        albums.add(album);
                    }
                } while (cursor.moveToNext());


                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            populateList(result);
        }

        /**
         * Ignores result; both outcomes dismiss the dialog and show whatever albums holds.
         */
        protected void populateList(Boolean result) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            adapter = new VideoAlbumAdapter(VideoAlbumActivity.this, albums, imageLoader);
            listView.setAdapter(adapter);
        }

        /**
         * Counts every video whose bucket display name equals bucketName, passed as a bound
         * argument so quotes in the name need no escaping. Folders with the same display name in
         * different places are counted together, and any query error leaves the count at 0.
         */
        private int countVideos(String bucketName) {
            int count = 0;
            Cursor bucketCursor = null;
            try {
                bucketCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?", new String[]{bucketName}, MediaStore.Video.Media.DATE_TAKEN + " DESC");
                count = bucketCursor.getCount();
                bucketCursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return count;
        }


    }

    /**
     * Uses the same three bundle keys as SelectVideoListActivity.openConvertActivity; the started
     * activity must read them by these names.
     */
    public void openSelectActivity(String videoPath, String videoName, String videoDuration) {

        Intent intent = new Intent(getApplicationContext(),
                SelectVideoListActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("VideoPath", videoPath);
        bundle.putString("VideoName", videoName);
        bundle.putString("VideoDuration", videoDuration);

        intent.putExtras(bundle);

        startActivity(intent);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();

    }

    /**
     * The acquire here pairs with the release in onPause.
     */
    @Override
    protected void onResume() {
        wakeLock.acquire();
        super.onResume();
    }

    @Override
    protected void onPause() {
        wakeLock.release();
        super.onPause();
    }

}
