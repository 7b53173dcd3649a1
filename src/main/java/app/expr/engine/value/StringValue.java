/*
 * Holds a String as an expression value, returned unchanged by getValue and execute.
 */
package app.expr.engine.value;

public class StringValue extends Script<String> {
    public StringValue(String value) {
        super(value);
    }
}
