/*
 * Client home screen contract. The presenter fetches nearby jobs, workshops, discounts and
 * categories and handles coupon redemption, then sends results and messages back through the view
 * callbacks.
 */
package com.dalvinor.automecanica.ui.client.main.home;

import android.location.Location;

import com.dalvinor.automecanica.contracts.LoaderView;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.CouponCuponStar;
import com.dalvinor.automecanica.ui.client.main.promotion.PromotionsAdapter;

import java.util.List;

public interface HomeClientContract {
    /**
     * Interface constant, implicitly public static final, visible to every implementor.
     */
    Double RADIO = 0.621371;

    interface View extends LoaderView{
        void showNearby(List<Object> objects);
        void showDiscounts(List<PromotionsAdapter.ItemAdapter> objects);
        void showCategory(List<Category> objects);
        void setAdapterError(String mensaje);
        void showMessagePostCoupon(String mensaje);
        void onSuccessAddCoupon();
    }

    interface Presenter{
        void getNearbyJobs();
        void getWorkShop(Location location, Category category);
        void getDiscounts();
        void getCategories();
        void couponRedeem(int couponId);
        void registerDeviceToken(String DeviceToken);
        /**
         * Takes the whole coupon object, unlike couponRedeem, which takes only a coupon id.
         */
        void onAcceptGetDiscount(CouponCuponStar couponCuponStar);
        void clearSubscription();
    }
}
