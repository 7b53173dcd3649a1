package d.k.a.e.token;

import app.expr.engine.operator.Element;

/**
 * 分词符，是运算符的基类
 *
 */
public abstract class Token extends Element
{
    /**
     * 分词符的标识文本
     */
    public String text;

    /**
     * 构建函数
     *
     * @param text 分析符标识文本
     */
    public Token(String text, int priority)
    {
        // Priority goes to the Element base. Text is public and can be changed after construction.
        super(priority);
        this.text = text;
    }

    /**
     * 获取分析符标识文本
     *
     * @return 标识文本
     */
    public String getText()
    {
        return text;
    }
}
