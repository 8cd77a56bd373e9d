/*
 * Runs the slow-motion conversion end to end. setUp makes a 3-second clip with ffmpeg and scans it
 * into the media store. Each test opens ConvertVideoActivity on the clip, sets speed, range and
 * sound, presses next, and measures the output with ffprobe. A successful conversion ends in
 * System.exit, which AppDriver reports as true, while a failed one returns normally and shows a
 * toast. The expected lengths add the untouched parts at normal speed to the selected slice
 * stretched by the speed's factor.
 */
package com.lordalio.slowmotionvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class ConvertVideoTest {

    /**
     * The clip made in setUp, stored under DCIM on external storage.
     */
    private File video;

    @Before
    public void setUp() throws Exception {
        AppDriver.setUpDevice();
        // Three seconds, so the range tests can keep one second before and one second after a
        // one-second slice.
        video = AppDriver.makeVideo(new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4"), 3);
        MediaStoreProvider.scan(RuntimeEnvironment.getApplication().getContentResolver(), video);
    }

    @Test
    public void pickedVideoIsSlowedAndOpensInThePreview() throws Exception {
        MainScreen main = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MainScreen.class));
        main.findViewById(R.id.imageViewStart).performClick();
        SelectVideoListActivity list = AppDriver.start(AppDriver.nextStarted(main));
        GridView grid = list.findViewById(R.id.gridview);
        // Exactly one entry shows the scan in setUp reached the list.
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();

        ConvertVideoActivity convert = AppDriver.start(AppDriver.nextStarted(list));
        assertEquals("clip.mp4", ((TextView) convert.findViewById(R.id.video_name)).getText().toString());
        // Spinner position 2, which the helpers below rely on as the default.
        assertEquals("3X", ((Spinner) convert.findViewById(R.id.spinner)).getSelectedItem());
        ((CheckBox) convert.findViewById(R.id.cb_audio)).setChecked(true);
        // prepare gives the player a 3000 ms duration, which the screen shows as the right
        // pointer's time.
        AppDriver.prepare((VideoView) convert.findViewById(R.id.videoView), video.getPath(), 3000);
        assertEquals("00:00:03", ((TextView) convert.findViewById(R.id.right_pointer)).getText().toString());
        convert.sliceSeekBar.setLeftProgress(1000);
        convert.sliceSeekBar.setRightProgress(2000);
        // The left pointer label shows the 1000 ms left value as 00:00:01.
        assertEquals("00:00:01", ((TextView) convert.findViewById(R.id.left_pointer)).getText().toString());

        // The conversion ends by calling System.exit, so pressUntilExit must report true; the
        // settle after it lets the work still posted start the preview.
        assertTrue(AppDriver.pressUntilExit(convert.findViewById(R.id.ivBtnNext)));
        AppDriver.settle();

        Intent preview = AppDriver.nextStarted(convert);
        assertEquals(MyCreationPreview.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra("ismain", false));
        File output = new File(preview.getStringExtra("VideoPath"));
        // Output goes in the Slow Motion Video folder at the root of external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Slow Motion Video"), output.getParentFile());
        // one second before, the second second three times as long, one second after
        assertEquals(5.0, AppDriver.streamSeconds(output, "v"), 0.3);
        // The box was ticked, so the audio is checked too; it is stretched along with the picture.
        assertEquals(5.0, AppDriver.streamSeconds(output, "a"), 0.3);
        // A row with the output path shows the result was added to the media store.
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media.DATA + "=?",
                new String[]{output.getPath()}, null)) {
            assertEquals(1, row.getCount());
        }
    }

    @Test
    public void eachRangeShapeGivesItsLength() throws Exception {
        // whole video, from the start, to the end: 3 s at 3X with the rest at 1X
        assertEquals(9.0, convert(0, 3000, true, "v"), 0.3);
        // 0-2000: 2 s at 3X make 6 s, plus 1 s after, giving 7. 1000-3000: 1 s before, plus 2 s at
        // 3X, giving 7.
        assertEquals(7.0, convert(0, 2000, true, "v"), 0.3);
        assertEquals(7.0, convert(1000, 3000, true, "v"), 0.3);
    }

    @Test
    public void withoutAudioEveryShapeHasNoSound() throws Exception {
        // -1 means ffprobe found no audio stream; the zero delta makes the check exact.
        assertEquals(-1, convert(0, 3000, false, "a"), 0);
        assertEquals(-1, convert(0, 2000, false, "a"), 0);
        assertEquals(-1, convert(1000, 3000, false, "a"), 0);
        // Without sound the picture is still stretched: 1 + 3 + 1 = 5 s.
        assertEquals(5.0, convert(1000, 2000, false, "v"), 0.3);
    }

    @Test
    public void oneXWithSoundSlowsPictureAndSoundAlike() throws Exception {
        // 1X, the first speed, over the whole 3 s video
        File output = convertFile(0, 0, 3000, true);
        // Position 0 doubles both streams here: 3 s in, 6 s out.
        assertEquals(6.0, AppDriver.streamSeconds(output, "v"), 0.3);
        assertEquals(6.0, AppDriver.streamSeconds(output, "a"), 0.3);
    }

    @Test
    public void failedConversionSaysSoAndOpensNothing() throws Exception {
        ConvertVideoActivity convert = open(2, 0, 3000, true);
        // the file went away after it was picked
        assertTrue(video.delete());
        // The screen returns without exiting, starts nothing, and tells the user with a toast.
        assertFalse(AppDriver.pressUntilExit(convert.findViewById(R.id.ivBtnNext)));
        assertNull(AppDriver.nextStarted(convert));
        assertEquals("Video could not be converted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formatTimePadsMinutesWithinTheHour() {
        // 3725000 ms is 3725 s, or 1 h 2 min 5 s; 599000 ms is 9 min 59 s, with the hour shown as
        // 00.
        assertEquals("01:02:05", ConvertVideoActivity.formatTime(3725000, true));
        assertEquals("00:09:59", ConvertVideoActivity.formatTime(599000, true));
    }

    /** Converts the range with the default 3X and returns the output's seconds of one stream. */
    private double convert(int left, int right, boolean audio, String stream) throws Exception {
        // Spinner position 2 is the default speed checked in the first test.
        return AppDriver.streamSeconds(convertFile(2, left, right, audio), stream);
    }

    /** Converts the range at the spinner's speed in that position and returns the output. */
    private File convertFile(int speed, int left, int right, boolean audio) throws Exception {
        ConvertVideoActivity convert = open(speed, left, right, audio);
        assertTrue(AppDriver.pressUntilExit(convert.findViewById(R.id.ivBtnNext)));
        // The path comes from the VideoPath extra of the screen the convert screen started.
        File output = new File(AppDriver.nextStarted(convert).getStringExtra("VideoPath"));
        assertTrue(output.exists());
        return output;
    }

    /** The convert screen on the video, with the speed in that spinner position, range and sound set. */
    private ConvertVideoActivity open(int speed, int left, int right, boolean audio) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConvertVideoActivity.class)
                .putExtra("VideoPath", video.getPath()).putExtra("VideoName", video.getName());
        ConvertVideoActivity convert = AppDriver.start(intent);
        ((Spinner) convert.findViewById(R.id.spinner)).setSelection(speed);
        ((CheckBox) convert.findViewById(R.id.cb_audio)).setChecked(audio);
        // The range goes in after prepare because setRightProgress caps at the bar's maximum and
        // setLeftProgress at the current right value, so both depend on what the bar holds at that
        // moment.
        AppDriver.prepare((VideoView) convert.findViewById(R.id.videoView), video.getPath(), 3000);
        convert.sliceSeekBar.setLeftProgress(left);
        convert.sliceSeekBar.setRightProgress(right);
        return convert;
    }
}
