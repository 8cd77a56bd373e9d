package unnamed;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * A new .mp4 path in the app's folder on external storage, named after the source file and
     * the time, so that every conversion keeps its own file.
     */
    public static String getOutputPath(String sourcePath, String appName) {
        File folder = new File(Environment.getExternalStorageDirectory(), appName);
        folder.mkdirs();
        String name = new File(sourcePath).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 leaves a name like ".clip" whole. "clip.mp4" becomes clip_<millis>.mp4.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return new File(folder, name + "_" + System.currentTimeMillis() + ".mp4").getPath();
    }
}
