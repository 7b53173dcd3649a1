/*
 * Checks the expression engine end to end: eval binds item, plus a variable named null that holds
 * null, compiles the text with ExpressionEvaluator and returns what execute gives. The fixtures
 * are json(), with string, int, long and array values, and Card, a plain object with public
 * fields, so paths are read from both kinds of object.
 */
package d.k.a.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import app.expr.engine.exception.ExpressionException;
import app.expr.engine.exception.ParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ExpressionEvaluatorTest {

    public static class Card {
        public String title = "cover";
        public ArrayList<String> items = new ArrayList<String>(Arrays.asList("a", "b"));
    }

    public static Object eval(String expression, Object item) throws Exception {
        Map<String, Object> vars = new HashMap<String, Object>();
        vars.put("item", item);
        // Registers null under the name null next to item, for the expressions below that compare
        // against null.
        vars.put("null", null);
        return ExpressionEvaluator.compile(expression, vars).execute();
    }

    public static JSONObject json() throws Exception {
        // count is 3 as an int, big is the same 3 as a long, and n is 1000 as an int, so
        // comparisons can mix integer widths.
        return new JSONObject().put("title", "news").put("count", 3).put("big", 3L).put("n", 1000)
                .put("tags", new JSONArray().put("x").put("y"));
    }

    @Test
    public void boundItemPicksTheBranch() throws Exception {
        assertEquals("news", eval("item.count > 2 ? item.title : 'none'", json()));
        assertEquals("none", eval("item.count > 5 ? item.title : 'none'", json()));
    }

    @Test
    public void precedenceAndParentheses() throws Exception {
        assertEquals(7, eval("1 + 2 * 3", null));
        assertEquals(9, eval("(1 + 2) * 3", null));
        // This gives 1 only with left grouping: (7 - 4) - 2 = 1, whereas 7 - (4 - 2) would give 5.
        assertEquals(1, eval("7 - 4 - 2", null));
        // Plus works from the left: 'a' + 'b' is ab, then the int 3 is appended as text, giving
        // ab3.
        assertEquals("ab3", eval("'a' + 'b' + item.count", json()));
    }

    @Test
    public void memberAndIndexAccess() throws Exception {
        assertEquals("y", eval("item.tags[1]", json()));
        assertNull(eval("item.missing", json()));
        assertEquals("cover", eval("item.title", new Card()));
        assertEquals("b", eval("item.items[1]", new Card()));
        assertNull(eval("item.items[2]", new Card()));
    }

    @Test
    public void comparisonsAcrossNumberTypes() throws Exception {
        assertEquals(true, eval("item.count == 3.0", json()));
        // 1000 lies outside the small Integer cache, so comparing two boxed values by reference
        // would generally fail here, and equality has to compare values.
        assertEquals(true, eval("item.n == 1000", json()));
        assertEquals(false, eval("item.big != 3", json()));
        assertEquals(true, eval("2 < 2.5", null));
        assertEquals(false, eval("item.title == null", json()));
        assertEquals(true, eval("item.missing == null", json()));
    }

    @Test
    public void logicalOperators() throws Exception {
        assertEquals(true, eval("!(1 > 2) && item.count == 3", json()));
        assertEquals(false, eval("!true || item.count < 3", json()));
        assertEquals(true, eval("false || item.title != null", json()));
    }

    @Test
    public void errorsAreReportedAsTheCodeReportsThem() throws Exception {
        try {
            eval("(1 + 2", null);
            fail();
        } catch (ParseException expected) {
        }
        try {
            eval("  ", null);
            fail();
        } catch (ParseException expected) {
            assertEquals("表达式出错：表达式为空", expected.getMessage());
        }
        try {
            eval("1 ~ 2", null);
            fail();
        } catch (ExpressionException expected) {
        }
    }
}
