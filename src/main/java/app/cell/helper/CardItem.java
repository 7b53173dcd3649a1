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

    /** The card is created. */
    void onCreate();

    /** The card is done with for good: it releases what it holds. */
    void onDestroy();

    /** The card's view is created and ready. */
    void onViewCreated();

    /** The card shows again (resume). */
    void onResume();

    /** The card is hidden (pause). */
    void onPause();

    public interface CardClickListener {
        boolean onClick(View view);
    }
}
