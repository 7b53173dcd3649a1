package d.k.a.e.token;

/**
 * 前导运算符对应的分词符对象
 *
 */
public class PrefixToken extends Token
{

    /**
     * 构建函数
     *
     * @param text     标识文本
     * @param priority 运算优先级
     */
    public PrefixToken(String text, int priority)
    {
        // Both '!' and the ternary ':' are registered with this type.
        super(text, priority);
    }
}
