package ph.talrolor.videocrop.model;

/** One video of the media store: its id, file path and duration in milliseconds. */
public class VideoItem {
    public final long id;
    public final String path;
    public final long duration;

    public VideoItem(long id, String path, long duration) {
        this.id = id;
        this.path = path;
        this.duration = duration;
    }
}
