/*
 * Binds VideoItem entries to item_video cells, reusing recycled views. Each cell shows the video's
 * name and a thumbnail that ImageLoader loads from the file path. On a tap, the adapter checks
 * which screen it was built with and calls that screen's handler: the video list opens the convert
 * screen, while MainScreen and MyCreation open the preview. With any other activity, a tap does
 * nothing.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordalio.slowmotionvideo.MainScreen;
import com.lordalio.slowmotionvideo.MyCreation;
import com.lordalio.slowmotionvideo.R;
import com.lordalio.slowmotionvideo.SelectVideoListActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * A grid cell per video, with its thumbnail and name; a tap hands the video to the screen that
 * shows the grid.
 */
public class VideoGridAdapter extends BaseAdapter {

    /**
     * Typed as plain Activity so one adapter serves several screens; the click handler casts it
     * back to the concrete screen.
     */
    private final Activity activity;
    private final ArrayList<VideoItem> videos;
    private final ImageLoader imageLoader;

    public VideoGridAdapter(Activity activity, ArrayList<VideoItem> videos, ImageLoader imageLoader) {
        this.activity = activity;
        this.videos = videos;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled cell is offered.
            convertView = activity.getLayoutInflater().inflate(R.layout.item_video, parent, false);
        }
        final VideoItem video = videos.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(video.getName());
        imageLoader.displayImage("file://" + video.getPath(), (ImageView) convertView.findViewById(R.id.thumbnail));
        // Replaced on each bind, so a recycled cell acts on the video it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every branch passes the same path and name; the preview calls also pass null and
                // 0.
                if (activity instanceof SelectVideoListActivity) {
                    ((SelectVideoListActivity) activity).openConvertActivity(video.getPath(), video.getName(), null);
                } else if (activity instanceof MainScreen) {
                    ((MainScreen) activity).openPreview(video.getPath(), video.getName(), null, 0);
                } else if (activity instanceof MyCreation) {
                    ((MyCreation) activity).openPreview(video.getPath(), video.getName(), null, 0);
                }
            }
        });
        return convertView;
    }
}
