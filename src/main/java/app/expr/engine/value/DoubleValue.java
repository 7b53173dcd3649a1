/*
 * Holds a Double as an expression value, returned unchanged by getValue and execute.
 */
package app.expr.engine.value;

public class DoubleValue extends Script<Double> {
    public DoubleValue(Double value) {
        super(value);
    }
}
