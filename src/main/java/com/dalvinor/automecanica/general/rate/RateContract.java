/*
 * Defines the two sides of the rating screen. The presenter loads a provider's reviews and
 * coupons, submits a rating, and redeems or claims coupons, and it also inherits the
 * provider-contact call from ServiceProvider.ProviderContact. The view shows list loaders, lists,
 * messages and errors, and it inherits its progress and error dialogs from LoaderView.
 */
package com.dalvinor.automecanica.general.rate;

import com.dalvinor.automecanica.contracts.LoaderView;
import com.dalvinor.automecanica.data.entity.CouponCuponStar;
import com.dalvinor.automecanica.data.entity.Review;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.ui.client.main.promotion.PromotionsAdapter;

import java.util.List;

public interface RateContract {

    interface Presenter extends ServiceProvider.ProviderContact {

        void onDestroy();

        void getReviews(Integer providerId);

        void getCoupons(Integer providerId);

        void rate(float rate, String comment, ServiceProvider provider);

        void couponRedeem(int id);

        void onAcceptGetDiscount(CouponCuponStar cuponStar);
    }

    interface View extends LoaderView {

        void displayCoupons(List<PromotionsAdapter.ItemAdapter> coupons);

        void onRateSuccess();

        void showError(String s);

        void onSuccessAddCoupon();

        void showMessagePostCoupon(String message);

        void displayReviews(List<Review> list);

        void showLoadingRecycler();
    }

}
