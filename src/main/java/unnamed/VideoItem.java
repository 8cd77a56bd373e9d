package unnamed;

/**
 * One video of the media store: its display name, content Uri and file path.
 */
public class VideoItem {

    private final String name;
    private final String contentUri;
    private final String path;

    /**
     * The order is name, contentUri, path. All three are Strings, so a call that swaps two still
     * compiles.
     */
    public VideoItem(String name, String contentUri, String path) {
        this.name = name;
        this.contentUri = contentUri;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
