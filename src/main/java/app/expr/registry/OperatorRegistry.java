/*
 * Keeps two static lookup tables, filled once when the class loads, that map operator keys (token
 * text plus operand classes) to the Element subclass implementing each operator. Separately, the
 * instance methods evaluate operators by matching the operator text against fixed strings and
 * calling the matching operator class's static method; these calls do not read the tables.
 * parseBracket turns a bracket token into an open or close result and rejects anything else with
 * an ExpressionException.
 */
package app.expr.registry;

import app.expr.engine.exception.ExpressionException;
import app.expr.engine.value.Script;
import app.expr.engine.value.identifier.Identifier;
import app.expr.engine.operator.CloseBracketResult;
import app.expr.engine.operator.Element;
import app.expr.engine.operator.OpenBracketResult;
import app.expr.engine.operator.ParseResult;
import app.expr.engine.logic.AndOperator;
import app.expr.engine.logic.NotOperator;
import app.expr.engine.logic.OrOperator;
import d.k.a.e.token.BinaryToken;
import d.k.a.e.token.ParenToken;
import d.k.a.e.token.PrefixToken;
import app.expr.operators.AddOp;
import app.expr.operators.ConditionalOp;
import app.script.core.expr.operators.DivideOp;
import app.script.core.expr.operators.EqualsOp;
import app.script.core.expr.operators.GreaterOp;
import app.expr.operators.IdentityOp;
import app.script.core.expr.operators.IndexOp;
import app.script.core.expr.operators.LessOp;
import app.script.core.expr.operators.MemberOp;
import app.expr.operators.MultiplyOp;
import app.expr.operators.NotEqualsOp;
import app.script.core.expr.operators.SubtractOp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OperatorRegistry {
    /**
     * Keyed by UnaryOperatorKey; holds a single entry, "!" on Boolean mapped to NotOperator.
     */
    public static Map<UnaryOperatorKey, Class<? extends Element>> unaryOperators;
    /**
     * Keyed by BinaryOperatorKey, whose equality uses token text and operand class names. Putting
     * a second entry with the same text and classes replaces the first.
     */
    public static Map<BinaryOperatorKey, Class<? extends Element>> binaryOperators;

    static {
        unaryOperators = new HashMap<UnaryOperatorKey, Class<? extends Element>>();
        binaryOperators = new HashMap<BinaryOperatorKey, Class<? extends Element>>();
        // Runs once when the class is first used, before any caller can read the public maps.
        registerOperators(unaryOperators, binaryOperators);
    }

    /**
     * Takes the maps as parameters, so any pair of maps can be filled with the same entries as the
     * static ones. Each BinaryToken's second argument matches the number the operator class passes
     * to its Operator constructor, e.g. 4 for "/" with DivideOp and 5 for "[" with IndexOp.
     */
    public static void registerOperators(Map<UnaryOperatorKey, Class<? extends Element>> theUnaryOperators,
                                         Map<BinaryOperatorKey, Class<? extends Element>> theBinaryOperators) {
        theUnaryOperators.put(new UnaryOperatorKey(new PrefixToken("!", 1), Boolean.class), NotOperator.class);
        theBinaryOperators.put(new BinaryOperatorKey(new BinaryToken("&&", 1), Boolean.class, Boolean.class), AndOperator.class);
        theBinaryOperators.put(new BinaryOperatorKey(new BinaryToken("||", 1), Boolean.class, Boolean.class), OrOperator.class);
        // Member access takes any object on the left and an Identifier naming the field or key on
        // the right.
        theBinaryOperators.put(new BinaryOperatorKey(new BinaryToken(".", 5), Object.class, Identifier.class), MemberOp.class);
        // Registered for ArrayList and Integer, though IndexOp also reads a JSONArray on the left.
        theBinaryOperators.put(new BinaryOperatorKey(new BinaryToken("[", 5), ArrayList.class, Integer.class), IndexOp.class);
        theBinaryOperators.put(new BinaryOperatorKey(new BinaryToken("!=", 2), Object.class, Object.class), NotEqualsOp.class);
        theBinaryOperators.put(new BinaryOperatorKey(new BinaryToken("==", 2), Object.class, Object.class), EqualsOp.class);
        theBinaryOperators.put(new BinaryOperatorKey(new BinaryToken(">", 2), Object.class, Object.class), GreaterOp.class);
        theBinaryOperators.put(new BinaryOperatorKey(new BinaryToken("<", 2), Object.class, Object.class), LessOp.class);
        theBinaryOperators.put(new BinaryOperatorKey(new BinaryToken("+", 3), Object.class, Object.class), AddOp.class);
        theBinaryOperators.put(new BinaryOperatorKey(new BinaryToken("-", 3), Object.class, Object.class), SubtractOp.class);
        theBinaryOperators.put(new BinaryOperatorKey(new BinaryToken("*", 4), Object.class, Object.class), MultiplyOp.class);
        theBinaryOperators.put(new BinaryOperatorKey(new BinaryToken("/", 4), Object.class, Object.class), DivideOp.class);
    }

    public Script evaluateTernary(Script condition, Script trueVal, Script falseVal) {
        return ConditionalOp.conditional(condition, trueVal, falseVal);
    }

    /**
     * Only "!" has its own handler. Every other name, including null, falls through to
     * IdentityOp.identity instead of failing.
     */
    @SuppressWarnings("rawtypes")
    public Script evaluateUnary(String operatorName, Script operand) {
        if ("!".equals(operatorName)) {
            return NotOperator.not(operand);
        }
        return IdentityOp.identity(operand);
    }

    /**
     * Chooses the handler by exact string match on the name alone, so operand types play no part
     * in the choice, unlike the keys in the binary table.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Script evaluateBinary(String operatorName, Script leftOperand, Script rightOperand)
            throws ExpressionException {

        if ("+".equals(operatorName)) {
            return AddOp.add(leftOperand, rightOperand);
        } else if ("-".equals(operatorName)) {
            return SubtractOp.subtract(leftOperand, rightOperand);
        } else if ("*".equals(operatorName)) {
            return MultiplyOp.multiply(leftOperand, rightOperand);
        } else if ("/".equals(operatorName)) {
            return DivideOp.divide(leftOperand, rightOperand);
        } else if (".".equals(operatorName)) {
            return MemberOp.evaluateMember(leftOperand, rightOperand);
        } else if ("[".equals(operatorName)) {
            return IndexOp.indexInto(leftOperand, rightOperand);
        } else if ("==".equals(operatorName)) {
            return EqualsOp.evaluateEquals(leftOperand, rightOperand);
        } else if ("!=".equals(operatorName)) {
            return NotEqualsOp.notEquals(leftOperand, rightOperand);
        } else if (">".equals(operatorName)) {
            return GreaterOp.evaluateGreater(leftOperand, rightOperand);
        } else if ("<".equals(operatorName)) {
            return LessOp.evaluateLess(leftOperand, rightOperand);
        } else if ("&&".equals(operatorName)) {
            return AndOperator.and(leftOperand, rightOperand);
        } else if ("||".equals(operatorName)) {
            return OrOperator.or(leftOperand, rightOperand);
        }

        // Any other name, including null, ends here with an ExpressionException naming the
        // operator.
        throw new ExpressionException("操作符" + operatorName + "未定义。请确定应用程序中有该操作符及对该类型操作数的操作已定义。");
    }

    public ParseResult parseBracket(ParenToken paren) throws ExpressionException {
        // Null text is rejected with its own message before the string comparisons run.
        if (paren.getText() == null) {
            throw new ExpressionException("括号操作符为空");
        }
        // Both the ASCII and the full-width form of each bracket are accepted, so "（" opens and
        // "）" closes just like "(" and ")".
        if ("(".equals(paren.getText()) || "（".equals(paren.getText())) {
            return new OpenBracketResult();
        } else if (")".equals(paren.getText()) || "）".equals(paren.getText())) {
            return new CloseBracketResult();
        }
        // Any other text, such as "[" or "{", is rejected.
        throw new ExpressionException("括号符书写错误。请保证括号是'('或')'");
    }
}
