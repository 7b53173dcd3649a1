/*
 * Logical NOT for expression values; a null operand counts as false, so it gives true.
 */
package app.expr.engine.logic;

import app.expr.engine.operator.UnaryOperator;
import app.expr.engine.value.BooleanValue;
import app.expr.engine.value.Script;

public class NotOperator extends UnaryOperator<Boolean, Boolean> {

    public NotOperator() {
        super(1);
    }

    public static Script<Boolean> not(Script<Boolean> operand) {
        return new BooleanValue(!Boolean.TRUE.equals(operand.getValue()));
    }
}
