/*
 * Round-trips a Rule through fromJson and toJson twice and checks its extras: a plain string
 * stays, the number 3 comes back as the string "3", and a nested object with a selector keeps its
 * shape.
 */
package app.rule;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RuleTest {

    @Test
    public void literalExtrasSurviveARoundTrip() throws Exception {
        Rule rule = Rule.fromJson(new JSONObject("{\"extras\":{\"tag\":\"hot\",\"rank\":3,\"name\":{\"selector\":\"h1\"}}}"), null);
        JSONObject extras = Rule.fromJson(rule.toJson(), null).toJson().getJSONObject("extras");
        assertEquals("hot", extras.getString("tag"));
        assertEquals("3", extras.getString("rank"));
        assertEquals("h1", extras.getJSONObject("name").getString("selector"));
    }
}
