package d.k.a.e.token;

/**
 * 三目运算符分词符
 *
 */
public class TernaryToken extends Token
{
    /**
     * 构建函数
     *
     * @param text     标识文本
     * @param priority 运算优先级
     */
    public TernaryToken(String text, int priority)
    {
        // Only '?' uses this type, and its ':' is registered as a PrefixToken.
        super(text, priority);
    }
}
