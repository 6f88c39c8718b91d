/*
 * Binds coupons to list rows. It holds the list passed in by reference, so deleteItem also changes
 * the caller's list. Rows alternate between two background colors by position. Each row shows a
 * picture loaded with Glide, the brand in red and the description. Taps are forwarded to the host
 * through OnClickItem, and the host drives updates through setNewList, getItem and deleteItem.
 */
package com.dalvinor.automecanica.ui.client.main.promotion.myCoupons;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Coupon;

import java.util.ArrayList;

public class MyCouponsAdapter extends RecyclerView.Adapter<MyCouponsAdapter.ViewHolder> {
    interface OnClickItem {
        void onClickItem(Coupon coupon);
    }

    /**
     * Same instance the host passed in; it is not copied.
     */
    private ArrayList<Coupon> listCoupons;
    private OnClickItem onClickItem;

    MyCouponsAdapter(ArrayList<Coupon> listCoupons, OnClickItem onClickItem) {
        this.listCoupons = listCoupons;
        this.onClickItem = onClickItem;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_coupons, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The background is chosen from the row's position, not from the coupon.
        holder.onBind(listCoupons.get(position), backgroundColor(position, holder.itemView.getContext().getResources()));
    }


    /**
     * Even positions (0, 2, …) get the main color and odd positions (1, 3, …) get the secondary
     * one.
     */
    private int backgroundColor(int position, Resources resources) {
        if (position % 2 == 0) {
            return resources.getColor(R.color.bgAdapterMain);
        } else {
            return resources.getColor(R.color.bgAdapterSecondary);
        }
    }

    @Override
    public int getItemCount() {
        return listCoupons.size();
    }

    /**
     * Swaps in the new list reference and redraws every row.
     */
    void setNewList(ArrayList<Coupon> listCoupons) {
        this.listCoupons = listCoupons;
        notifyDataSetChanged();
    }

    Coupon getItem(int position) {
        // Only the upper bound is checked: with 3 coupons, position 3 returns null.
        if (listCoupons != null && listCoupons.size() > position) {
            return listCoupons.get(position);
        }
        return null;
    }

    /**
     * position must be a valid index; remove shifts later coupons up by one and the removal is
     * animated.
     */
    void deleteItem(int position) {
        listCoupons.remove(position);
        notifyItemRemoved(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout mViewForeground;
        TextView mSubtitle;
        TextView mDescription;
        ImageView mImage;
        public ViewHolder(View itemView) {
            super(itemView);
            mViewForeground = itemView.findViewById(R.id.mViewForeground);
            mSubtitle = itemView.findViewById(R.id.mSubtitle);
            mDescription = itemView.findViewById(R.id.mDescription);
            mImage = itemView.findViewById(R.id.mImage);
        }

        void onBind(Coupon coupon, int background) {
            mViewForeground.setBackgroundColor(background);
            // The placeholder shows until the picture loads and is also used when loading fails.
            Glide.with(itemView.getContext()).load(coupon.getPicture())
                    .dontAnimate()
                    .placeholder(R.drawable.img_lepo)
                    .into(mImage);

            mSubtitle.setText(coupon.getBrand());
            mSubtitle.setTextColor(itemView.getResources().getColor(R.color.redColor));
            itemView.findViewById(R.id.mSubtitle);
            mDescription.setText(coupon.getDescription());
            // The listener is set again on every bind, so a recycled row reports the coupon it
            // currently shows.
            itemView.setOnClickListener(view12 -> {
                onClickItem.onClickItem(coupon);
            });
        }
    }
}
