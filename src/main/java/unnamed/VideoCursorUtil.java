package unnamed;

import android.database.Cursor;
import android.provider.MediaStore;

public class VideoCursorUtil {

    /**
     * The media store id of the cursor's current row, as text for building its content Uri.
     */
    public static String getVideoId(Cursor cursor) {
        // Throws IllegalArgumentException if the cursor was queried without the _ID column.
        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
    }
}
