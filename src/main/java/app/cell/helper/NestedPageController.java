/*
 * A page that also exposes the page that contains it.
 */
package app.cell.helper;

public interface NestedPageController extends PageView {

    PageView getParentPage();
}
