package unnamed;

/**
 * A folder of videos: its name, the date of its newest video, that video's path and name, and
 * how many videos it holds.
 */
public class VideoAlbum {

    private String albumName;
    /**
     * Held as text, but VideoAlbumAdapter reads it with Long.parseLong as epoch milliseconds, so
     * it must be digits or null.
     */
    private String lastUpdated;
    private String videoPath;
    private String videoName;
    /**
     * Shown as "1 video", and as "N videos" for any other count.
     */
    private int videoCount;

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }
}
