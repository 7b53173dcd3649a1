/*
 * Holds an Integer as an expression value, returned unchanged by getValue and execute.
 */
package app.expr.engine.value;

public class IntegerValue extends Script<Integer> {
    public IntegerValue(Integer value) {
        super(value);
    }
}
