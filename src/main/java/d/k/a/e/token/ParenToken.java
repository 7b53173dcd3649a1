package d.k.a.e.token;

/**
 * 括弧分词符
 *
 */
public class ParenToken extends Token
{
    /**
     * 构建函数
     *
     * @param text 标识文本
     */
    public ParenToken(String text)
    {
        // Integer.MIN_VALUE is below every operator priority in the table, which run from 1 to 5.
        super(text, Integer.MIN_VALUE);
    }
}
