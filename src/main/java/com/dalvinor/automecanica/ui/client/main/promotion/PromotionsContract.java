/*
 * Defines the view and presenter roles for the promotions screen. The presenter loads coupon lists
 * and posts or redeems coupons, and the view shows the lists, dialogs and messages.
 */
package com.dalvinor.automecanica.ui.client.main.promotion;

import com.dalvinor.automecanica.contracts.LoaderView;
import com.dalvinor.automecanica.data.entity.CouponCuponStar;
import com.dalvinor.automecanica.ui.BasePresenterContract;

import java.util.List;

public interface PromotionsContract {
    interface View extends LoaderView {
        void showDiscounts(List<PromotionsAdapter.ItemAdapter> discounts);

        /**
         * Shows the message in place of the list; the code uses this for empty results and for
         * load errors.
         */
        void setAdapterError(String errorMessage);

        void startMyCouponsActivity();

        void showMessagePostCoupon(String couponName);

        void onSuccessAddCoupon();
    }

    interface Presenter extends BasePresenterContract {
        void getDiscounts();

        void clickSeeMyCoupons();

        void onAcceptGetDiscount(CouponCuponStar coupon);

        void couponRedeem(int couponId);

        void getProviderCoupons(Integer mProviderId);
    }
}
