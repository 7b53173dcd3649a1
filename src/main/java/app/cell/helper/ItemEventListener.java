/*
 * Callback for an item removed, changed or moved in a RecyclerView; moves report both positions.
 */
package app.cell.helper;

import android.support.v7.widget.RecyclerView;

public interface ItemEventListener {

    void onItemRemoved(RecyclerView viewHolder, int position);

    void onItemChanged(RecyclerView viewHolder, int position);

    void onItemMoved(RecyclerView viewHolder, int fromPosition, int toPosition);
}
