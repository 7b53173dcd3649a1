/*
 * Callback that receives the current vertical scroll offset as a float.
 */
package app.cell.helper;

public interface ScrollListener {
    void onScroll(float scrollY);
}
