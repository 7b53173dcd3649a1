/*
 * Tests whether the left value is less than the right and returns a BooleanValue. Both the static
 * and overridden forms widen any two Number values to double before comparing, whereas GreaterOp
 * handles only Double, Long and Integer.
 */
package app.script.core.expr.operators;

import app.expr.engine.value.BooleanValue;
import app.expr.engine.value.Script;
import app.expr.engine.operator.Operator;

public class LessOp extends Operator<Object, Object, Boolean> {
    public LessOp() {
        // 2 matches the "<" token's number in the registry.
        super(2);
    }

    /**
     * Numbers of any boxed type compare by value; a non-numeric operand gives false.
     */
    public static Script<Boolean> evaluateLess(Script<Object> left, Script<Object> right) {
        Object leftObj = left.getValue();
        Object rightObj = right.getValue();
        if (leftObj instanceof Number && rightObj instanceof Number) {
            // Widening lets mixed types compare, e.g. Integer 2 < Double 2.5 is true; equal values
            // give false.
            return new BooleanValue(((Number) leftObj).doubleValue() < ((Number) rightObj).doubleValue());
        }
        return new BooleanValue(false);
    }

    @Override
    public Script<Boolean> evaluate(Script<Object> left, Script<Object> right) {
        Object leftObj = left.getValue();
        Object rightObj = right.getValue();
        if (leftObj instanceof Number && rightObj instanceof Number) {
            return new BooleanValue(((Number) leftObj).doubleValue() < ((Number) rightObj).doubleValue());
        }
        return new BooleanValue(false);
    }
}
