/*
 * Page contract on top of the card lifecycle: loading by URL with optional data and callback, tab
 * selection events, back handling and its PageController.
 */
package app.cell.helper;

import app.expression.PageController;
import app.registry.LoadListener;

import org.json.JSONObject;

public interface PageView extends CardItem {

    void loadPage(String url, JSONObject data);

    void setPayload(Object payload);

    void loadPageWithCallback(String url, JSONObject data, LoadListener callback);

    void loadUrl(String url);

    void onReselected();

    void onSelected();

    void onUnselected();

    boolean canGoBack();

    PageController getPageContext();
}
