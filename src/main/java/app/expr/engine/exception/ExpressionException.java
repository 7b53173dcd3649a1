/*
 * The checked error raised when evaluating an expression fails.
 */
package app.expr.engine.exception;

public class ExpressionException extends Exception {
    public ExpressionException(String message) {
        super(message);
    }
}
