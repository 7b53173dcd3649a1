package app.reader.model;

import java.io.Serializable;

/**
 * Serializable mark position; ChapterLayout.isHeaderVisible tests offset against an inclusive range.
 */
public class Anchor implements Serializable {

    public int offset;
}
