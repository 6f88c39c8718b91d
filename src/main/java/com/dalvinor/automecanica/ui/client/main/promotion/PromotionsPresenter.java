/*
 * Loads promotion lists and claims or redeems coupons for PromotionsFragment. Most calls run on a
 * background scheduler and deliver on the main thread. The full list zips the catalog and
 * CuponStar requests into one list of ItemAdapter rows, while a provider list comes from the
 * catalog request alone. Claiming a CuponStar coupon takes two steps: post it to CuponStar, then
 * parse the returned code and save it on the user's account. Every subscription goes into one
 * CompositeDisposable that onCleared disposes, and onError maps failures to alerts and list
 * messages.
 */
package com.dalvinor.automecanica.ui.client.main.promotion;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Coupon;
import com.dalvinor.automecanica.data.entity.CouponCuponStar;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.ApiClientCuponStarProxy;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.AddCouponRequest;
import com.dalvinor.automecanica.data.remote.response.CouponCatalogsResponse;
import com.dalvinor.automecanica.data.remote.response.CouponCuponStarResponse;
import com.dalvinor.automecanica.data.remote.response.PostCouponResponse;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.adapter.rxjava2.HttpException;

public class PromotionsPresenter implements PromotionsContract.Presenter {

    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private WeakReference<Context> context;
    private PromotionsContract.View view;
    /**
     * Cached on the first token lookup and not refreshed afterwards.
     */
    private UserClient userClient = null;
    /**
     * Set while a CuponStar claim is in flight, so repeated accepts are ignored. It is cleared on
     * post success, on the final save and in onError.
     */
    private boolean isAddingCoupon = false;

    PromotionsPresenter(WeakReference<Context> context, @NonNull PromotionsContract.View view) {
        this.context = context;
        this.view = view;
    }

    public void setView(PromotionsContract.View view) {
        this.view = view;
    }

    /**
     * This method retrieves the user's token.
     *
     * @return accessToken
     */
    private String getAccessTokenUser() {
        // Prefers the stored client user and falls back to the provider user. The first result is
        // kept for every later call.
        if (userClient == null)
            userClient = AppPreference.getUser(context.get()) != null ?
                    AppPreference.getUser(context.get()) : AppPreference.getUserProvider(context.get());
        return userClient.getAccessToken();
    }

    @Override
    public void getDiscounts() {
        view.showProgressDialog();
        // getCouponCatalogs and getCouponStar are built here on the calling thread, so the token
        // lookup runs before subscribeOn applies. zipWith waits for both lists and appends the
        // CuponStar rows after the catalog rows. For example, 3 catalog coupons and 2 star coupons
        // give 5 rows, with the star rows at indexes 3 and 4. If either request fails, the whole
        // load fails.
        compositeDisposable.add(getCouponCatalogs()
                .zipWith(getCouponStar(), (catalogs, stars) -> {
                    catalogs.addAll(stars);
                    return catalogs;
                }).toObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    view.showDiscounts(response);
                    view.hideProgressDialog();
                }, error -> {
                    // A failed load is only logged. The list is left unchanged and no alert is
                    // shown.
                    Log.i("Error Get Discount: ", String.valueOf(error.getMessage()));
                    view.hideProgressDialog();
                })
        );
    }

    private void onError(Throwable error) {
        isAddingCoupon = false;
        view.hideProgressDialog();
        if (error != null) {
            // The 404 case is matched by message text and shows only an alert, while the other
            // non-null branches also replace the list with the message. A null error puts the
            // internet message in the list without an alert.
            if ("HTTP 404 Not Found".equalsIgnoreCase(error.getMessage())) view.showErrorAlert(context.get().getString(R.string.error_generic));
            else if (error instanceof HttpException) {
                String errorMessage = EquineServices.attendError((HttpException) error).getError();
                view.showErrorAlert(errorMessage);
                view.setAdapterError(errorMessage);
            } else if (error instanceof IOException) {
                view.showErrorAlert(context.get().getString(R.string.error_internet));
                view.setAdapterError(context.get().getString(R.string.error_internet));
            } else {
                view.showErrorAlert(context.get().getString(R.string.error_generic));
                view.setAdapterError(context.get().getString(R.string.error_generic));
            }
        } else view.setAdapterError(context.get().getString(R.string.error_internet));
    }

    private void onSuccess(ArrayList<CouponCuponStar> coupons) {
        view.hideProgressDialog();
    }

    @Override
    public void onCleared() {
        // Disposing cancels every held subscription, and the view reference is dropped as well.
        if (!compositeDisposable.isDisposed())
            compositeDisposable.dispose();
        this.view = null;
    }

    @Override
    public void clickSeeMyCoupons() {
        view.startMyCouponsActivity();
    }

    @Override
    public void onAcceptGetDiscount(CouponCuponStar coupon) {
        // The flag blocks a second claim until the first one ends in success or error.
        if (isAddingCoupon) return;
        isAddingCoupon = true;
        postDiscount(coupon);
    }

    private void postDiscount(CouponCuponStar couponCuponStar) {
        compositeDisposable.add(ApiClientCuponStarProxy.postCoupon(couponCuponStar.getId())
                .subscribe(response -> onSuccessPost(response, couponCuponStar), this::onError));
    }

    private void onSuccessPost(PostCouponResponse response, CouponCuponStar couponCuponStar) {
        isAddingCoupon = false;
        // A missing success message counts as failure and only shows an alert. Otherwise the user
        // sees the short description and the message, and the code is saved to their account.
        if (response.getSuccessMessage() != null) {
            view.showMessagePostCoupon(couponCuponStar.getDescriptionShort() + "\n\n" + response.getSuccessMessage());
            addCouponToUser(couponCuponStar, response);
        } else view.showErrorAlert(context.get().getString(R.string.error_add_coupon));
    }

    private void addCouponToUser(CouponCuponStar couponCuponStar, PostCouponResponse response) {
        String[] arrayCoupon = response.getSuccessMessage().split(":");
        // The success message must split on colons into exactly three parts, with the third
        // holding the code; otherwise nothing is saved. For a:b:"X1" the code is X1 once the
        // quotes are removed.
        if (arrayCoupon.length != 3) return;
        String cupon = arrayCoupon[2].replace("\"", "");
        compositeDisposable.add(EquineServices.getServiceClientV2()
                .addCouponUser(new AddCouponRequest(getAccessTokenUser(), couponCuponStar.getName(), couponCuponStar.getDescriptionShort(), couponCuponStar.getCategoryName(), couponCuponStar.getCompanyName(), cupon, couponCuponStar.getMainPhoto(), couponCuponStar.getExpirationDate()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSuccessAddCoupon, this::onError));
    }

    private void onSuccessAddCoupon(Coupon coupon) {
        isAddingCoupon = false;
        view.onSuccessAddCoupon();
    }

    @Override
    public void couponRedeem(int couponId) {
        // Redeeming shows no progress dialog and is not guarded by isAddingCoupon. Success uses
        // the same snackbar as a claimed coupon.
        compositeDisposable.add(EquineServices.getServiceClientV2().couponRedeem(getAccessTokenUser(), couponId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    view.onSuccessAddCoupon();
                }, this::onError));
    }

    @Override
    public void getProviderCoupons(Integer mProviderId) {
        // observeOn is placed before the mapping, so unpacking the coupons and wrapping each one
        // as an ItemAdapter happen on the main thread. Every element is cast to Coupon.
        compositeDisposable.add(EquineServices.getServiceClientV2().couponCatalogs(getAccessTokenUser(), mProviderId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(new Function<CouponCatalogsResponse, Iterable<?>>() {
                    @Override
                    public Iterable<?> apply(CouponCatalogsResponse response) throws Exception {
                        return response.getCoupons();
                    }
                }).map(element -> new PromotionsAdapter.ItemAdapter((Coupon) element))
                .toList()
                .subscribe(response -> {
                    // Results are shown only while a view is attached.
                    if(view != null) {
                        view.showDiscounts(response);
                    }
                }, error -> view.hideProgressDialog()));
    }

    private Single<List<PromotionsAdapter.ItemAdapter>> getCouponStar() {
        // Unpacks the CuponStar response into one ItemAdapter per coupon, casting each element to
        // CouponCuponStar, and collects them into a single list.
        return EquineServices.getServiceClientCuponStar().getCoupons()
                .flatMapIterable(new Function<CouponCuponStarResponse, Iterable<?>>() {
                    @Override
                    public Iterable<?> apply(CouponCuponStarResponse response) throws Exception {
                        return response.getListCoupons();
                    }
                }).map(element -> new PromotionsAdapter.ItemAdapter((CouponCuponStar) element))
                .toList();
    }

    private Single<List<PromotionsAdapter.ItemAdapter>> getCouponCatalogs() {
        // Passes null where getProviderCoupons passes a provider id. The token is read when this
        // chain is built, not when it is subscribed.
        return EquineServices.getServiceClientV2().couponCatalogs(getAccessTokenUser(), null)
                .flatMapIterable(new Function<CouponCatalogsResponse, Iterable<?>>() {
                    @Override
                    public Iterable<?> apply(CouponCatalogsResponse response) throws Exception {
                        return response.getCoupons();
                    }
                }).map(element -> new PromotionsAdapter.ItemAdapter((Coupon) element))
                .toList();
    }
}
