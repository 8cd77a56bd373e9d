package com.lordalio.slowmotionvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import mediastore.MediaStoreProvider;

/**
 * Runs the app as the device would for the launcher and the tests: registers the media store
 * stand-in, builds the activities that the app starts, waits for their background tasks, makes
 * short videos with ffmpeg and catches the app's System.exit.
 */
class AppDriver {

    /**
     * Registers the media store stand-in, and has frames wait for the clock, so that the app's
     * endless animations move only as time is let pass.
     */
    static void setUpDevice() {
        // "media" is the media store's authority, so queries on MediaStore Uris reach
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // With the choreographer paused, frames come only as the looper clock advances, so endless
        // animations cannot keep the looper busy forever.
        ShadowChoreographer.setPaused(true);
    }

    /** The intent that the device's launcher sends for this app. */
    static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // This is null if the manifest declares no launcher activity, and the next line then
        // throws NullPointerException.
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        return launcher.setClassName(context, info.activityInfo.name);
    }

    /**
     * Runs the main looper, a frame at a time so that layout passes let posted results through,
     * until no AsyncTask is running.
     */
    static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Two minutes at most, so a task that never ends fails the run instead of hanging it.
        long deadline = System.currentTimeMillis() + 120_000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            // 16 ms is about one 60 Hz frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Three quiet checks in a row are needed, since a task that has just finished may post
            // a result that starts the next one.
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            // Gives the pool threads real time to pick up queued work.
            sleep(20);
        }
        // Runs whatever is due at the final clock time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, as time passes on a device. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        // Loads the class named in the intent, so the intent must have an explicit component.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The activity that this one started last, or null. */
    static Intent nextStarted(Activity activity) {
        // Each call removes the intent it returns.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs an app step that ends in System.exit(0), as on a device; true if it exited. */
    @SuppressWarnings("removal")
    static boolean runUntilExit(Runnable step) {
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything else, and only exit is turned into an exception. JDK
        // 18 and later allow this only when run with java.security.manager=allow.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }
        });
        try {
            step.run();
            return false;
        } catch (ExitCalled exit) {
            return true;
        } catch (RuntimeException e) {
            // The exit may be wrapped by the code it passes through, so any ExitCalled in the
            // cause chain counts.
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                if (cause instanceof ExitCalled) {
                    return true;
                }
            }
            throw e;
        } finally {
            System.setSecurityManager(previous);
        }
    }

    /** Presses the button and lets the app work until it is quiet; true if it exited. */
    static boolean pressUntilExit(View button) {
        return runUntilExit(() -> {
            button.performClick();
            settle();
        });
    }

    /** Prepares the VideoView's player as the device does once the file is read. */
    static void prepare(VideoView videoView, String path, int durationMillis) throws Exception {
        shadowOf(videoView).setDuration(durationMillis);
        // The shadow player needs media info registered for the path before setDataSource. The 0
        // is its preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
    }

    /** Seconds of the file's first stream of the given kind ("v" or "a"), read with ffprobe; -1 if none. */
    static double streamSeconds(File file, String kind) throws Exception {
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", kind + ":0",
                "-show_entries", "stream=duration", "-of", "csv=p=0", file.getPath())
                .redirectErrorStream(true).start();
        // Read before waitFor so a full pipe cannot block ffprobe. Error text is merged into the
        // output, so a failure ends in NumberFormatException.
        String out = new String(ffprobe.getInputStream().readAllBytes()).trim();
        ffprobe.waitFor();
        return out.isEmpty() ? -1 : Double.parseDouble(out);
    }

    /** A video of the given length with a test picture and a sine tone, made with ffmpeg. */
    static File makeVideo(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        // -g 1 makes every frame a keyframe, so a cut can fall on any frame. -shortest ends the
        // file at the shorter input.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error",
                "-f", "lavfi", "-i", "testsrc=size=160x120:rate=15:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "mpeg4", "-g", "1", "-c:a", "aac", "-shortest", file.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Output is discarded, so only the exit code reports a failure.
        if (ffmpeg.waitFor() != 0) {
            throw new IllegalStateException("ffmpeg could not make " + file);
        }
        return file;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A SecurityException, the type checkExit throws. It is also a RuntimeException, which is why
     * runUntilExit catches it before RuntimeException.
     */
    static class ExitCalled extends SecurityException {
    }
}
