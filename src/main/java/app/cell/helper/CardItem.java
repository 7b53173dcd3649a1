package app.cell.helper;

import android.view.View;

import app.feed.Panel;

import org.json.JSONObject;

public interface CardItem {

    /**
     * The animation may be null; TopBarPage passes null.
     */
    void bind(Panel panel, int position, JSONObject animation);

    Panel getData();
    void refresh();

    void show();

    void hide();

    void reload();

    void release();

    public interface CardClickListener {
        boolean onClick(View view);
    }
}
