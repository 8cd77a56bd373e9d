/*
 * Checks the album screen, which groups media store videos into one row per folder. Rows run
 * newest first, and each shows the folder name and a video count in the singular or plural.
 * Tapping a row starts the video list screen with a video path from that folder. A row with an
 * empty folder name is left out. A subclass of the media store provider, registered under the
 * "media" authority, records each cursor it hands out so the last test can require that every one
 * was closed.
 */
package com.lordalio.slowmotionvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class VideoAlbumTest {

    private KeepingMediaStore store;

    @Before
    public void setUp() throws Exception {
        AppDriver.setUpDevice();
        // MediaStore URIs use the "media" authority, so the screen's queries reach this recording
        // provider.
        store = Robolectric.setupContentProvider(KeepingMediaStore.class, "media");
        // two clips copied into Camera together, then a newer one in Trips
        index(AppDriver.makeVideo(file("Camera/one.mp4"), 1), 1_700_000_000_000L);
        // Trips' time is 500000 ms later than Camera's, which is why Trips sorts to row 0.
        index(AppDriver.makeVideo(file("Camera/two.mp4"), 1), 1_700_000_000_000L);
        index(AppDriver.makeVideo(file("Trips/beach.mp4"), 1), 1_700_000_500_000L);
    }

    @Test
    public void oneRowPerFolderNewestFirstAndATapOpensTheVideoList() throws Exception {
        VideoAlbumActivity albums = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), VideoAlbumActivity.class));
        ListView list = albums.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        assertRow(list, 0, "Trips", "1 video");
        assertRow(list, 1, "Camera", "2 videos");

        list.getAdapter().getView(0, null, list).performClick();
        Intent next = AppDriver.nextStarted(albums);
        assertEquals(SelectVideoListActivity.class.getName(), next.getComponent().getClassName());
        // Trips holds only beach.mp4, so the path passed on must be that file's.
        assertEquals(file("Trips/beach.mp4").getPath(), next.getStringExtra("VideoPath"));
    }

    @Test
    public void videoWithoutFolderNameIsLeftOut() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, "/loose.mp4");
        values.put(MediaStore.Video.Media.DISPLAY_NAME, "loose.mp4");
        // An empty folder name; its DATE_TAKEN is later than every other video's, so if it were
        // kept it would take row 0.
        values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, "");
        values.put(MediaStore.Video.Media.DATE_TAKEN, 1_800_000_000_000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        VideoAlbumActivity albums = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), VideoAlbumActivity.class));
        ListView list = albums.findViewById(R.id.listview);
        // Still two rows, and Trips is still first, so the folderless video was neither counted
        // nor sorted in.
        assertEquals(2, list.getAdapter().getCount());
        assertRow(list, 0, "Trips", "1 video");
    }

    @Test
    public void everyQueryClosesItsCursor() throws Exception {
        AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), VideoAlbumActivity.class));
        // the albums, then the count of each of the two
        assertEquals(3, store.cursors.size());
        for (Cursor cursor : store.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    /** The media store, keeping each cursor that it hands out. */
    public static class KeepingMediaStore extends MediaStoreProvider {
        /**
         * Filled in query order while the screen starts, and read afterwards by the cursor test.
         */
        final List<Cursor> cursors = new CopyOnWriteArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor is only recorded and returned unchanged, so the screen sees the same
            // results as from the plain provider.
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    private static File file(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /**
     * Sets the file's modified time before scanning it, so the time is in place when the file is
     * indexed.
     */
    private static void index(File video, long modified) {
        video.setLastModified(modified);
        MediaStoreProvider.scan(RuntimeEnvironment.getApplication().getContentResolver(), video);
    }

    /**
     * Builds the row at the given position with no recycled view and compares its name and count
     * texts.
     */
    private static void assertRow(ListView list, int position, String name, String count) {
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(count, ((TextView) row.findViewById(R.id.count)).getText().toString());
    }
}
