/*
 * Callback the swipe helper uses to report a finished swipe, its direction and the row's adapter
 * position.
 */
package com.dalvinor.automecanica.ui.client.main.myVehicles.swipe;

import androidx.recyclerview.widget.RecyclerView;

public interface RecyclerViewItemTouchHelperListener {
    void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
}
