/*
 * Checks that a panel template's children become views whose ids come from their o_id strings, and
 * whose size attributes override a style's defaults. Panel parses the JSON with no site and
 * CellHelper builds the view tree from its template. The assertions then find the children again
 * by computed id.
 */
package app.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import app.cell.helper.CellHelper;
import app.feed.item.TextButton;
import app.netcache.asset.ScreenUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanelTemplateTest {

    @Test
    public void templateChildrenGetTheirIdsAndOverrideStyleDefaults() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Panel panel = Panel.parseWithResolver(new JSONObject("{\"title\":\"t\",\"template\":{\"name\":\"Linear\",\"child\":["
                + "{\"name\":\"Text\",\"o_id\":\"title_1\"},{\"name\":\"Button\",\"o_id\":\"go_1\",\"width\":120}]}}"), (Site) null);
        View card = (View) CellHelper.createCell(activity, panel.template);

        // A child's view id is the absolute value of its o_id's hashCode, so the same expression
        // finds it here.
        assertNotNull(card.findViewById(Math.abs("title_1".hashCode())));
        TextButton button = card.findViewById(Math.abs("go_1".hashCode()));
        // The width of 120 given in the template wins, while the height, which is not given, falls
        // back to 40 dp. Both values are compared in pixels through dp2px.
        assertEquals(ScreenUtils.dp2px(120), button.getLayoutParams().width);
        assertEquals(ScreenUtils.dp2px(40), button.getLayoutParams().height);
    }
}
