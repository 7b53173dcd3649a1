package d.k.a.e.token;

/**
 * 双目运算符对应的分词符对象
 *
 */
public class BinaryToken extends Token
{

    /**
     * 构建函数
     *
     * @param text     标识文本
     * @param priority 运算优先级
     */
    public BinaryToken(String text, int priority)
    {
        // Used for infix operators, and also for '.', '[' and '~' in the operator table.
        super(text, priority);
    }
}
