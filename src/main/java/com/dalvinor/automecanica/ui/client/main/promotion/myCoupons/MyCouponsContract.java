/*
 * Defines the calls between the coupon screens and the presenter: the view receives lists,
 * deletion results and loader calls, and the presenter loads and deletes coupons.
 */
package com.dalvinor.automecanica.ui.client.main.promotion.myCoupons;

import com.dalvinor.automecanica.contracts.LoaderView;
import com.dalvinor.automecanica.data.entity.Coupon;

import java.util.ArrayList;

interface MyCouponsContract {

    interface View extends LoaderView {
        void showCoupons(ArrayList<Coupon> listCoupons);
        /**
         * position is the row index that was passed to deleteCouponUser.
         */
        void onSuccessDeleteCoupon(int position);
    }

    interface Presenter {
        void onCleared();
        String getAccessTokenUser();
        void getCoupons();
        void deleteCouponUser(int couponId, int position);
    }
}
