/*
 * Holds a Long as an expression value, returned unchanged by getValue and execute.
 */
package app.expr.engine.value;

public class LongValue extends Script<Long> {
    public LongValue(Long value) {
        super(value);
    }
}
