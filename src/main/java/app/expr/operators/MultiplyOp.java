/*
 * Multiplies two script values only when both are Double, both Long or both Integer, and every
 * other pair yields Integer 0. The static multiply and the instance apply hold the same checks, so
 * both must change together.
 */
package app.expr.operators;

import app.expr.engine.value.ObjectValue;
import app.expr.engine.value.Script;
import app.expr.engine.operator.Operator;

/**
 * 乘法运算符
 * 适用于数字运算
 *
 */
public class MultiplyOp extends Operator<Object, Object, Object>
{

    public MultiplyOp()
    {
        // 4 matches the priority the parser's operator table gives * and /, which is above the 3
        // given to + and -.
        super(4);
    }

    /**
     * 乘法
     *
     * @param left  左值
     * @param right 右值
     * @return 结果
     */
    public static Script<Object> multiply(Script<Object> left, Script<Object> right)
    {
        Object leftValue = left.getValue();
        Object rightValue = right.getValue();

        // Unlike addition there is no text fallback, so Integer 2 times Long 3, a String operand
        // or a null all give 0.
        if (leftValue instanceof Double)
        {
            if (rightValue instanceof Double)
            {
                Double r = (Double)leftValue * (Double)rightValue;
                return new ObjectValue(r);
            }
        }
        else if (leftValue instanceof Long)
        {
            if (rightValue instanceof Long)
            {
                // Products wrap on overflow under Java's long and int rules; for example, Integer
                // 65536 times 65536 gives 0.
                Long r = (Long)leftValue * (Long)rightValue;
                return new ObjectValue(r);
            }
        }
        else if (leftValue instanceof Integer)
        {
            if (rightValue instanceof Integer)
            {
                Integer r = (Integer)leftValue * (Integer)rightValue;
                return new ObjectValue(r);
            }
        }
        return new ObjectValue(0);
    }

    /**
     * Uses the same branch logic as multiply, reached through the Operator interface.
     */
    @Override
    public Script<Object> apply(Script<Object> left, Script<Object> right)
    {
        Object leftValue = left.getValue();
        Object rightValue = right.getValue();

        if (leftValue instanceof Double)
        {
            if (rightValue instanceof Double)
            {
                Double r = (Double)leftValue * (Double)rightValue;
                return new ObjectValue(r);
            }
        }
        else if (leftValue instanceof Long)
        {
            if (rightValue instanceof Long)
            {
                Long r = (Long)leftValue * (Long)rightValue;
                return new ObjectValue(r);
            }
        }
        else if (leftValue instanceof Integer)
        {
            if (rightValue instanceof Integer)
            {
                Integer r = (Integer)leftValue * (Integer)rightValue;
                return new ObjectValue(r);
            }
        }
        return new ObjectValue(0);
    }
}
