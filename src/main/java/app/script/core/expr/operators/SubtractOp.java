/*
 * Subtracts two script values when both share one boxed numeric type: Double, Long or Integer.
 * When the left value is none of those and neither value is null, both are turned into text and
 * every occurrence of the right text is removed from the left. Other combinations, such as mixed
 * numeric types, give an Integer 0. The static subtract and the overridden evaluate repeat the
 * same branches.
 */
package app.script.core.expr.operators;

import app.expr.engine.value.ObjectValue;
import app.expr.engine.value.Script;
import app.expr.engine.operator.Operator;

public class SubtractOp extends Operator<Object, Object, Object> {

    public SubtractOp() {
        // 3 matches the number the registry gives both "-" and "+".
        super(3);
    }

    public static Script<Object> subtract(Script<Object> left, Script<Object> right) {
        Object leftObj = left.getValue();
        Object rightObj = right.getValue();
        if (leftObj instanceof Double) {
            if (rightObj instanceof Double) {
                Double resultVal = (Double) leftObj - ((Double) rightObj);
                return new ObjectValue(resultVal);
            }
        } else if (leftObj instanceof Long) {
            if (rightObj instanceof Long) {
                Long resultVal = ((Long) leftObj) - ((Long) rightObj);
                return new ObjectValue(resultVal);
            }
        } else if (leftObj instanceof Integer) {
            if (rightObj instanceof Integer) {
                // The result keeps the operands' type, e.g. Integer 7 minus Integer 10 gives
                // Integer -3.
                Integer resultVal = ((Integer) leftObj) - ((Integer) rightObj);
                return new ObjectValue(resultVal);
            }
        } else if (leftObj != null && rightObj != null) {
            // 非数值时，从左侧文本中删除右侧文本
            return new ObjectValue(leftObj.toString().replace(rightObj.toString(), ""));
        }
        // Reached when either value is null or the numeric types differ, e.g. Long 5 minus Integer
        // 2 gives 0.
        return new ObjectValue(0);
    }

    @Override
    public Script<Object> evaluate(Script<Object> left, Script<Object> right) {
        Object leftObj = left.getValue();
        Object rightObj = right.getValue();
        if (leftObj instanceof Double) {
            if (rightObj instanceof Double) {
                Double resultVal = (Double) leftObj - ((Double) rightObj);
                return new ObjectValue(resultVal);
            }
        } else if (leftObj instanceof Long) {
            if (rightObj instanceof Long) {
                Long resultVal = ((Long) leftObj) - ((Long) rightObj);
                return new ObjectValue(resultVal);
            }
        } else if (leftObj instanceof Integer) {
            if (rightObj instanceof Integer) {
                Integer resultVal = ((Integer) leftObj) - ((Integer) rightObj);
                return new ObjectValue(resultVal);
            }
        } else if (leftObj != null && rightObj != null) {
            // 非数值时，从左侧文本中删除右侧文本
            return new ObjectValue(leftObj.toString().replace(rightObj.toString(), ""));
        }
        return new ObjectValue(0);
    }
}
