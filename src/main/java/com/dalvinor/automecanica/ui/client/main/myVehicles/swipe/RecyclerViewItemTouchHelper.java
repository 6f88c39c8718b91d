/*
 * Swipe-only ItemTouchHelper callback for list rows that have a foreground child with id
 * mViewForeground. Dragging never reorders rows, and a completed swipe is handed to the listener
 * passed in the constructor along with the row's adapter position. Each drawing, selection and
 * clear hook passes only that foreground child to the default UI util, so it slides while the rest
 * of the row stays in place behind it.
 */
package com.dalvinor.automecanica.ui.client.main.myVehicles.swipe;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvinor.automecanica.R;

public class RecyclerViewItemTouchHelper extends ItemTouchHelper.SimpleCallback {

    /**
     * May be null; onSwiped then does nothing.
     */
    private RecyclerViewItemTouchHelperListener listener;

    public RecyclerViewItemTouchHelper(int dragDirs, int swipeDirs, RecyclerViewItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Returning false tells ItemTouchHelper the move was not applied, so drag gestures never
        // reorder rows.
        return false;
    }

    @Override
    public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The empty-state row has no foreground and nothing to delete, so it can't be swiped.
        return viewHolder.itemView.findViewById(R.id.mViewForeground) == null ? 0 : super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        if (listener != null) {
            // getAdapterPosition() is read when the swipe ends, so it gives the row's current
            // place in the adapter rather than the position it was bound at.
            listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Only rows with mViewForeground are swiped (getSwipeDirs).
        View foregroundView = viewHolder.itemView.findViewById(R.id.mViewForeground);
        getDefaultUIUtil().clearView(foregroundView);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View foregroundView = viewHolder.itemView.findViewById(R.id.mViewForeground);
        // Translating only the foreground by dX leaves the row's other children visible where the
        // foreground has moved away.
        getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onChildDrawOver(@NonNull Canvas c, @NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View foregroundView = viewHolder.itemView.findViewById(R.id.mViewForeground);
        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // ItemTouchHelper passes a null holder when the interaction ends, so there is no view to
        // mark as selected.
        if (viewHolder != null) {
            View view = viewHolder.itemView.findViewById(R.id.mViewForeground);
            getDefaultUIUtil().onSelected(view);
        }
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // Delegates unchanged to the base mapping of relative start/end flags to left/right for
        // the given layout direction.
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }
}
