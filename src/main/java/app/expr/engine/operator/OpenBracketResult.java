/*
 * Marks a bracket token as an opening bracket during parsing.
 */
package app.expr.engine.operator;

public class OpenBracketResult extends ParseResult {
}
