/*
 * Logical OR for expression values; it is true only when an operand is exactly TRUE.
 */
package app.expr.engine.logic;

import app.expr.engine.operator.Operator;
import app.expr.engine.value.BooleanValue;
import app.expr.engine.value.Script;

public class OrOperator extends Operator<Boolean, Boolean, Boolean> {

    public OrOperator() {
        super(1);
    }

    public static Script<Boolean> or(Script<Boolean> left, Script<Boolean> right) {
        return new BooleanValue(Boolean.TRUE.equals(left.getValue()) || Boolean.TRUE.equals(right.getValue()));
    }

    @Override
    public Script<Boolean> apply(Script<Boolean> left, Script<Boolean> right) {
        return or(left, right);
    }
}
