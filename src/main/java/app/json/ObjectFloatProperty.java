/*
 * Subclasses supply a float setter, and the boxed set override unboxes into it, so a null value
 * throws.
 */
package app.json;

import android.util.Property;

public abstract class ObjectFloatProperty<T> extends Property<T, Float> {

	public ObjectFloatProperty(String name) {
		super(Float.class, name);
	}

	public abstract void setFloatValue(T object, float value);

	@Override
	public final void set(T object, Float value) {
		setFloatValue(object, value);
	}
}
