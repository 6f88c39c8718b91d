/*
 * Binds a list of favorite garages to item_fav rows, one row per Favorite. Each row gets a logo
 * loaded through Glide with a placeholder, plus the name and description. Rows alternate white and
 * grey backgrounds by position. A tap is forwarded to the OnClickItem listener set on the adapter.
 */
package com.dalvinor.automecanica.ui.client.main.favoritesRepairs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Favorite;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Adapter para talleres Favoritos del cliente
 */
public class FavGarageAdapter extends RecyclerView.Adapter<FavGarageAdapter.ViewHolder> {

    /**
     * Held by reference as given to the constructor; the row count and the bound data follow this
     * list.
     */
    private ArrayList<Favorite> listFavorite;
    private FavGarageAdapter.OnClickItem onClickItem;

    public interface OnClickItem {
        void onClickGarage(Favorite favoriteGarage);
    }

    /**
     * Must be set before any row is tapped, because the row listener calls it without a null
     * check.
     */
    public void setOnClickItem(FavGarageAdapter.OnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }

    public FavGarageAdapter(ArrayList<Favorite> listFavs) {
        listFavorite = listFavs;
    }

    @Override
    public FavGarageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fav, parent, false);
        return new FavGarageAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FavGarageAdapter.ViewHolder holder, int position) {
        holder.onBind(listFavorite.get(position));
    }

    @Override
    public int getItemCount() {
        return listFavorite.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mName, mDescription;
        CircleImageView mLogo;

        public ViewHolder(View itemView) {
            super(itemView);

            mLogo = (CircleImageView) itemView.findViewById(R.id.mLogo);
            mName = (TextView) itemView.findViewById(R.id.mName);
            mDescription = (TextView) itemView.findViewById(R.id.mDescription);
        }

        public void onBind(Favorite favoriteGarage) {

            // The listener is set again on every bind, so a recycled row reports the favorite it
            // currently shows rather than an earlier one.
            itemView.setOnClickListener(v -> onClickItem.onClickGarage(favoriteGarage));

            // Zebra striping by adapter position: positions 0 and 2 are white, position 1 is grey.
            if (getAdapterPosition() % 2 == 0) {
                itemView.setBackgroundResource(R.color.white);
            } else {
                itemView.setBackgroundResource(R.color.greyAdapters);
            }
            // The placeholder shows until the picture loads, and dontAnimate makes the image swap
            // in directly rather than fading.
            Glide.with(itemView.getContext())
                    .load(favoriteGarage.getPicture())
                    .dontAnimate()
                    .placeholder(R.drawable.placeholder_lepo)
                    .into(mLogo);

            mName.setText(favoriteGarage.getName());
            mDescription.setText(favoriteGarage.getDescription());
        }
    }
}
