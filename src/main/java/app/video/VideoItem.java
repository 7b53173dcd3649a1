package app.video;

/**
 * One video or audio entry of a player: its source url, pictures, name and the options
 * the page gave (auto play, controls, loop, muted, network tip mode, preload bytes), plus its size
 * in bytes and duration in milliseconds.
 */
public class VideoItem {
    public String url;
    public String cover;
    public String poster;
    public String title;
    public String fileName;
    public boolean audio;
    public boolean autoPlay;
    public boolean controls;
    public boolean loop;
    public boolean muted;
    public int networkTipMode;
    public long preload;
    public long size;
    public long duration;
}
