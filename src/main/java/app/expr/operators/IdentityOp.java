/*
 * Unary operator that passes its operand's value through unchanged, wrapped in a new ObjectValue.
 */
package app.expr.operators;

import app.expr.engine.value.ObjectValue;
import app.expr.engine.value.Script;
import app.expr.engine.operator.UnaryOperator;

/**
 * 标识运算符
 * 返回操作数的等同值
 *
 */
public class IdentityOp extends UnaryOperator<Object, Object>
{
    protected IdentityOp()
    {
        super(0);
    }

    /**
     * 恒等于
     *
     * @param operand 操作数
     * @return 返回操作数的对应值 Object
     */
    public static Script<Object> identity(Script<Object> operand)
    {
        // A null value is wrapped as it is, not replaced.
        return new ObjectValue(operand.getValue());
    }
}
