/*
 * Single-method callback that hands an int array to its receiver.
 */
package app.listener;

public interface PositionListener {
    void onPositions(int[] ints);

}
