/*
 * Tests whether two script values differ and returns the answer as a BooleanValue. Null scripts
 * and null values are handled first: two nulls are equal, and a null against a value is unequal.
 * After that, strings compare by content, numbers by their double values, and everything else by
 * the left value's equals. notEquals and apply repeat the same steps.
 */
package app.expr.operators;

import app.expr.engine.value.BooleanValue;
import app.expr.engine.value.Script;
import app.expr.engine.operator.Operator;

/**
 * 条件不等运算符
 * 返回boolean类型
 *
 */
public class NotEqualsOp extends Operator<Object, Object, Boolean>
{
    public NotEqualsOp()
    {
        // 2 is the number that the operator table gives == and !=.
        super(2);
    }

    /**
     * 条件不等运算
     *
     * @param left  左值
     * @param right 右值
     * @return 结果
     */
    public static Script<Boolean> notEquals(
        Script<Object> left, Script<Object> right)
    {
        // A missing script counts as a null operand, and these checks keep the getValue calls
        // below from running on null.
        if (left == null && right == null)
        {
            return new BooleanValue(false);
        }
        if (left != null && right == null)
        {
            return new BooleanValue(true);
        }
        if (right != null && left == null)
        {
            return new BooleanValue(true);
        }

        Object leftValue = left.getValue();
        Object rightValue = right.getValue();

        // Applies the same null rule one level down, to the values the scripts hold.
        if (leftValue == null && rightValue == null)
        {
            return new BooleanValue(false);
        }
        if (leftValue != null && rightValue == null)
        {
            return new BooleanValue(true);
        }
        if (rightValue != null && leftValue == null)
        {
            return new BooleanValue(true);
        }
        // Compares by content, so two distinct String objects with equal text are not unequal.
        if (leftValue instanceof String && rightValue instanceof String)
        {
            return new BooleanValue(!leftValue.equals(rightValue));
        }
        // Numbers compare by value across their types, so Integer 1 and Long 1 are equal; other
        // values use the left value's equals.
        if (leftValue instanceof Number && rightValue instanceof Number)
        {
            // Integer 1 against Double 1.0 gives false, since both convert to 1.0.
            return new BooleanValue(((Number) leftValue).doubleValue() != ((Number) rightValue).doubleValue());
        }
        // String "1" against Integer 1 gives true, since String.equals rejects a non-String
        // argument.
        return new BooleanValue(!leftValue.equals(rightValue));
    }

    /**
     * Overrides the Operator entry point with a copy of notEquals.
     */
    @Override
    public Script<Boolean> apply(Script<Object> left, Script<Object> right)
    {
        if (left == null && right == null)
        {
            return new BooleanValue(false);
        }
        if (left != null && right == null)
        {
            return new BooleanValue(true);
        }
        if (right != null && left == null)
        {
            return new BooleanValue(true);
        }

        Object leftValue = left.getValue();
        Object rightValue = right.getValue();

        if (leftValue == null && rightValue == null)
        {
            return new BooleanValue(false);
        }
        if (leftValue != null && rightValue == null)
        {
            return new BooleanValue(true);
        }
        if (rightValue != null && leftValue == null)
        {
            return new BooleanValue(true);
        }
        if (leftValue instanceof String && rightValue instanceof String)
        {
            return new BooleanValue(!leftValue.equals(rightValue));
        }
        if (leftValue instanceof Number && rightValue instanceof Number)
        {
            return new BooleanValue(((Number) leftValue).doubleValue() != ((Number) rightValue).doubleValue());
        }
        return new BooleanValue(!leftValue.equals(rightValue));
    }
}
