package app.expr.engine.core;

/**
 * One element of a parsed expression: an operator token or a value.
 */
public interface Expression {
}
