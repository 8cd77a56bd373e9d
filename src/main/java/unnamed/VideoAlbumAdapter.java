/*
 * Binds the album list to rows of item_album, reusing recycled views. Each row shows the folder
 * name, a pluralised count, a date in the device's format, and the newest video's thumbnail, which
 * ImageLoader loads from its file path. A tap hands that video's path and name to
 * VideoAlbumActivity.openSelectActivity.
 */
package unnamed;

import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordalio.slowmotionvideo.R;
import com.lordalio.slowmotionvideo.VideoAlbumActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * A row per video folder: the newest video's thumbnail, the folder's name, its video count and
 * the date of that video; a tap opens the video list.
 */
public class VideoAlbumAdapter extends BaseAdapter {

    private final VideoAlbumActivity activity;
    /**
     * Held as given; rows read it by position.
     */
    private final ArrayList<VideoAlbum> albums;
    private final ImageLoader imageLoader;

    public VideoAlbumAdapter(VideoAlbumActivity activity, ArrayList<VideoAlbum> albums, ImageLoader imageLoader) {
        this.activity = activity;
        this.albums = albums;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when there is no recycled row to reuse; a reused row gets every field
            // and the listener set again below.
            convertView = activity.getLayoutInflater().inflate(R.layout.item_album, parent, false);
        }
        final VideoAlbum album = albums.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(album.getAlbumName());
        ((TextView) convertView.findViewById(R.id.count)).setText(album.getVideoCount() + (album.getVideoCount() == 1 ? " video" : " videos"));
        // lastUpdated holds epoch milliseconds as text. Null shows an empty date, and text that is
        // not a number throws from parseLong.
        String date = album.getLastUpdated() == null ? ""
                : DateFormat.getDateFormat(activity).format(Long.parseLong(album.getLastUpdated()));
        ((TextView) convertView.findViewById(R.id.date)).setText(date);
        imageLoader.displayImage("file://" + album.getVideoPath(), (ImageView) convertView.findViewById(R.id.thumbnail));
        // Set on every bind, so a recycled row opens the album it now shows, not the one it first
        // showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openSelectActivity(album.getVideoPath(), album.getVideoName(), null);
            }
        });
        return convertView;
    }
}
