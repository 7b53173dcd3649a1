/*
 * The checked error raised when expression source cannot be parsed.
 */
package app.expr.engine.exception;

public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }
}
