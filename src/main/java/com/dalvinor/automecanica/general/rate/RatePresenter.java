/*
 * Drives the rating screen. Each call starts an RxJava request on a background thread, switches to
 * the main thread to report to the view, and adds its subscription to one CompositeDisposable that
 * onDestroy disposes. Reviews and coupon catalogs are loaded for a provider with the access token
 * of whichever user is stored. Claiming a discount takes two steps: the coupon is posted through
 * ApiClientCuponStarProxy, then, when a success message comes back, it is saved to the user's
 * account. isAddingCoupon blocks a second claim until the post answers.
 */
package com.dalvinor.automecanica.general.rate;

import android.content.Context;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Coupon;
import com.dalvinor.automecanica.data.entity.CouponCuponStar;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.ApiClientCuponStarProxy;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.AddCouponRequest;
import com.dalvinor.automecanica.data.remote.requests.PostContactRequest;
import com.dalvinor.automecanica.data.remote.requests.RateRequest;
import com.dalvinor.automecanica.data.remote.response.CouponCatalogsResponse;
import com.dalvinor.automecanica.data.remote.response.PostCouponResponse;
import com.dalvinor.automecanica.ui.client.main.promotion.PromotionsAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import org.json.JSONObject;

import retrofit2.adapter.rxjava2.HttpException;

public class RatePresenter implements RateContract.Presenter {

    private RateContract.View mView;
    private Context mContext;
    private CompositeDisposable mCompositeDisposable;
    /**
     * Set while a discount claim is being posted; onAcceptGetDiscount ignores calls while it is
     * true, and onSuccessPost and onSuccessAddCoupon set it back to false.
     */
    private boolean isAddingCoupon = false;

    public RatePresenter(RateContract.View view, Context activity){
        mView = view;
        mContext = activity;
        mCompositeDisposable = new CompositeDisposable();
    }

    /**
     * Drops the view and context and disposes every pending subscription, so requests still
     * running deliver nothing to the screen after it is gone.
     */
    @Override
    public void onDestroy() {
        if(mView != null){
            mView = null;
        }

        if(mContext != null){
            mContext = null;
        }

        if(mCompositeDisposable != null){
            mCompositeDisposable.dispose();
        }
    }

    /**
     * Sends the rating of the provider (the request carries no comment); success and failure reach
     * the view through onSuccess and onError.
     */
    @Override
    public void rate(float rate, String comment, ServiceProvider provider) {
        mView.showProgressDialog();
        mCompositeDisposable.add(EquineServices.getServiceClient().sendRate(new RateRequest(provider.getId(), rate + ""))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSuccess, this::onError));
    }

    private void onSuccess(JSONObject jsonObject) {
        mView.hideProgressDialog();
        mView.onRateSuccess();
    }

    /**
     * Hides the progress dialog, then picks the alert text. An HttpException shows the server's
     * error text from EquineServices.attendError, an IOException shows the no-connection string,
     * and anything else shows the generic string. A null throwable only hides the dialog.
     */
    private void onError(Throwable throwable) {
        isAddingCoupon = false;
        mView.hideProgressDialog();
        if (throwable != null){
            if (throwable instanceof HttpException) {
                mView.showErrorAlert(EquineServices.attendError((HttpException) throwable).getError());
            } else if (throwable instanceof IOException) {
                mView.showErrorAlert(mContext.getString(R.string.error_internet));
            } else {
                mView.showErrorAlert(mContext.getString(R.string.error_generic));
            }
        }
    }

    /**
     * Needs a stored client user, whose id is read without a null check. The subscription ignores
     * the result and any failure, so neither reaches the view.
     */
    @Override
    public void postProviderContact(String providerId) {
        UserClient user = AppPreference.getUser(mContext);
        PostContactRequest postContactRequest = new PostContactRequest(String.valueOf(user.getId()), providerId);

        Disposable disposable = EquineServices.getServiceClient().postContactRequest(postContactRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {}, throwable -> {});

        mCompositeDisposable.add(disposable);
    }

    @Override
    public void getReviews(Integer providerId) {
        // The list loader appears first; on failure the view gets a fixed reviews error string
        // rather than the server's message.
        mView.showLoadingRecycler();
        Disposable disposable = EquineServices.getServiceClientV2().getReviews(getAccessToken(), providerId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reviews -> mView.displayReviews(reviews), throwable -> mView.showError(mContext.getString(R.string.error_get_reviews)));

        mCompositeDisposable.add(disposable);
    }

    @Override
    public void getCoupons(Integer providerId) {
        mView.showLoadingRecycler();
        Disposable disposable = EquineServices.getServiceClientV2().couponCatalogs(getAccessToken(), providerId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(new Function<CouponCatalogsResponse, Iterable<?>>() {
                    @Override
                    public Iterable<?> apply(CouponCatalogsResponse couponCatalogsResponse) throws Exception {
                        return couponCatalogsResponse.getCoupons();
                    }
                })
                .map(o -> new PromotionsAdapter.ItemAdapter((Coupon) o))
                .toList()
                .subscribe(coupons -> {
                    // Skips the display when the view has already been cleared by onDestroy.
                    if (mView != null){
                        mView.displayCoupons(coupons);
                    }
                }, throwable -> mView.showError(mContext.getString(R.string.error_get_coupons)));

        mCompositeDisposable.add(disposable);
    }

    @Override
    public void couponRedeem(int couponId) {
        // Redeems by coupon id; success notifies the view without reading the returned coupon, and
        // failures go through onError.
        Disposable disposable = EquineServices.getServiceClientV2().couponRedeem(getAccessToken(), couponId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(coupon -> {
                    mView.onSuccessAddCoupon();
                }, throwable -> onError(throwable));

        mCompositeDisposable.add(disposable);
    }

    private void onSuccessAddCoupon(Coupon coupon) {
        isAddingCoupon = false;
        mView.onSuccessAddCoupon();
    }

    @Override
    public void onAcceptGetDiscount(CouponCuponStar coupon) {
        // Ignores repeated taps while a claim is in flight, so the same coupon is not posted
        // twice.
        if (isAddingCoupon) {
            return;
        }

        isAddingCoupon = true;
        postDiscount(coupon);
    }

    private void postDiscount(CouponCuponStar coupon) {
        // The response is paired with the claimed coupon so that its description can be shown and
        // its fields saved.
        Disposable disposable = ApiClientCuponStarProxy.postCoupon(coupon.getId()).subscribe(postCouponResponse -> {
            onSuccessPost(postCouponResponse, coupon);
        }, this::onError);

        mCompositeDisposable.add(disposable);
    }

    private void onSuccessPost(PostCouponResponse postCouponResponse, CouponCuponStar coupon) {
        isAddingCoupon = false;
        // A null success message means the claim was refused, so nothing is saved for the user.
        // Otherwise the message is shown under the coupon's short description and the coupon is
        // added to the account.
        if (postCouponResponse.getSuccessMessage() != null) {
            mView.showMessagePostCoupon(coupon.getDescriptionShort() + "\n\n" + postCouponResponse.getSuccessMessage());
            addCouponToUser(coupon, postCouponResponse);
        } else {
            mView.showErrorAlert(mContext.getString(R.string.error_add_coupon));
        }
    }

    private void addCouponToUser(CouponCuponStar coupon, PostCouponResponse postCouponResponse) {
        // The code sent is the second space-separated word of the success message: a message of
        // the form "Code ABC123 ..." gives "ABC123". A message with no space throws
        // ArrayIndexOutOfBoundsException.
        AddCouponRequest clientRequest = new AddCouponRequest(getAccessToken(),
                coupon.getName(),
                coupon.getDescriptionShort(),
                coupon.getCategoryName(),
                coupon.getCompanyName(),
                postCouponResponse.getSuccessMessage().split(" ")[1],
                coupon.getMainPhoto(),
                coupon.getExpirationDate());

        // Runs on the io scheduler; success clears the claim flag and tells the view the coupon
        // was added.
        Disposable disposable = EquineServices.getServiceClientV2().addCouponUser(clientRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(coupon1 -> {
                    onSuccessAddCoupon(coupon1);
                }, this::onError);

        mCompositeDisposable.add(disposable);
    }

    /**
     * Prefers the stored client user's token and falls back to the service provider user's token.
     */
    private String getAccessToken() {
        return AppPreference.getUser(mContext) != null ? AppPreference.getUser(mContext).getAccessToken()
                : AppPreference.getUserProvider(mContext).getAccessToken();
    }
}
