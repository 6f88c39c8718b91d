/*
 * Shows categories as icon-and-name tiles and reports the tapped category through a callback.
 * replaceItems swaps the whole list and refreshes every row.
 */
package com.dalvinor.automecanica.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Category;

import java.util.List;

public class CategoryHomeAdapter extends RecyclerView.Adapter<CategoryHomeAdapter.CategoryHomeViewHolder> {

    private List<Category> mCategories;
    private Callback mCallback;

    public interface Callback {
        void onClickCategory(Category category);
    }

    /**
     * The list is kept by reference, so later changes the caller makes to it appear only after a
     * notify call.
     */
    public CategoryHomeAdapter(List<Category> categories, Callback callback) {
        mCategories = categories;
        mCallback = callback;
    }

    /**
     * Redraws all rows, because no diff between the old and new lists is computed.
     */
    public void replaceItems(List<Category> categories){
        mCategories = categories;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CategoryHomeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryHomeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_home, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHomeViewHolder holder, int position) {
        holder.onBindItem(mCategories.get(position));
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    class CategoryHomeViewHolder extends RecyclerView.ViewHolder {

        ImageView mIcon;
        TextView mTitle;

        public CategoryHomeViewHolder(@NonNull View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.mIcon);
            mTitle = itemView.findViewById(R.id.mTitle);
        }

        public void onBindItem(Category category) {

            // A null or empty icon URL clears any pending Glide load and sets the placeholder directly, which also
            // replaces any image left on a recycled row.
            if (category.getIcon() != null && !category.getIcon().isEmpty()) {
                // While loading, the placeholder is shown; dontAnimate drops the transition when
                // the loaded image appears.
                Glide.with(mIcon.getContext())
                        .load(category.getIcon())
                        .dontAnimate()
                        .placeholder(R.drawable.placeholder_lepo)
                        .into(mIcon);
            } else {
                Glide.clear(mIcon);
                mIcon.setImageResource(R.drawable.placeholder_lepo);
            }
            mTitle.setText(category.getName());
            itemView.setOnClickListener(v -> {
                mCallback.onClickCategory(category);
            });
        }
    }
}
