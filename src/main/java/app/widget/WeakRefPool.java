/*
 * Keeps weak references in a fixed-size array filled from slot 0 upward; add is synchronized and
 * returns false once every slot is used, never replacing an entry.
 */
package app.widget;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;

public final class WeakRefPool<T> {

    public WeakReference<T>[] items;
    public int index = -1;

    public WeakRefPool() {
        this(5);
    }

    public WeakRefPool(int capacity) {
        items = (WeakReference<T>[]) Array.newInstance(WeakReference.class, capacity);
    }

    public synchronized boolean add(T item) {
        // index is the last filled slot, -1 when empty; with the default capacity of 5, five adds
        // succeed and the sixth returns false.
        if (index == -1 || index < (items.length - 1)) {
            index++;
            items[index] = new WeakReference<>(item);
            return true;
        }
        return false;
    }
}
