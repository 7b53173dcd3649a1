package app.expr.engine.core;

import app.expr.engine.exception.ParseException;

import java.util.List;

/**
 * Turns an expression source into its elements, in order.
 */
public abstract class ParserBase<T> {
    public abstract List<Expression> parseExpression(T expression) throws ParseException;
}
