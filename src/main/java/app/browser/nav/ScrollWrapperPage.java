/*
 * Places a PageView inside a ScrollView and forwards binding, payload, loading, lifecycle, data
 * and back queries to it. Both constructor branches build the same kind of ScrollView; the flag
 * only decides which field holds it. None of the overrides call super, so the wrapped view alone
 * handles these calls.
 */
package app.browser.nav;

import app.cell.helper.PageView;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import app.feed.Panel;
import app.model.template.ViewItem;
import app.registry.LoadListener;

import org.json.JSONObject;

public class ScrollWrapperPage extends ViewPage {
    /**
     * Must also be a View, because the constructor casts it to one to add it to the ScrollView.
     */
    public PageView wrappedView;
    public ScrollView wrapScrollView;
    public ScrollView plainScrollView;

    public ScrollWrapperPage(Context context, ViewItem template, PageView pageView, boolean wrapInScrollView) {
        super(context, template);
        this.wrappedView = pageView;

        // Exactly one of the two ScrollView fields is set. The other stays null.
        if (wrapInScrollView) {
            wrapScrollView = new ScrollView(context);
            wrapScrollView.addView((View) wrappedView);
            addView(wrapScrollView);
        } else {
            plainScrollView = new ScrollView(context);
            plainScrollView.addView((View) wrappedView);
            addView(plainScrollView);
        }
    }

    /**
     * Forwards without calling super, so lifecycle work of the superclass is not run for the
     * wrapper itself.
     */
    @Override
    public void onCreate() {
        wrappedView.onCreate();
    }

    @Override
    public void bind(Panel data, int index, JSONObject options) {
        wrappedView.bind(data, index, options);
    }

    @Override
    public void setPayload(Object payload) {
        wrappedView.setPayload(payload);
    }

    @Override
    public void loadUrl(String url) {
        wrappedView.loadUrl(url);
    }

    @Override
    public void loadPage(String action, JSONObject packet) {
        wrappedView.loadPage(action, packet);
    }

    @Override
    public void loadPageWithCallback(String action, JSONObject packet, LoadListener listener) {
        wrappedView.loadPageWithCallback(action, packet, listener);
    }

    @Override
    public void onReselected() {
        wrappedView.onReselected();
    }

    @Override
    public void onDestroy() {
        wrappedView.onDestroy();
    }

    @Override
    public void onViewCreated() {
        wrappedView.onViewCreated();
    }

    @Override
    public void onSelected() {
        wrappedView.onSelected();
    }

    @Override
    public void onPause() {
        wrappedView.onPause();
    }

    @Override
    public void onUnselected() {
        wrappedView.onUnselected();
    }

    @Override
    public void onResume() {
        wrappedView.onResume();
    }

    /**
     * Returns the wrapped view's panel, not any data held by the wrapper.
     */
    @Override
    public Panel getData() {
        return wrappedView.getData();
    }

    /**
     * Back handling is decided entirely by the wrapped view.
     */
    @Override
    public boolean canGoBack() {
        return wrappedView.canGoBack();
    }
}
