/*
 * Exercises the trim screen end to end. The convert screen's cut button passes the video path on,
 * the seek bar's left and right progress pick a range in milliseconds, and pressing next writes a
 * trimmed copy and starts the convert screen with its path. Results are checked by the video
 * stream's length, within 0.15 s. The tests also cover how a range that does not fall on whole
 * seconds is rounded, and what happens when the source file is gone. Each test starts from a fresh
 * 4-second walk.mp4 under DCIM made in setUp.
 */
package com.lordalio.slowmotionvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CutVideoTest {

    private File video;

    @Before
    public void setUp() throws Exception {
        AppDriver.setUpDevice();
        // The length given here, 4, matches the 4000 ms the player is prepared with in the tests.
        video = AppDriver.makeVideo(new File(Environment.getExternalStorageDirectory(), "DCIM/walk.mp4"), 4);
    }

    @Test
    public void cutRangeIsCopiedAndHandedToTheConvertScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConvertVideoActivity.class)
                .putExtra("VideoPath", video.getPath()).putExtra("VideoName", "walk.mp4");
        ConvertVideoActivity convert = AppDriver.start(intent);
        convert.findViewById(R.id.cut_video).performClick();
        Intent cutIntent = AppDriver.nextStarted(convert);
        assertEquals(video.getPath(), cutIntent.getStringExtra("VideoPath"));

        CutVideoActivity cut = AppDriver.start(cutIntent);
        assertEquals("walk.mp4", ((TextView) cut.findViewById(R.id.video_name)).getText().toString());
        // The player is prepared at 4000 ms before the seek bar is moved, so the progress values
        // below fall inside the clip.
        AppDriver.prepare((VideoView) cut.findViewById(R.id.videoView), video.getPath(), 4000);
        cut.seekBar.setLeftProgress(1000);
        cut.seekBar.setRightProgress(3000);
        // 3000 ms of right progress shows as hours:minutes:seconds, so 00:00:03.
        assertEquals("00:00:03", ((TextView) cut.findViewById(R.id.right_pointer)).getText().toString());

        Intent next = trim(cut);
        assertEquals(ConvertVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("walk.mp4", next.getStringExtra("VideoName"));
        File trimmed = new File(next.getStringExtra("VideoPath"));
        // The trimmed copy goes under Slow Motion Video/Temp, with temp_ put before the original
        // name.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Slow Motion Video/Temp/temp_walk.mp4"), trimmed);
        // Left at 1000 ms and right at 3000 ms gives a video stream of 3 − 1 = 2 s.
        assertEquals(2.0, AppDriver.streamSeconds(trimmed, "v"), 0.15);
    }

    @Test
    public void rangeOffWholeSecondsIsRoundedUp() throws Exception {
        CutVideoActivity cut = open();
        // starts at ceil(1.5) = 2 s and lasts ceil(1.2) = 2 s
        cut.seekBar.setLeftProgress(1500);
        cut.seekBar.setRightProgress(2700);
        File trimmed = new File(trim(cut).getStringExtra("VideoPath"));
        assertEquals(2.0, AppDriver.streamSeconds(trimmed, "v"), 0.15);
    }

    @Test
    public void failedTrimSaysSoAndOpensNothing() throws Exception {
        CutVideoActivity cut = open();
        // the file went away after it was picked
        assertTrue(video.delete());
        // Here the press must report false, where trim below requires true; no screen may start,
        // and a toast is the only sign of the failure.
        assertFalse(AppDriver.pressUntilExit(cut.findViewById(R.id.ivBtnNext)));
        assertNull(AppDriver.nextStarted(cut));
        assertEquals("Trim failed", ShadowToast.getTextOfLatestToast());
    }

    /** The cut screen on the video, with the player ready. */
    private CutVideoActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutVideoActivity.class)
                .putExtra("VideoPath", video.getPath()).putExtra("VideoName", "walk.mp4");
        CutVideoActivity cut = AppDriver.start(intent);
        AppDriver.prepare((VideoView) cut.findViewById(R.id.videoView), video.getPath(), 4000);
        return cut;
    }

    /**
     * Presses next, asserts that the press reported true, and returns the intent the cut screen
     * started, or null if none.
     */
    private static Intent trim(CutVideoActivity cut) {
        assertTrue(AppDriver.pressUntilExit(cut.findViewById(R.id.ivBtnNext)));
        return AppDriver.nextStarted(cut);
    }
}
