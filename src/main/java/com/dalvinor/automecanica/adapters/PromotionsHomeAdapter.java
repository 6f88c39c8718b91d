/*
 * Shows promotion cards for the home screen, each with a photo and title taken either from a
 * starred coupon or from a plain coupon. Cards alternate between two background colours by
 * position, and an optional width makes each card a square of that size. A card click passes its
 * ItemAdapter to the PromotionsAdapter.OnClickItem given to the constructor.
 */
package com.dalvinor.automecanica.adapters;

import android.content.res.Resources;
import android.os.Build;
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
import com.dalvinor.automecanica.ui.client.main.promotion.PromotionsAdapter;
import com.dalvinor.automecanica.ui.client.main.promotion.PromotionsAdapter.ItemAdapter;

import java.util.ArrayList;

public class PromotionsHomeAdapter extends RecyclerView.Adapter<PromotionsHomeAdapter.ViewHolder> {

    private ArrayList<ItemAdapter> listCoupons;
    private PromotionsAdapter.OnClickItem onClickItem;
    /**
     * Null means the card keeps the size from the layout.
     */
    private Integer width;

    public PromotionsHomeAdapter(ArrayList<ItemAdapter> list, PromotionsAdapter.OnClickItem onClickItem) {
        this.listCoupons = list;
        this.onClickItem = onClickItem;
    }

    /**
     * The width is applied only when rows are created, so it must be set before the list inflates
     * its rows to affect them.
     */
    public void setWidth(Integer width) {
        this.width = width;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promotion_home, parent, false);
        if (width != null) {
            ViewGroup.LayoutParams param = view.findViewById(R.id.mCardView).getLayoutParams();
            // Width and height both take the given value, giving square cards.
            param.width = width;
            param.height = width;
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The colour is picked per position at bind time, so a recycled card is recoloured for its
        // new slot.
        holder.onBind(listCoupons.get(position), backgroundColor(position, holder.itemView.getContext().getResources()));
    }

    private int backgroundColor(int position, Resources resources) {
        // Even positions such as 0 and 2 use bgAdapterMain, odd ones bgAdapterSecondary.
        if ((position % 2) == 0) {
            return resources.getColor(R.color.bgAdapterMain);
        } else {
            return resources.getColor(R.color.bgAdapterSecondary);
        }
    }

    @Override
    public int getItemCount() {
        return listCoupons.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle;
        ImageView mPhoto;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.mTitle);
            mPhoto = itemView.findViewById(R.id.mPhoto);
        }

        void onBind(ItemAdapter itemAdapter, int backgroundColor) {
            String photo;
            String title;
            // The starred flag decides which coupon object supplies the photo and title; the other
            // one is not read.
            if (itemAdapter.getIsCouponStar()) {
                photo = itemAdapter.getCouponCuponStar().getMainPhoto();
                title = itemAdapter.getCouponCuponStar().getName();
            } else {
                photo = itemAdapter.getCoupon().getPicture();
                title = itemAdapter.getCoupon().getName();
            }

            // Clipping to the outline is available from API 21, so older devices show the photo
            // unclipped.
            if (Build.VERSION.SDK_INT >= 21) {
                mPhoto.setClipToOutline(true);
            }
            Glide.with(itemView.getContext())
                    .load(photo)
                    .dontAnimate()
                    .into(mPhoto);
            mTitle.setText(title);
            ((CardView) itemView.findViewById(R.id.mCardView)).setCardBackgroundColor(backgroundColor);
            itemView.setOnClickListener(v -> outer().onClickItem.onClickItem(itemAdapter));
        }

        private PromotionsHomeAdapter outer() {
            return PromotionsHomeAdapter.this;
        }
    }

    public interface OnClickItem {
        void onClickItem(ItemAdapter itemAdapter);
    }
}
