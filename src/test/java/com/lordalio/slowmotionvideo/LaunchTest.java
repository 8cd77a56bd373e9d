/*
 * Checks the splash screen's timing. The main screen starts at the 3000 ms mark and not at 2800
 * ms. The animated dots stop redrawing once the splash is destroyed, and a back press in the first
 * second stops the main screen from ever starting. Each test begins from the app's launcher intent
 * built in setUp.
 */
package com.lordalio.slowmotionvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Intent launcher;

    @Before
    public void setUp() {
        AppDriver.setUpDevice();
        launcher = AppDriver.launcherIntent();
    }

    @Test
    public void splashOpensMainScreenWithThePromotedAppAfterThreeSeconds() throws Exception {
        SplashScreenActivity splash = AppDriver.start(launcher);
        // The launcher intent must resolve to the splash activity itself.
        assertEquals(SplashScreenActivity.class.getName(), launcher.getComponent().getClassName());

        // 2800 ms and then 200 ms more makes exactly 3000 ms. Nothing may start at the first mark,
        // and the main screen must start at the second.
        AppDriver.idleFor(2800);
        assertNull(AppDriver.nextStarted(splash));
        AppDriver.idleFor(200);
        Intent next = AppDriver.nextStarted(splash);
        assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());

        MainScreen main = AppDriver.start(next);
        assertEquals("Video Merger", ((TextView) main.findViewById(R.id.appname)).getText().toString());
    }

    @Test
    public void splashDotsStopOnceTheSplashIsGone() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
        // the dots under the app name
        ViewGroup layout = (ViewGroup) ((ViewGroup) splash.get().findViewById(android.R.id.content)).getChildAt(0);
        // The second child of the splash's root layout is taken to be the dots view.
        View dots = layout.getChildAt(1);
        AppDriver.idleFor(1000);
        splash.pause().stop().destroy();
        // The flag is cleared after destroy, so only redraws asked for during the next 1000 ms can
        // set it again.
        shadowOf(dots).clearWasInvalidated();
        AppDriver.idleFor(1000);
        assertFalse(shadowOf(dots).wasInvalidated());
    }

    @Test
    public void backBeforeThreeSecondsStartsNothing() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        AppDriver.idleFor(1000);
        // Back is pressed at 1000 ms, and the 5000 ms that follow run well past the 3000 ms mark
        // without any screen starting.
        splash.onBackPressed();
        AppDriver.idleFor(5000);
        assertNull(AppDriver.nextStarted(splash));
    }
}
