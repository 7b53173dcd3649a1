/*
 * Inflates a layout written as an XML string and checks that its data bindings and click handlers
 * call into a card object. Card records each call as text, so the assertions can check both order
 * and arguments. The test also covers lookup of views by their id names and a drawable fetched by
 * name.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDrawablesTest {

    /**
     * Records each bind and click AppDrawables makes on it, in call order, as strings the
     * assertions compare.
     */
    public static class Card {
        public final List<String> calls = new ArrayList<String>();

        public void addBind(View view, String key, String binds) {
            calls.add("bind " + key + " " + binds);
        }

        /**
         * Returns true to report the click as handled.
         */
        public boolean click(View view, String expression) {
            calls.add("click " + expression);
            return true;
        }
    }

    @Test
    public void layoutTextBecomesViewsWiredToTheCard() {
        AppContext.getInstance().context = null;
        AppContext.getInstance().init(RuntimeEnvironment.getApplication(), "appara");
        Card card = new Card();
        String xml = "<LinearLayout xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " android:layout_width=\"match_parent\" android:layout_height=\"wrap_content\" android:orientation=\"vertical\">"
                + "<TextView android:id=\"@+id/title\" android:text=\"@{item.title}\" android:onClick=\"@{item.url}\"/>"
                + "<ImageView android:id=\"@+id/cover\" android:layout_width=\"48dp\" android:layout_height=\"48dp\"/>"
                + "</LinearLayout>";
        // Inflates the XML text rather than a compiled resource, passing the card so that
        // applyBindings can then make the bind calls on it.
        View root = AppDrawables.inflateFromContent(RuntimeEnvironment.getApplication(), xml, card);
        AppDrawables.applyBindings(root, card);

        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) root).getOrientation());
        TextView title = (TextView) AppDrawables.findViewByName(root, "title");
        assertNotNull(AppDrawables.findViewByName(root, "cover"));
        // Lookup uses the name after @+id/ and gives null for a name that is not in the tree.
        assertNull(AppDrawables.findViewByName(root, "missing"));
        title.performClick();
        // The bind call passes the attribute as text and the expression without its @{} wrapper.
        // The click gets the onClick value exactly as written, wrapper included.
        assertEquals("bind text item.title", card.calls.get(0));
        assertEquals("click @{item.url}", card.calls.get(1));
        assertNotNull(AppDrawables.getDrawable("actionsheet_single_selector"));
    }
}
