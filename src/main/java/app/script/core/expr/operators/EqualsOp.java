package app.script.core.expr.operators;

import app.script.core.value.BooleanValue;
import app.script.core.value.Script;
import app.script.core.expr.Operator;

public class EqualsOp extends Operator<Object, Object, Boolean> {
    public EqualsOp() {
        super(3);
    }

    public static Script<Boolean> evaluateEquals(Script<Object> left, Script<Object> right) {
        // A null Script counts as a null value. Two nulls are equal; a single null is not.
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
        // Everything else compares by reference. Two separately boxed numbers with the same value
        // are equal only if they are the same instance, and 1 against 1.0 is false.
        return new BooleanValue(leftobj == rightobj);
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
        return new BooleanValue(leftobj == rightobj);
    }

}
