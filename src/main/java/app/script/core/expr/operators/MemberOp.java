/*
 * Reads a named member from a value: a key lookup for a JSONObject, otherwise a public field found
 * by reflection. A null target, or a member that cannot be read, gives an ObjectValue holding null
 * instead of an exception. The static and overridden forms share the same steps.
 */
package app.script.core.expr.operators;

import app.expr.engine.value.ObjectValue;
import app.expr.engine.value.Script;
import app.expr.engine.value.identifier.Identifier;
import app.expr.engine.operator.Operator;

import org.json.JSONObject;

import java.lang.reflect.Field;

public class MemberOp extends Operator<Object, Identifier, Object> {
    public MemberOp() {
        // 5 matches the "." token's number in the registry.
        super(5);
    }

    /**
     * getField sees only public fields, including inherited ones. A missing name, a non-public
     * field or any other failure is caught and turned into null.
     */
    public static Object readField(Object obj, Class<?> intro, String fieldName) {
        try {
            Field vobjField = intro.getField(fieldName);
            Object val = vobjField.get(obj);
            return val;

        } catch (Exception e) {
            return null;
        }
    }

    public static Script<Object> evaluateMember(Script<Object> left, Script<Identifier> right) {
        Object obj = left.getValue();
        if (obj == null) {
            return new ObjectValue(null);
        }
        // The right side must carry an Identifier, whose name is the key or field to read, e.g.
        // "size" on a JSONObject reads its "size" entry.
        String member = right.getValue().getName();
        if (obj instanceof JSONObject) {
            // opt returns null for an absent key, matching the null that readField gives for a
            // missing field.
            Object json = ((JSONObject) obj).opt(member);
            return new ObjectValue(json);
        } else {
            Object val = readField(obj, obj.getClass(), member);
            return new ObjectValue(val);
        }
    }

    @Override
    public Script<Object> evaluate(Script<Object> left, Script<Identifier> right) {
        Object obj = left.getValue();
        if (obj == null) {
            return new ObjectValue(null);
        }
        String member = right.getValue().getName();
        if (obj instanceof JSONObject) {
            Object json = ((JSONObject) obj).opt(member);
            return new ObjectValue(json);
        } else {
            Object val = readField(obj, obj.getClass(), member);
            return new ObjectValue(val);
        }
    }
}
