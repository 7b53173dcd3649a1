package app.cell.helper;

import a.b.h.g.a1;

public interface ItemEventListener {

    void onItemRemoved(a1 viewHolder, int position);

    void onItemChanged(a1 viewHolder, int position);

    /**
     * Moves report both the old and the new position.
     */
    void onItemMoved(a1 viewHolder, int fromPosition, int toPosition);
}
