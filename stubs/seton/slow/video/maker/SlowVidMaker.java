// Stand-in for the app's native ffmpeg library: runs the same argument vector (it starts with
// "ffmpeg") with the machine's ffmpeg and returns when it ends.
package seton.slow.video.maker;

import java.io.File;
import java.io.IOException;

public class SlowVidMaker {

    public static int slowVid(String[] command) {
        try {
            Process process = new ProcessBuilder(command)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            return process.waitFor();
        } catch (IOException e) {
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
