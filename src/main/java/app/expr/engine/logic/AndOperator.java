/*
 * Logical AND for expression values; a null or false operand counts as false.
 */
package app.expr.engine.logic;

import app.expr.engine.operator.Operator;
import app.expr.engine.value.BooleanValue;
import app.expr.engine.value.Script;

public class AndOperator extends Operator<Boolean, Boolean, Boolean> {

    public AndOperator() {
        // Priority 1, the same as OR and NOT, so these operators do not bind tighter than one
        // another.
        super(1);
    }

    public static Script<Boolean> and(Script<Boolean> left, Script<Boolean> right) {
        return new BooleanValue(Boolean.TRUE.equals(left.getValue()) && Boolean.TRUE.equals(right.getValue()));
    }

    @Override
    public Script<Boolean> apply(Script<Boolean> left, Script<Boolean> right) {
        return and(left, right);
    }
}
