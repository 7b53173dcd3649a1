package app.expr.engine.operator;

/**
 * What a bracket token is: an opening or a closing bracket.
 */
public class ParseResult {
}
