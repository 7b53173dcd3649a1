package app.expr.operators;

import app.expr.engine.value.ObjectValue;
import app.expr.engine.value.Script;
import app.expr.engine.operator.TernaryOperator;

/**
 * 条件运算符
 *
 */
public class ConditionalOp
    extends TernaryOperator<Boolean, Object, Object, Object>
{
    /**
     * 三元运算符, TrueCondition ? TrueValue : FalseValue
     *
     * @param trueCondition 条件
     * @param trueValue     成立值
     * @param falseValue    不成立值
     * @return 根据判断条件的真假返回相应的结果 Object
     */
    public static Script<Object> conditional(
        Script<Boolean> trueCondition, Script<Object> trueValue,
        Script<Object> falseValue)
    {
        // The condition is unboxed, so a null value throws NullPointerException. Only the chosen
        // branch's getValue is called.
        if (trueCondition.getValue())
        {
            return new ObjectValue(trueValue.getValue());
        }
        else
        {
            return new ObjectValue(falseValue.getValue());
        }
    }
}
