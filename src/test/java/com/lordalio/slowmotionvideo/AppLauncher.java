/*
 * Drives the app end to end in Robolectric. It indexes the files under the videos property into
 * the media store, then starts the launcher activity, advances three seconds of device time,
 * prints the screen, and follows whichever activity that screen started last. The loop ends at the
 * first screen that starts nothing.
 */
package com.lordalio.slowmotionvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import mediastore.MediaStoreProvider;
import unnamed.VideoItem;

/**
 * The start: `mvn -q test -Dtest=AppLauncher -Dvideos=DIR`. Robolectric is the device; the video
 * files under DIR are in its media store. Opens the launcher activity, lets time pass as on a
 * device, follows each screen the app starts and prints it with what its grid lists.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppDriver.setUpDevice();
        // Without the property nothing is indexed, so the app sees an empty media store.
        String videos = System.getProperty("videos");
        if (videos != null && !videos.isEmpty()) {
            index(context, new File(videos));
        }
        Intent next = AppDriver.launcherIntent();
        while (next != null) {
            Activity activity = AppDriver.start(next);
            // Advances the paused clock by three seconds and then settles, so work posted with
            // delays up to that long has run before the screen is read.
            AppDriver.idleFor(3000);
            show(activity);
            // Null once a screen has started nothing, which ends the loop.
            next = AppDriver.nextStarted(activity);
        }
    }

    private static void index(Context context, File file) {
        // listFiles gives null for anything that is not a readable directory, so such a path is
        // scanned as one file; a directory recurses into each of its children.
        File[] children = file.listFiles();
        if (children == null) {
            MediaStoreProvider.scan(context.getContentResolver(), file);
            return;
        }
        for (File child : children) {
            index(context, child);
        }
    }

    private static void show(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        View novideo = activity.findViewById(R.id.novideo);
        if (novideo != null && novideo.getVisibility() == View.VISIBLE) {
            System.out.println("  novideo shown");
        }
        View grid = activity.findViewById(R.id.gridview);
        // Only an AdapterView has an adapter to list; any other view, or no view, skips the grid.
        Adapter adapter = grid instanceof AdapterView ? ((AdapterView<?>) grid).getAdapter() : null;
        if (adapter != null) {
            System.out.println("  grid: " + adapter.getCount() + " video(s)");
            for (int i = 0; i < adapter.getCount(); i++) {
                // Each item is cast to VideoItem, the type VideoGridAdapter holds.
                VideoItem video = (VideoItem) adapter.getItem(i);
                System.out.println("    " + video.getName() + "  " + video.getPath());
            }
        }
    }
}
