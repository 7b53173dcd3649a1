/*
 * Tests two script values for equality and returns a BooleanValue. A missing Script or null value
 * on only one side gives false, while both missing gives true. Strings compare by content, numbers
 * of any boxed type by their double value, and anything else by equals. The static and overridden
 * forms run the same steps.
 */
package app.script.core.expr.operators;

import app.expr.engine.value.BooleanValue;
import app.expr.engine.value.Script;
import app.expr.engine.operator.Operator;

public class EqualsOp extends Operator<Object, Object, Boolean> {
    public EqualsOp() {
        // 2 matches the "==" token's number in the registry, a number shared with "!=", ">" and
        // "<".
        super(2);
    }

    public static Script<Boolean> evaluateEquals(Script<Object> left, Script<Object> right) {
        // The Script objects are checked before their values, so getValue is never called on a
        // null Script.
        if (left == null && right == null) {
            return new BooleanValue(true);
        }
        if (left != null && right == null) {
            return new BooleanValue(false);
        }
        if (right != null && left == null) {
            return new BooleanValue(false);
        }
        Object leftobj = left.getValue();
        Object rightobj = right.getValue();
        // Null values follow the same rule as null Scripts: null equals only null.
        if (leftobj == null && rightobj == null) {
            return new BooleanValue(true);
        } else if (leftobj != null && rightobj == null) {
            return new BooleanValue(false);
        } else if (rightobj != null && leftobj == null) {
            return new BooleanValue(false);
        } else if (leftobj instanceof String && rightobj instanceof String) {
            return new BooleanValue(leftobj.equals(rightobj));
        }
        // Numbers compare by value across their types, so 1 against 1.0 is true; everything else
        // compares with equals.
        return new BooleanValue(leftobj instanceof Number && rightobj instanceof Number
                ? ((Number) leftobj).doubleValue() == ((Number) rightobj).doubleValue() : leftobj.equals(rightobj));
    }

    @Override
    public Script<Boolean> evaluate(Script<Object> left, Script<Object> right) {
        if (left == null && right == null) {
            return new BooleanValue(true);
        }
        if (left != null && right == null) {
            return new BooleanValue(false);
        }
        if (right != null && left == null) {
            return new BooleanValue(false);
        }
        Object leftobj = left.getValue();
        Object rightobj = right.getValue();
        if (leftobj == null && rightobj == null) {
            return new BooleanValue(true);
        } else if (leftobj != null && rightobj == null) {
            return new BooleanValue(false);
        } else if (rightobj != null && leftobj == null) {
            return new BooleanValue(false);
        } else if (leftobj instanceof String && rightobj instanceof String) {
            return new BooleanValue(leftobj.equals(rightobj));
        }
        return new BooleanValue(leftobj instanceof Number && rightobj instanceof Number
                ? ((Number) leftobj).doubleValue() == ((Number) rightobj).doubleValue() : leftobj.equals(rightobj));
    }

}
