package app.stat;

public interface PageListener {
    /**
     * ChapterLayout.draw calls this on every draw and ignores the returned string.
     */
    String onPageDrawn();
}
