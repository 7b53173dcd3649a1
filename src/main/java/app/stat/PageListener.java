package app.stat;

public interface PageListener {
    /**
     * ChapterLayout.drawFooter calls this on every footer draw and ignores the returned string.
     */
    String onPageDrawn();
}
