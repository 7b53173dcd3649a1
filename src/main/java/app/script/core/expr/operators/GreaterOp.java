/*
 * Decides whether the left value is greater than the right for every pairing of Double, Long and
 * Integer, returning a BooleanValue. Any other pairing, including a null or a string on either
 * side, yields false rather than an error. The static evaluateGreater and the overridden evaluate
 * hold the same nine branches.
 */
package app.script.core.expr.operators;

import app.expr.engine.value.BooleanValue;
import app.expr.engine.value.Script;
import app.expr.engine.operator.Operator;

public class GreaterOp extends Operator<Object, Object, Boolean> {
    public GreaterOp() {
        // 2 matches the ">" token's number in the registry.
        super(2);
    }

    public static Script<Boolean> evaluateGreater(Script<Object> left, Script<Object> right) {
        // Unlike EqualsOp, the Scripts are not null-checked, so both must be present; only their
        // values may be null.
        Object leftObj = left.getValue();
        Object rightObj = right.getValue();
        if (leftObj instanceof Double) {
            if (rightObj instanceof Double) {
                // Most pairs compare by subtracting and testing the difference against zero. When
                // either side is Double the subtraction is done in double, e.g. 2.5 against
                // Integer 2 gives 0.5 > 0, which is true.
                return new BooleanValue((((Double) leftObj) - ((Double) rightObj)) > 0);
            } else if (rightObj instanceof Long) {
                return new BooleanValue((((Double) leftObj) - ((Long) rightObj)) > 0);
            } else if (rightObj instanceof Integer) {
                return new BooleanValue((((Double) leftObj) - ((Integer) rightObj)) > 0);
            }
        } else if (leftObj instanceof Long) {
            if (rightObj instanceof Double) {
                return new BooleanValue((((Long) leftObj) - ((Double) rightObj)) > 0);
            } else if (rightObj instanceof Long) {
                // Pairs of the same type, Long with Long or Integer with Integer, compare directly
                // with >.
                return new BooleanValue(((Long) leftObj) > ((Long) rightObj));
            } else if (rightObj instanceof Integer) {
                // Mixed Long and Integer subtract in long arithmetic, e.g. 5L and 3 give 2 > 0,
                // which is true; equal values give 0, which is false.
                return new BooleanValue((((Long) leftObj) - ((Integer) rightObj)) > 0);
            }
        } else if (leftObj instanceof Integer) {
            if (rightObj instanceof Double) {
                return new BooleanValue((((Integer) leftObj) - ((Double) rightObj)) > 0);
            } else if (rightObj instanceof Long) {
                return new BooleanValue((((Integer) leftObj) - ((Long) rightObj)) > 0);
            } else if (rightObj instanceof Integer) {
                return new BooleanValue(((Integer) leftObj) > ((Integer) rightObj));
            }
        }
        // E.g. "b" > "a" is false, because strings are never compared here.
        return new BooleanValue(false);
    }

    @Override
    public Script<Boolean> evaluate(Script<Object> left, Script<Object> right) {
        Object leftObj = left.getValue();
        Object rightObj = right.getValue();
        if (leftObj instanceof Double) {
            if (rightObj instanceof Double) {
                return new BooleanValue((((Double) leftObj) - ((Double) rightObj)) > 0);
            } else if (rightObj instanceof Long) {
                return new BooleanValue((((Double) leftObj) - ((Long) rightObj)) > 0);
            } else if (rightObj instanceof Integer) {
                return new BooleanValue((((Double) leftObj) - ((Integer) rightObj)) > 0);
            }
        } else if (leftObj instanceof Long) {
            if (rightObj instanceof Double) {
                return new BooleanValue((((Long) leftObj) - ((Double) rightObj)) > 0);
            } else if (rightObj instanceof Long) {
                return new BooleanValue(((Long) leftObj) > ((Long) rightObj));
            } else if (rightObj instanceof Integer) {
                return new BooleanValue((((Long) leftObj) - ((Integer) rightObj)) > 0);
            }
        } else if (leftObj instanceof Integer) {

            if (rightObj instanceof Double) {
                return new BooleanValue((((Integer) leftObj) - ((Double) rightObj)) > 0);
            } else if (rightObj instanceof Long) {
                return new BooleanValue((((Integer) leftObj) - ((Long) rightObj)) > 0);
            } else if (rightObj instanceof Integer) {
                return new BooleanValue(((Integer) leftObj) > ((Integer) rightObj));
            }
        }
        return new BooleanValue(false);
    }
}
