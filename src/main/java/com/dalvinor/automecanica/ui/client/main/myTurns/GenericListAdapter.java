/*
 * Shows a list of GenericObjectList items as cards, each with an image, title, subtitle and
 * description. It colours the cards alternately and passes the clicked item to an OnClickItem
 * callback. Items are inflated from the item_promotions layout, and Glide fills the image from the
 * item's photo value.
 */
package com.dalvinor.automecanica.ui.client.main.myTurns;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;

import java.util.ArrayList;

public class GenericListAdapter extends RecyclerView.Adapter<GenericListAdapter.ViewHolder> {

    /**
     * Receives the bound GenericObjectList itself, passed as an Object.
     */
    interface OnClickItem {
        void onClickItem(Object object);
    }

    /**
     * The list is used by reference. getItemCount and binding read it directly, so changing it
     * requires a matching notify call by whoever owns it.
     */
    private ArrayList<GenericObjectList> list;
    private OnClickItem onClickItem;

    GenericListAdapter(ArrayList<GenericObjectList> list, OnClickItem onClickItem) {
        this.list = list;
        this.onClickItem = onClickItem;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promotions, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.onBind(list.get(position), backgroundColor(position, holder.itemView.getContext().getResources()));
    }

    /**
     * Even positions get bgAdapterMain and odd ones bgAdapterSecondary. For example, position 0
     * uses the main colour and position 3 the secondary one, giving striped rows.
     */
    private int backgroundColor(int pos, Resources resources) {
        if (pos % 2 == 0)
            return resources.getColor(R.color.bgAdapterMain);
        return resources.getColor(R.color.bgAdapterSecondary);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        CardView cardViewParent;
        TextView mTitle, mSubtitle, mDescription;
        ImageView mImage;

        public ViewHolder(View itemView) {
            super(itemView);
            cardViewParent = itemView.findViewById(R.id.cardViewParent);
            mTitle = itemView.findViewById(R.id.mTitle);
            mSubtitle = itemView.findViewById(R.id.mSubtitle);
            mDescription = itemView.findViewById(R.id.mDescription);
            mImage = itemView.findViewById(R.id.mImage);
        }

        void onBind(GenericObjectList object, int color) {
            cardViewParent.setBackgroundColor(color);

            // dontAnimate makes Glide show the image without its fade-in, so a recycled card does
            // not fade from the previous item's picture.
            Glide.with(itemView.getContext()).load(object.getPhoto()).dontAnimate().into(mImage);
            mTitle.setText(object.getTitle());
            mSubtitle.setText(object.getSubtitle());
            mDescription.setText(object.getDescription());

            // The listener is set again on every bind, so a recycled holder reports the object it
            // currently shows, not an earlier one.
            itemView.setOnClickListener(v -> onClickItem.onClickItem(object));
        }
    }

}
