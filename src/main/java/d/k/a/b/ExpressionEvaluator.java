/*
 * Turns an expression string into a single Script by recursive descent over the token list from
 * the shared parser. compile parses the string, then conditional reads the loosest level. binary
 * climbs through operator priorities, and operand reads parenthesised groups, "!" prefixes, names
 * and literals. All of them move one cursor, pos, forward through elements. Each operator is
 * applied through the shared registry as soon as both its sides are read, and compile fails unless
 * the cursor ends exactly at the last element.
 */
package d.k.a.b;

import app.expr.engine.core.Expression;
import app.expr.engine.exception.ExpressionException;
import app.expr.engine.exception.ParseException;
import app.expr.engine.operator.CloseBracketResult;
import app.expr.engine.operator.OpenBracketResult;
import app.expr.engine.value.BooleanValue;
import app.expr.engine.value.IdentifierValue;
import app.expr.engine.value.ObjectValue;
import app.expr.engine.value.Script;
import app.expr.registry.OperatorRegistry;
import d.k.a.e.token.BinaryToken;
import d.k.a.e.token.ParenToken;
import d.k.a.e.token.PrefixToken;
import d.k.a.e.token.Token;
import d.k.a.parse.ExpressionParser;

import java.util.List;
import java.util.Map;

/**
 * Evaluates an expression with named variables: operators bind by the priority of their token,
 * the conditional "?:" binds loosest, the right side of "." names a member, and each operator
 * runs through OperatorRegistry.
 */
public class ExpressionEvaluator {
    /**
     * Both are static and shared by every evaluation; each evaluator keeps its own element list
     * and cursor.
     */
    public static final OperatorRegistry registry = new OperatorRegistry();
    public static final ExpressionParser parser = new ExpressionParser(ExpressionParser.buildOperatorTable());

    public final List<Expression> elements;
    public final Map<String, Object> variables;
    /**
     * Index of the next unread element; it only ever moves forward.
     */
    public int pos;

    public ExpressionEvaluator(List<Expression> elements, Map<String, Object> variables) {
        this.elements = elements;
        this.variables = variables;
    }

    /**
     * The value of the expression, with each name resolved from variables ("true" and "false"
     * are booleans, any other unknown name is null).
     */
    @SuppressWarnings("rawtypes")
    public static Script compile(String expression, Map<String, Object> variables) throws ParseException, ExpressionException {
        ExpressionEvaluator evaluator = new ExpressionEvaluator(parser.parseExpression(expression), variables);
        Script result = evaluator.conditional();
        // Leftover elements, as in "a b", mean the input went on past where the grammar ended.
        if (evaluator.pos != evaluator.elements.size()) {
            throw new ParseException("表达式出错：" + expression);
        }
        return result;
    }

    public Expression next() throws ParseException {
        // Running out where an element is required, as after a trailing operator, is a parse error
        // rather than an index failure.
        if (pos >= elements.size()) {
            throw new ParseException("表达式出错：表达式不完整");
        }
        return elements.get(pos++);
    }

    public boolean nextIs(Class<?> type, String text) {
        if (pos >= elements.size() || !type.isInstance(elements.get(pos))) {
            return false;
        }
        // A null text accepts any element of the type; otherwise the token's text must match
        // exactly.
        return text == null || text.equals(((Token) elements.get(pos)).getText());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public Script conditional() throws ParseException, ExpressionException {
        Script condition = binary(1);
        // The branches recurse into conditional, so "a ? b : c ? d : e" groups as a ? b : (c ? d :
        // e).
        if (nextIs(Token.class, "?")) {
            pos++;
            Script whenTrue = conditional();
            if (!nextIs(Token.class, ":")) {
                throw new ParseException("表达式出错：缺少 :");
            }
            pos++;
            Script whenFalse = conditional();
            // Condition and both branches have all been read before the registry receives them.
            return registry.evaluateTernary(condition, whenTrue, whenFalse);
        }
        return condition;
    }

    @SuppressWarnings("rawtypes")
    public Script binary(int minPriority) throws ParseException, ExpressionException {
        Script left = operand();
        // Precedence climbing: only operators at or above minPriority are taken here, and each
        // right side is read at priority + 1, so operators of equal priority group from the left.
        // If * ranks above +, "a + b * c" reads b * c first, while "a - b - c" reads as (a - b) -
        // c.
        while (nextIs(BinaryToken.class, null) && ((Token) elements.get(pos)).getPriority() >= minPriority) {
            Token operator = (Token) next();
            Script right;
            // The right side of "." is not parsed as an expression; it must be a bare name. The
            // loop then goes on, so "a.b.c" reads as (a.b).c.
            if (".".equals(operator.getText())) {
                Expression member = next();
                if (!(member instanceof IdentifierValue)) {
                    throw new ParseException("表达式出错：. 后应为名称");
                }
                right = (Script) member;
            } else {
                right = binary(operator.getPriority() + 1);
            }
            left = registry.evaluateBinary(operator.getText(), left, right);
        }
        return left;
    }

    @SuppressWarnings("rawtypes")
    public Script operand() throws ParseException, ExpressionException {
        Expression element = next();
        if (element instanceof ParenToken) {
            // A ParenToken in operand position must open a group; a closing one there, as in "a +
            // )", is reported as an extra ")".
            if (!(registry.parseBracket((ParenToken) element) instanceof OpenBracketResult)) {
                throw new ParseException("表达式出错：多余的 )");
            }
            // The group is read with conditional, so "?:" may appear inside parentheses.
            Script inner = conditional();
            Expression close = next();
            if (!(close instanceof ParenToken) || !(registry.parseBracket((ParenToken) close) instanceof CloseBracketResult)) {
                throw new ParseException("表达式出错：缺少 )");
            }
            return inner;
        }
        if (element instanceof PrefixToken && "!".equals(((Token) element).getText())) {
            // The operand of "!" is read with operand, not binary, so "!" binds tighter than any
            // binary operator: "!a op b" applies "!" to a alone.
            return registry.evaluateUnary("!", operand());
        }
        if (element instanceof IdentifierValue) {
            String name = ((IdentifierValue) element).getValue().getName();
            // A variable named "true" or "false" takes precedence over the literal. A stored null,
            // or a value that wrapValue returns null for, becomes an ObjectValue holding null.
            if (variables != null && variables.containsKey(name)) {
                Script value = parser.wrapValue(variables.get(name));
                return value == null ? new ObjectValue(null) : value;
            }
            if ("true".equals(name) || "false".equals(name)) {
                return new BooleanValue(Boolean.valueOf(name));
            }
            return new ObjectValue(null);
        }
        if (element instanceof Script) {
            return (Script) element;
        }
        // Any other token, such as a binary operator where an operand is expected, stops parsing
        // with its text in the message.
        throw new ParseException("表达式出错：" + ((Token) element).getText());
    }
}
