/*
 * Turns an expression string into a flat list of Expression elements. tokenize splits the text
 * with a regular expression and caches the result. parseToken maps each piece to a table operator,
 * a string literal, a number or an identifier. parseExpression drives both after wrapping the
 * input in parentheses, and the list keeps source order with no precedence applied. wrapValue
 * converts plain Java objects into typed script values.
 */
package d.k.a.parse;

import app.expr.engine.core.Expression;
import app.expr.engine.core.ParserBase;
import app.expr.engine.exception.ParseException;
import app.expr.engine.value.BooleanValue;
import app.expr.engine.value.DoubleValue;
import app.expr.engine.value.IdentifierValue;
import app.expr.engine.value.IntegerValue;
import app.expr.engine.value.LongValue;
import app.expr.engine.value.ObjectValue;
import app.expr.engine.value.Script;
import app.expr.engine.value.StringValue;
import app.expr.engine.value.identifier.Identifier;
import d.k.a.e.token.BinaryToken;
import d.k.a.e.token.ParenToken;
import d.k.a.e.token.PrefixToken;
import d.k.a.e.token.TernaryToken;
import d.k.a.e.token.Token;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionParser extends ParserBase<String> {

    /**
     * Static, so it is shared by every parser and gains one entry per distinct input. Callers get
     * the cached list itself, so changing a returned list changes later results.
     */
    public static HashMap<String, List<String>> tokenCache = new HashMap<>();
    /**
     * Looked up by exact token text, and each hit returns the same Token object every time that
     * text appears.
     */
    public Map<String, Token> operators;

    public ExpressionParser(Map<String, Token> operators) {
        this.operators = operators;
    }

    /**
     * Builds a new map on each call; the numbers are the tokens' priorities, and the parentheses
     * get Integer.MIN_VALUE from ParenToken.
     */
    public static Map<String, Token> buildOperatorTable() {
        Map<String, Token> ret = new HashMap<>();
        ret.put("(", new ParenToken("("));
        ret.put(")", new ParenToken(")"));
        ret.put("&&", new BinaryToken("&&", 1));
        ret.put("||", new BinaryToken("||", 1));
        ret.put("==", new BinaryToken("==", 2));
        ret.put("!=", new BinaryToken("!=", 2));
        ret.put("!", new PrefixToken("!", 1));
        ret.put(">", new BinaryToken(">", 2));
        ret.put("<", new BinaryToken("<", 2));
        ret.put("+", new BinaryToken("+", 3));
        ret.put("-", new BinaryToken("-", 3));
        ret.put("*", new BinaryToken("*", 4));
        ret.put("/", new BinaryToken("/", 4));
        ret.put("~", new BinaryToken("~", 5));
        ret.put(".", new BinaryToken(".", 5));
        ret.put("[", new BinaryToken("[", 5));
        ret.put("?", new TernaryToken("?", 1));
        ret.put(":", new PrefixToken(":", 2));
        return ret;
    }

    public static List<String> tokenize(String expression) {
        List<String> ret = tokenCache.get(expression);
        if (ret != null) {
            return ret;
        }
        ret = new ArrayList<>();
        // token pattern: quoted strings, numbers, operators and words
        String rc = "\\\"(.*?)\\\"|\\'(.*?)\\'|\\d+(\\.\\d+)?(e-?\\d+(\\.\\d+)?)?|\\+|-|\\*|/|&&|!=|!|~|\\|\\||\\(|\\)|>|<|==|(\\.)|:|\\?|\\[|\\w+";

        // Alternatives are tried left to right at each position, so != is taken before !, and a
        // quoted run such as "a b" stays one token with its quotes. The pattern is compiled again
        // on every cache miss.
        Pattern pattern = Pattern.compile(rc);
        Matcher matcher = pattern.matcher(expression);

        // find skips characters that no alternative matches, such as spaces, so "a + 1" gives a,
        // +, 1.
        while (matcher.find()) {
            ret.add(matcher.group());
        }
        tokenCache.put(expression, ret);
        return ret;
    }

    /**
     * The token must be non-blank after trimming, or charAt(0) throws.
     */
    public Expression parseToken(String token) {
        token = token.trim();
        if (getOperators().get(token) != null) {
            return (Expression) getOperators().get(token);
        } else if (token.startsWith("\"") && token.endsWith("\"") || token.startsWith("'") && token.endsWith("'")) {
            return new StringValue(token.substring(1, token.length() - 1));
        } else if (Character.isDigit(token.charAt(0))) {
            try {
                // Numbers are tried as Integer, then Long, then Double: 42 is an Integer,
                // 3000000000 a Long, and 1.5 or 1e5 a Double.
                Integer v = Integer.valueOf(token);
                return new IntegerValue(v);
            } catch (NumberFormatException nfe) {
                try {
                    Long v = Long.valueOf(token);
                    return new LongValue(v);
                } catch (NumberFormatException ex) {
                    try {
                        Double v = Double.valueOf(token);
                        return new DoubleValue(v);
                    } catch (NumberFormatException eep) {
                    }
                }
            }
        }
        // Anything else becomes an identifier, including a digit-led token such as 1e5.5 that no
        // number parser accepts.
        Identifier id = new Identifier(token);
        return new IdentifierValue(id);
    }


    public Script wrapValue(Object object) {
        if (object == null) {
            return null;
        } else if (object instanceof String) {
            // A blank string, such as three spaces, is wrapped as the empty string, while other
            // strings keep their spaces.
            if (((String) object).trim().equals("")) {
                return new StringValue("");
            } else {
                return new StringValue(object.toString());
            }
        } else if (object instanceof Boolean) {
            return new BooleanValue((Boolean) object);
        } else if (object instanceof Long) {
            return new LongValue((Long) object);
        } else if (object instanceof Integer) {
            return new IntegerValue((Integer) object);
        } else if (object instanceof Double) {
            return new DoubleValue((Double) object);
        } else {
            // Types without a branch, such as Float or a list, are wrapped untyped.
            return new ObjectValue(object);
        }
    }

    public Map<String, Token> getOperators() {
        return operators;
    }

    public List<Expression> parseExpression(String expression) throws ParseException {
        if (expression == null || "".equals(expression.trim())) {
            throw new ParseException("表达式出错：表达式为空");
        }
        // The added parentheses mean the list always starts with ( and ends with ), and the cache
        // key is the wrapped text.
        List<String> tokens = tokenize("(" + expression + ")");
        List<Expression> elements = new ArrayList<>();
        for (int index = 0; index < tokens.size(); index++) {
            elements.add(parseToken(tokens.get(index)));
        }
        return elements;


    }


}
