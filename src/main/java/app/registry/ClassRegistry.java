/*
 * Holds a growable list of Class objects: getInstance hands out one shared registry, addClasses
 * appends an array's entries in order, and getClasses returns the live list rather than a copy.
 */
package app.registry;

import java.util.ArrayList;

/**
 * Process-wide list of registered classes.
 */
public class ClassRegistry {

    public ArrayList<Class<?>> classes;

    public static ClassRegistry getInstance() {
        return InstanceHolder.getInstance();
    }

    public ClassRegistry() {
        classes = new ArrayList<>();
    }

    public ArrayList<Class<?>> getClasses() {
        return classes;
    }

    public void addClasses(Class<?>[] classes) {
        // A null array throws NullPointerException, and duplicate entries are kept.
        for (Class clazz : classes) {
            this.classes.add(clazz);
        }
    }

    // Lazily created shared instance.
    public static class InstanceHolder {
        public final static ClassRegistry instance = new ClassRegistry();

        public static ClassRegistry getInstance() {
            return instance;
        }
    }
}
