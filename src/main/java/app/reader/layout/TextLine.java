package app.reader.layout;

/**
 * One drawn line of a page: its text, whether it belongs to the title, whether it ends its
 * paragraph, and the mark (index of its source line in the page) that the reader highlights.
 */
public class TextLine {
    public String text;
    public boolean isTitle;
    public boolean endsParagraph;
    public int mark;

    public TextLine(String text, boolean isTitle, boolean endsParagraph) {
        this.text = text;
        this.isTitle = isTitle;
        this.endsParagraph = endsParagraph;
    }
}
