/*
 * Marks a bracket token as a closing bracket during parsing.
 */
package app.expr.engine.operator;

public class CloseBracketResult extends ParseResult {
}
