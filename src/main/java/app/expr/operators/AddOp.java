/*
 * Adds two script values according to their runtime types. A Double, Long or Integer pair of the
 * same type gives a numeric sum, a number with any other non-null value gives text, and two
 * non-null non-numbers are joined as text. The static add and the instance apply run the same
 * steps, so a change to one must also be made in the other.
 */
package app.expr.operators;

import app.expr.engine.value.ObjectValue;
import app.expr.engine.value.Script;
import app.expr.engine.operator.Operator;

/**
 * 加法运算符
 * 针对不同的数值类型返回不同的结果
 *
 */
public class AddOp extends Operator<Object, Object, Object>
{
    public AddOp()
    {
        // 3 is the same number that the parser's operator table gives the + token.
        super(3);
    }

    /**
     * 加法运算
     *
     * @param left  左值
     * @param right 右值
     * @return 加法运算的结果 Object
     */
    public static Script<Object> add(Script<Object> left,
        Script<Object> right)
    {
        Object leftValue = left.getValue();
        Object rightValue = right.getValue();

        // Only the left operand's type chooses the branch, and a mixed pair is not widened:
        // Integer 2 plus Long 3 is concatenated to the String "23".
        if (leftValue instanceof Double)
        {
            if (rightValue instanceof Double)
            {
                Double r = (Double)leftValue + (Double)rightValue;
                return new ObjectValue(r);
            }
            // Double 1.5 plus String "a" gives "1.5a", while a null right value falls through to
            // the final 0.
            if (rightValue != null)
            {
                return new ObjectValue((Double)leftValue + rightValue.toString());
            }
        }
        else if (leftValue instanceof Long)
        {
            if (rightValue instanceof Long)
            {
                // Long and Integer sums follow Java's wrapping arithmetic, so Integer.MAX_VALUE +
                // 1 gives Integer.MIN_VALUE.
                Long r = (Long)leftValue + (Long)rightValue;
                return new ObjectValue(r);
            }
            if (rightValue != null)
            {
                return new ObjectValue((Long)leftValue + rightValue.toString());
            }
        }
        else if (leftValue instanceof Integer)
        {
            if (rightValue instanceof Integer)
            {
                Integer r = (Integer)leftValue + (Integer)rightValue;
                return new ObjectValue(r);
            }
            if (rightValue != null)
            {
                return new ObjectValue((Integer)leftValue + rightValue.toString());
            }
        }
        else
        {
            // A null on either side, including a null left value, skips the join and reaches the
            // default.
            if (leftValue != null && rightValue != null)
            {
                return new ObjectValue(leftValue.toString() + rightValue.toString());
            }
        }
        // Every pair no branch handles, such as one with a null operand, yields Integer 0 rather
        // than null.
        return new ObjectValue(0);
    }

    /**
     * Overrides the Operator entry point with a copy of the add logic above.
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
                Double r = (Double)leftValue + (Double)rightValue;
                return new ObjectValue(r);
            }
            if (rightValue != null)
            {
                return new ObjectValue((Double)leftValue + rightValue.toString());
            }
        }
        else if (leftValue instanceof Long)
        {
            if (rightValue instanceof Long)
            {
                Long r = (Long)leftValue + (Long)rightValue;
                return new ObjectValue(r);
            }
            if (rightValue != null)
            {
                return new ObjectValue((Long)leftValue + rightValue.toString());
            }
        }
        else if (leftValue instanceof Integer)
        {
            if (rightValue instanceof Integer)
            {
                Integer r = (Integer)leftValue + (Integer)rightValue;
                return new ObjectValue(r);
            }
            if (rightValue != null)
            {
                return new ObjectValue((Integer)leftValue + rightValue.toString());
            }
        }
        else
        {
            if (leftValue != null && rightValue != null)
            {
                return new ObjectValue(leftValue.toString() + rightValue.toString());
            }
        }
        return new ObjectValue(0);
    }
}
