/*
 * Reads one element from a JSON array or an ArrayList by integer index, returning an ObjectValue
 * that holds null when the element cannot be read. The static indexInto and the overridden
 * evaluate share the same steps.
 */
package app.script.core.expr.operators;

import app.expr.engine.value.ObjectValue;
import app.expr.engine.value.Script;
import app.expr.engine.operator.Operator;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 集合取值操作表达式，集合为空或下标越界时返回空值。
 */
public class IndexOp extends Operator<ArrayList<?>, Integer, Object> {
    public IndexOp() {
        // 5 matches the "[" token's number in the registry, the same number used for member
        // access.
        super(5);
    }

    /**
     * A JSON array or a list; a null list, or an index outside 0..size-1, yields a null value
     * instead of throwing. With 3 items, index 3 or -1 gives null.
     */
    public static Script<Object> indexInto(Script<ArrayList<?>> left, Script<Integer> right) {
        Object value = left.getValue();
        if (value instanceof JSONArray) {
            // JSONArray.opt returns null for an index out of range, so a JSON array gives the same
            // null result as a list does.
            return new ObjectValue(((JSONArray) value).opt(right.getValue()));
        }
        // Any left value other than a JSONArray, an ArrayList or null fails this cast with
        // ClassCastException.
        ArrayList<?> list = (ArrayList<?>) value;
        if (list == null) {
            return new ObjectValue(null);
        }
        // The index is unboxed here, so the right-hand value must be a non-null Integer.
        int index = right.getValue();
        if (index < 0 || index >= list.size()) {
            return new ObjectValue(null);
        }
        return new ObjectValue(list.get(index));
    }

    @Override
    public Script<Object> evaluate(Script<ArrayList<?>> left, Script<Integer> right) {
        // Mirrors indexInto; changes must go to both.
        Object value = left.getValue();
        if (value instanceof JSONArray) {
            return new ObjectValue(((JSONArray) value).opt(right.getValue()));
        }
        ArrayList<?> list = (ArrayList<?>) value;
        if (list == null) {
            return new ObjectValue(null);
        }
        int index = right.getValue();
        if (index < 0 || index >= list.size()) {
            return new ObjectValue(null);
        }
        return new ObjectValue(list.get(index));
    }
}
