/*
 * Covers the app's saved creations. Only videos under the Slow Motion Video folder are listed:
 * other.mp4 in DCIM is indexed too, but not counted. A creation is opened from the main screen's
 * grid through the creations list into the preview, where deleting it removes both the file and
 * its media store row and returns to the main screen. The tests also cover cancelling the delete,
 * the empty state, and play after a touch or after the clip ends. The last test pins the preview's
 * minutes:seconds time format.
 */
package com.lordalio.slowmotionvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {

    private File creation;

    @Before
    public void setUp() throws Exception {
        AppDriver.setUpDevice();
        // Both videos are indexed in the media store, so the count of 1 below shows the folder
        // filter at work, not a missing index.
        creation = AppDriver.makeVideo(new File(Environment.getExternalStorageDirectory(), "Slow Motion Video/slow.mp4"), 2);
        MediaStoreProvider.scan(RuntimeEnvironment.getApplication().getContentResolver(), creation);
        MediaStoreProvider.scan(RuntimeEnvironment.getApplication().getContentResolver(),
                AppDriver.makeVideo(new File(Environment.getExternalStorageDirectory(), "DCIM/other.mp4"), 1));
    }

    @Test
    public void creationIsListedPreviewedAndDeleted() throws Exception {
        MainScreen main = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MainScreen.class));
        assertEquals(1, ((GridView) main.findViewById(R.id.gridview)).getAdapter().getCount());
        main.findViewById(R.id.imageViewCreation).performClick();
        MyCreation list = AppDriver.start(AppDriver.nextStarted(main));
        GridView grid = list.findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        // A row built with no recycled view is clicked, which must start the preview for that
        // creation.
        grid.getAdapter().getView(0, null, grid).performClick();

        Intent previewIntent = AppDriver.nextStarted(list);
        assertEquals(creation.getPath(), previewIntent.getStringExtra("VideoPath"));
        MyCreationPreview preview = AppDriver.start(previewIntent);
        assertEquals("slow.mp4", ((TextView) preview.findViewById(R.id.video_name)).getText().toString());

        preview.findViewById(R.id.action_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The OK press and the 2000 ms of idling after it run together and must report true, as a
        // successful trim does in the cut test.
        assertTrue(AppDriver.runUntilExit(() -> {
            dialog.findViewById(R.id.btn_ok).performClick();
            AppDriver.idleFor(2000);
        }));
        assertFalse(creation.exists());
        // Looks the path up by the DATA column; zero rows shows the index entry was removed along
        // with the file.
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media.DATA + "=?",
                new String[]{creation.getPath()}, null)) {
            assertEquals(0, rows.getCount());
        }
        assertEquals(MainScreen.class.getName(), AppDriver.nextStarted(preview).getComponent().getClassName());
    }

    @Test
    public void cancelKeepsTheFile() throws Exception {
        MyCreationPreview preview = openPreview();
        preview.findViewById(R.id.action_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        // 2500 ms is longer than the delete path was given, yet the file stays and no screen
        // starts.
        AppDriver.idleFor(2500);
        assertTrue(creation.exists());
        assertNull(AppDriver.nextStarted(preview));
    }

    @Test
    public void mainScreenWithoutCreationsShowsNoVideo() throws Exception {
        // Both the file and its index row go, leaving only other.mp4, which the main screen does
        // not count as a creation.
        creation.delete();
        RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?", new String[]{creation.getPath()});
        MainScreen main = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MainScreen.class));
        assertEquals(View.VISIBLE, main.findViewById(R.id.novideo).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.gridview).getVisibility());
    }

    @Test
    public void touchingThePausedVideoLeavesPlayWorking() throws Exception {
        MyCreationPreview preview = openPreview();
        VideoView videoView = preview.findViewById(R.id.videoView);
        AppDriver.prepare(videoView, creation.getPath(), 2000);
        // The preview shows 2000 ms as minutes:seconds with no hours field, unlike the cut
        // screen's 00:00:03.
        assertEquals("00:02", ((TextView) preview.findViewById(R.id.right_pointer)).getText().toString());
        // A down touch at (10, 10) on the video while it is still paused, before play is pressed.
        videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        preview.findViewById(R.id.btnplay).performClick();
        assertTrue(videoView.isPlaying());
        // The button's drawable must have been switched to the pause icon.
        assertEquals(R.drawable.pause, shadowOf(((ImageButton) preview.findViewById(R.id.btnplay)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void onePressPlaysAgainAfterTheEnd() throws Exception {
        MyCreationPreview preview = openPreview();
        VideoView videoView = preview.findViewById(R.id.videoView);
        AppDriver.prepare(videoView, creation.getPath(), 2000);
        preview.findViewById(R.id.btnplay).performClick();
        // The end of playback is simulated by calling the completion listener directly, with null
        // as the player.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        preview.findViewById(R.id.btnplay).performClick();
        assertTrue(videoView.isPlaying());
        assertEquals(R.drawable.pause, shadowOf(((ImageButton) preview.findViewById(R.id.btnplay)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void previewFormatTimeIsMinutesAndSeconds() {
        // 125000 ms is 125 s, or 2 min 5 s, so 02:05. 3600000 ms is 60 min, and with no hours
        // field it shows as 60:00.
        assertEquals("02:05", MyCreationPreview.formatTime(125000));
        assertEquals("60:00", MyCreationPreview.formatTime(3600000));
    }

    private MyCreationPreview openPreview() throws Exception {
        return AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MyCreationPreview.class)
                .putExtra("VideoPath", creation.getPath()).putExtra("VideoName", creation.getName()));
    }
}
