/*
 * Callback for a press and a release of a card at a position.
 */
package app.cell.helper;

public interface CardEventListener {

    void onCardPressed(ItemListView parent, int position);

    void onCardReleased(ItemListView parent, int position);
}
