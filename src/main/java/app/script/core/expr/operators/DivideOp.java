/*
 * Divides two script values when both have the same boxed numeric type (Double, Long or Integer)
 * and wraps the quotient in an ObjectValue. The static divide and the overridden evaluate run
 * identical logic. Mixed types, such as Integer by Long, and non-numeric values fall through to an
 * Integer 0.
 */
package app.script.core.expr.operators;

import app.expr.engine.value.ObjectValue;
import app.expr.engine.value.Script;
import app.expr.engine.operator.Operator;

public class DivideOp extends Operator<Object, Object, Object> {

    public DivideOp() {
        // 4 matches the number given to the "/" token in OperatorRegistry.
        super(4);
    }

    public static Script<Object> divide(Script<Object> left, Script<Object> right) {
        Object leftObj = left.getValue();
        Object rightObj = right.getValue();
        if (leftObj instanceof Double) {
            if (rightObj instanceof Double) {
                // Double division follows IEEE rules, so dividing by 0.0 gives Infinity or NaN
                // rather than an exception.
                Double resultVal = (Double) leftObj / (Double) rightObj;
                return new ObjectValue(resultVal);
            }
        } else if (leftObj instanceof Long) {
            if (rightObj instanceof Long) {
                // Long and Integer division truncate toward zero, e.g. 7 / 2 gives 3 and -7 / 2
                // gives -3. A zero divisor throws ArithmeticException.
                Long resultVal = ((Long) leftObj) / ((Long) rightObj);
                return new ObjectValue(resultVal);
            }
        } else if (leftObj instanceof Integer) {
            if (rightObj instanceof Integer) {
                Integer resultVal = ((Integer) leftObj) / ((Integer) rightObj);
                return new ObjectValue(resultVal);
            }
        }
        // Reached for mismatched or non-numeric operands, e.g. Double 6.0 divided by Integer 2
        // yields 0, not 3.0.
        return new ObjectValue(0);
    }

    @Override
    public Script<Object> evaluate(Script<Object> left, Script<Object> right) {
        Object leftObj = left.getValue();
        Object rightObj = right.getValue();
        if (leftObj instanceof Double) {
            if (rightObj instanceof Double) {
                Double resultVal = (Double) leftObj / (Double) rightObj;
                return new ObjectValue(resultVal);
            }
        } else if (leftObj instanceof Long) {
            if (rightObj instanceof Long) {
                Long resultVal = ((Long) leftObj) / ((Long) rightObj);
                return new ObjectValue(resultVal);
            }
        } else if (leftObj instanceof Integer) {
            if (rightObj instanceof Integer) {
                Integer resultVal = ((Integer) leftObj) / ((Integer) rightObj);
                return new ObjectValue(resultVal);
            }
        }
        return new ObjectValue(0);
    }
}
