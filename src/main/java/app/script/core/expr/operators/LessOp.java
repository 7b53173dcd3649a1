package app.script.core.expr.operators;

import app.script.core.value.BooleanValue;
import app.script.core.value.Script;
import app.script.core.expr.Operator;

public class LessOp extends Operator<Object, Object, Boolean> {
    public LessOp() {
        super(2);
    }

    /**
     * The right operand must hold the same boxed type as the left, because it is cast to that
     * type. A non-numeric left gives false. Unlike GreaterOp, mixed numeric types are not
     * accepted.
     */
    public static Script<Boolean> evaluateLess(Script<Object> left, Script<Object> right) {
        Object leftObj = left.getValue();
        Object rightObj = right.getValue();
        if (leftObj instanceof Double) {
            return new BooleanValue((((Double) leftObj) - ((Double) rightObj)) < 0);
        } else if (leftObj instanceof Long) {
            return new BooleanValue((((Long) leftObj) - ((Long) rightObj)) < 0);
        } else if (leftObj instanceof Integer) {
            return new BooleanValue((((Integer) leftObj) - ((Integer) rightObj)) < 0);
        }
        return new BooleanValue(false);
    }

    @Override
    public Script<Boolean> evaluate(Script<Object> left, Script<Object> right) {
        Object leftObj = left.getValue();
        Object rightObj = right.getValue();
        if (leftObj instanceof Double) {
            return new BooleanValue((((Double) leftObj) - ((Double) rightObj)) < 0);
        } else if (leftObj instanceof Long) {
            return new BooleanValue((((Long) leftObj) - ((Long) rightObj)) < 0);
        } else if (leftObj instanceof Integer) {
            return new BooleanValue((((Integer) leftObj) - ((Integer) rightObj)) < 0);
        }
        return new BooleanValue(false);
    }
}
