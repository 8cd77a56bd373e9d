/*
 * Drives the main screen's controls. Each menu popup row must start its own intent: a share
 * chooser, the store page, and the developer page. The back press shows an exit dialog whose
 * negative button opens the store, first as a market link and then as the web page when only that
 * resolves. Its positive button finishes the screen. Further tests check that the static
 * play/pause animator is replaced about once a second and that the four progress dots are centred
 * and bounce.
 */
package com.lordalio.slowmotionvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.time.Duration;

import unnamed.PlayPauseAnimator;

@RunWith(RobolectricTestRunner.class)
public class MainScreenControlsTest {

    /**
     * Used both as the rate row's link and as the web fallback for the exit dialog.
     */
    private static final String STORE_PAGE = "http://play.google.com/store/apps/details?id=com.lordalio.slowmotionvideo";

    private MainScreen main;

    @Before
    public void setUp() throws Exception {
        AppDriver.setUpDevice();
        main = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MainScreen.class));
    }

    @Test
    public void menuRowsAndExitDialogOpenTheirPages() {
        Intent share = pickMenuRow(R.id.llSetting);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Slow Motion Video"));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.lordalio.slowmotionvideo"));
        assertEquals(Uri.parse(STORE_PAGE), pickMenuRow(R.id.llRate).getData());
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer",
                pickMenuRow(R.id.llMore).getDataString());

        // Back does not finish the screen on its own; only the dialog's positive button below
        // does.
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.settle();
        assertEquals("market://details?id=com.lordalio.slowmotionvideo", AppDriver.nextStarted(main).getDataString());

        // with no store app, the web page opens instead
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves. The market link fails, and only the web intent registered just above
        // can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.settle();
        assertEquals(STORE_PAGE, AppDriver.nextStarted(main).getDataString());

        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void playPauseIconKeepsAlternating() {
        PlayPauseAnimator first = MainScreen.playPauseAnimator;
        AppDriver.idleFor(1100);
        PlayPauseAnimator second = MainScreen.playPauseAnimator;
        // Within each 1100 ms the static field must point to a different animator object, not just
        // a changed one.
        assertNotSame(first, second);
        AppDriver.idleFor(1100);
        assertNotSame(second, MainScreen.playPauseAnimator);
    }

    @Test
    public void dotsAreCentredAndMoveBackAndForth() {
        DotsProgressBar dots = new DotsProgressBar(main);
        // Exactly 200 px wide; the raw 0 height spec is an unspecified mode with size 0.
        dots.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), 0);
        // The white dot moves one place every 300 ms and turns at the ends: 0 to 3 in three steps,
        // then back to 0, then forward again.
        int[] expected = {0, 1, 2, 3, 2, 1, 0, 1};
        for (int step = 0; step < expected.length; step++) {
            // Step 0 draws with no time passed, and each later step advances the main looper by
            // 300 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step == 0 ? 0 : 300));
            // A fresh canvas on each step keeps the circle history to this one draw, so the count
            // must be exactly 4.
            Canvas canvas = new Canvas(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888));
            dots.draw(canvas);
            ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) shadowOf(canvas);
            assertEquals(4, drawn.getCirclePaintHistoryCount());
            ShadowCanvas.CirclePaintHistoryEvent first = drawn.getDrawnCircle(0);
            ShadowCanvas.CirclePaintHistoryEvent last = drawn.getDrawnCircle(3);
            // The gap left of the first circle equals the gap right of the last one inside the 200
            // px width, which means the row is centred.
            assertEquals(first.centerX - first.radius, 200 - (last.centerX + last.radius), 0.01);
            // Stays at -1 if no dot is white; if several were white, the last one would win.
            int active = -1;
            for (int i = 0; i < 4; i++) {
                if (drawn.getDrawnCircle(i).paint.getColor() == Color.WHITE) {
                    active = i;
                }
            }
            assertEquals("step " + step, expected[step], active);
        }
    }

    /**
     * Opens the menu popup, clicks the given row, requires the popup to have closed, and returns
     * the intent the main screen started.
     */
    private Intent pickMenuRow(int row) {
        main.findViewById(R.id.menu).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(row).performClick();
        assertFalse(popup.isShowing());
        return AppDriver.nextStarted(main);
    }
}
