/*
 * Renders a mixed list of promotion rows in a RecyclerView, where each row wraps either a catalog
 * coupon or a CuponStar coupon. ItemAdapter records which kind it holds. ViewHolder.onBind reads
 * that flag to pick the photo, title, subtitle and description, loads the image with Glide and
 * tints the card by row parity. Taps are forwarded, with the wrapped item, to the OnClickItem
 * given at construction.
 */
package com.dalvinor.automecanica.ui.client.main.promotion;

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
import com.dalvinor.automecanica.data.entity.Coupon;
import com.dalvinor.automecanica.data.entity.CouponCuponStar;

import java.util.ArrayList;

public class PromotionsAdapter extends RecyclerView.Adapter<PromotionsAdapter.ViewHolder> {

    /**
     * The caller's list is stored as is, not copied, and its size drives getItemCount.
     */
    private ArrayList<ItemAdapter> listCoupons;
    private OnClickItem onClickItem;

    public interface OnClickItem {
        void onClickItem(ItemAdapter coupon);
    }

    public PromotionsAdapter(ArrayList<ItemAdapter> listCoupons, OnClickItem onClickItem) {
        this.listCoupons = listCoupons;
        this.onClickItem = onClickItem;
    }

    @NonNull
    @Override
    public PromotionsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                           int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_promotions, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PromotionsAdapter.ViewHolder holder,
                                 int position) {
        holder.onBind(listCoupons.get(position), backgroundColor(position, holder.itemView.getContext().getResources()));
    }

    /**
     * The method returns the color of the element according to the position in the list.
     *
     * @param position The index of the element in the list.
     * @return The background color.
     */
    private int backgroundColor(int position, Resources resources) {
        // Alternates row colours: positions 0, 2 and 4 get the main background, and positions 1, 3
        // and 5 get the secondary one.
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
     * ViewHolder this class represents each row of the list
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        CardView cardViewParent;
        TextView mTitle, mSubtitle, mDescription;
        ImageView mImage;

        /**
         * Looks up the row views once, so each bind only sets data on them.
         */
        public ViewHolder(View v) {
            super(v);

            cardViewParent = v.findViewById(R.id.cardViewParent);
            mTitle = v.findViewById(R.id.mTitle);
            mSubtitle = v.findViewById(R.id.mSubtitle);
            mDescription = v.findViewById(R.id.mDescription);
            mImage = v.findViewById(R.id.mImage);
        }

        void onBind(ItemAdapter item, int color) {
            String image, title, subtitle, description;
            // The field mapping differs by source. A CuponStar row shows the coupon name as title
            // and its discount as subtitle. A catalog row shows the brand as title and the coupon
            // name as subtitle.
            if (item.getIsCouponStar()) {
                image = item.getCouponCuponStar().getMainPhoto();
                title = item.getCouponCuponStar().getName();
                subtitle = item.getCouponCuponStar().getDiscount();
                description = item.getCouponCuponStar().getDescriptionShort();
            } else {
                image = item.getCoupon().getPicture();
                title = item.coupon.getBrand();
                subtitle = item.getCoupon().getName();
                description = item.getCoupon().getShortDescription();
            }

            // Glide decodes the image at 280 by 190 pixels and skips the transition animation.
            Glide.with(itemView.getContext())
                    .load(image)
                    .dontAnimate()
                    .override(280, 190)
                    .into(mImage);
            mTitle.setText(title);
            mSubtitle.setText(subtitle);
            mDescription.setText(description);
            cardViewParent.setCardBackgroundColor(color);

            // The listener is set again on every bind because holders are recycled. Without this,
            // a reused row would report the item it showed before.
            itemView.setOnClickListener(view -> {
                onClickItem.onClickItem(item);
            });
        }
    }

    /**
     * Exactly one of coupon and couponCuponStar is set, chosen by the constructor used, and
     * isCouponStar records which one. The getter for the other field returns null.
     */
    public static class ItemAdapter {
        private Coupon coupon;
        private CouponCuponStar couponCuponStar;
        private Boolean isCouponStar;

        public Boolean getIsCouponStar() {
            return isCouponStar;
        }

        public Coupon getCoupon() {
            return coupon;
        }

        public CouponCuponStar getCouponCuponStar() {
            return couponCuponStar;
        }

        public ItemAdapter(CouponCuponStar couponCuponStar) {
            this.couponCuponStar = couponCuponStar;
            isCouponStar = true;
        }

        public ItemAdapter(Coupon coupon) {
            this.coupon = coupon;
            isCouponStar = false;
        }
    }
}
