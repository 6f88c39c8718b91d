/*
 * Drives the client home screen by fetching data over RxJava streams, turning responses into view
 * models and passing results or errors to the HomeClientContract.View on the main thread. Every
 * request's Disposable goes into one CompositeDisposable, so clearSubscription cancels all pending
 * work at once. Claiming a coupon runs in order: onAcceptGetDiscount, postDiscount, onSuccessPost,
 * addCouponToUser, onSuccessAddCoupon. The isAddingCoupon flag blocks a second claim until a
 * success step or onError clears it. The user is read once in the constructor, and its id and
 * access token are reused by most requests.
 */
package com.dalvinor.automecanica.ui.client.main.home;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.dalvinor.automecanica.EquineApplication;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.Coupon;
import com.dalvinor.automecanica.data.entity.CouponCuponStar;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.entity.UserProvider;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.ApiClientCuponStarProxy;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.AddCouponRequest;
import com.dalvinor.automecanica.data.remote.requests.MyRequestServiceRequest;
import com.dalvinor.automecanica.data.remote.requests.RegisterDeviceTokenRequest;
import com.dalvinor.automecanica.data.remote.requests.ServiceProviderRequest;
import com.dalvinor.automecanica.data.remote.response.CategoryResponse;
import com.dalvinor.automecanica.data.remote.response.CouponCatalogsResponse;
import com.dalvinor.automecanica.data.remote.response.CouponCuponStarResponse;
import com.dalvinor.automecanica.data.remote.response.PostCouponResponse;
import com.dalvinor.automecanica.data.remote.response.RegisterDeviceTokenRespons;
import com.dalvinor.automecanica.ui.client.main.promotion.PromotionsAdapter;
import com.dalvinor.automecanica.utils.Util;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.adapter.rxjava2.HttpException;

public class HomeClientPresenter implements HomeClientContract.Presenter{

    private Context context;
    private HomeClientContract.View view;
    /**
     * Holds the Disposable of every request; clearSubscription cancels them.
     */
    private CompositeDisposable mCompositeSubscriptions;
    /**
     * Cached once in the constructor. registerDeviceToken, addCouponToUser, couponRedeem and
     * getCouponCatalogs read its id or access token, while getWorkShop reads its own copy from
     * AppPreference.
     */
    private UserClient user;
    /**
     * Guard for the coupon claim flow. onAcceptGetDiscount sets it, and onSuccessPost,
     * onSuccessAddCoupon and onError clear it.
     */
    private boolean isAddingCoupon = false;

    public HomeClientPresenter(Context context, HomeClientContract.View view) {
        this.context = context;
        this.view = view;
        mCompositeSubscriptions = new CompositeDisposable();
        user = Util.getUser(this.context);
    }

    /**
     * Callbacks that are still pending read the field when they deliver, so their results go to
     * the view set here.
     */
    public void setView(HomeClientContract.View view) {
        this.view = view;
    }

    @Override
    public void registerDeviceToken(String token) {
        // Pairs the push token with the cached user's id, so the user must already be stored when
        // this runs.
        RegisterDeviceTokenRequest request = new RegisterDeviceTokenRequest(token, user.getId());
        // Uses the three-callback subscribe: the success log runs on completion, not when a
        // response arrives, and a failure is only logged.
        mCompositeSubscriptions.add(
                EquineServices.getServiceClientEquine().registerDeviceToken(request)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Consumer<RegisterDeviceTokenRespons>() {
                                    @Override
                                    public void accept(RegisterDeviceTokenRespons response) {

                                    }
                                },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                        Log.d("Register Device Token", "Failed");

                                    }
                                },
                                new Action() {
                                    @Override
                                    public void run() {
                                        Log.d("Register Device Token", "Success token: " + token);
                                    }
                                }
                        )
        );
    }

    @Override
    public void onAcceptGetDiscount(CouponCuponStar couponCuponStar) {
        // A second tap while a claim is in progress is dropped. Nothing is queued, and the flag
        // stays set until a later step or onError clears it.
        if (isAddingCoupon) return;
        isAddingCoupon = true;
        postDiscount(couponCuponStar);
    }

    private void postDiscount(final CouponCuponStar couponCuponStar) {
        // No schedulers are applied here, so the thread these callbacks run on depends on the
        // stream that postCoupon returns.
        mCompositeSubscriptions.add(
                ApiClientCuponStarProxy.postCoupon(couponCuponStar.getId())
                        .subscribe(
                                new Consumer<PostCouponResponse>() {
                                    @Override
                                    public void accept(PostCouponResponse response) {
                                        onSuccessPost(response, couponCuponStar);
                                    }
                                },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable e) {
                                        onError(e);
                                    }
                                })
        );
    }

    /**
     * Clears the flag before addCouponToUser starts, so a new claim can begin while the coupon is
     * still being saved to the user.
     */
    private void onSuccessPost(PostCouponResponse response, CouponCuponStar couponCuponStar) {
        isAddingCoupon = false;
        // A null success message counts as a failed claim: the user sees the add-coupon error and
        // nothing is saved.
        if (response.getSuccessMessage() != null) {
            view.showMessagePostCoupon(couponCuponStar.getDescriptionShort() + "\n\n" + response.getSuccessMessage());
            addCouponToUser(couponCuponStar, response);
        } else {
            view.showErrorAlert(context.getString(R.string.error_add_coupon));
        }
    }

    private void addCouponToUser(CouponCuponStar couponCuponStar, PostCouponResponse response){
        // Example: the message a:b:"XYZ" splits into three parts and gives the code XYZ once the
        // quotes are removed. With any other number of colons the method returns without saving
        // and without telling the view.
        String[] words = response.getSuccessMessage().split(":");

        if (words.length != 3) return;

        // The promo code is the third colon-separated part of the message
        String code = words[2].replace("\"","");

        // Stores the claimed coupon on the user's account with the access token, the coupon's
        // display fields and the extracted code. Failures go to onError.
        mCompositeSubscriptions.add(
                EquineServices.getServiceClientV2().addCouponUser(
                        new AddCouponRequest(
                                user.getAccessToken(),
                                couponCuponStar.getName(),
                                couponCuponStar.getDescriptionShort(),
                                couponCuponStar.getCategoryName(),
                                couponCuponStar.getCompanyName(),
                                code,
                                couponCuponStar.getMainPhoto(),
                                couponCuponStar.getExpirationDate()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Coupon>() {

                            @Override
                            public void accept(Coupon coupon) {
                                onSuccessAddCoupon(coupon);
                            }
                        },
                                new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) {
                                onError(e);
                            }}
                        )
        );
    }

    /**
     * The final step of a successful claim; it clears the guard and tells the view.
     */
    private void onSuccessAddCoupon(Coupon coupon) {
        isAddingCoupon = false;
        view.onSuccessAddCoupon();
    }

    @Override
    public void couponRedeem(int couponId) {
        // Redeems by coupon id and reports success through the same onSuccessAddCoupon callback
        // used when adding a coupon.
        mCompositeSubscriptions.add(
                EquineServices.getServiceClientV2().couponRedeem(
                        user.getAccessToken(),
                        couponId)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Coupon>() {

                            @Override
                            public void accept(Coupon response) {
                                view.onSuccessAddCoupon();
                            }
                        }, new Consumer<Throwable>() {

                            @Override
                            public void accept(Throwable throwable) {
                                onError(throwable);
                            }
                        }));
    }

    /**
     * Shared error handler. It always clears the claim guard and hides the progress dialog. It
     * then chooses the alert text: an exact message of "HTTP 404 Not Found" gives the generic
     * text, an HttpException gives the server's error from EquineServices.attendError, an
     * IOException gives the internet text, and anything else gives the generic text.
     */
    private void onError(Throwable e) {
        isAddingCoupon = false;
        view.hideProgressDialog();
        if (e != null) {
            if ("HTTP 404 Not Found".equalsIgnoreCase(e.getMessage())) {
                view.showErrorAlert(context.getString(R.string.error_generic));
            } else if (e instanceof HttpException) {
                //Los errores de validacion del servicio
                String msgError = EquineServices.attendError(((HttpException) e)).getError();
                view.showErrorAlert(msgError);
                view.setAdapterError(msgError);
            } else if (e instanceof IOException) {
                //Problemas de internet o de conexion
                String msgError = context.getString(R.string.error_internet);
                view.showErrorAlert(msgError);
                view.setAdapterError(msgError);
            } else {
                //Aqui caen todos los errores desconocidos
                String msgError = context.getString(R.string.error_generic);
                view.showErrorAlert(msgError);
                view.setAdapterError(msgError);
            }
        } else {
            // Runs only for a null throwable, which gets the internet text.
            view.setAdapterError(context.getString(R.string.error_internet));
        }
    }

    @Override
    public void clearSubscription() {
        // Cancels the pending requests but keeps the composite usable: the presenter is re-bound
        // to the next view of the same fragment.
        mCompositeSubscriptions.clear();
    }

    @Override
    public void getDiscounts() {
        // Zips the two coupon sources, so the list is emitted only when both succeed. The
        // CuponStar items come after the catalog items: for example, 3 catalog plus 2 CuponStar
        // give 5 items with the catalog ones first. If either source fails, the error is logged
        // and passed to onError.
        mCompositeSubscriptions.add(
                getCouponCatalogs()
                        .zipWith(getCouponStar(),
                            new BiFunction<List<PromotionsAdapter.ItemAdapter>,  List<PromotionsAdapter.ItemAdapter>,
                                List<PromotionsAdapter.ItemAdapter>>() {
                                @Override
                                public List<PromotionsAdapter.ItemAdapter> apply(List<PromotionsAdapter.ItemAdapter> itemsCC,
                                                                                 List<PromotionsAdapter.ItemAdapter> itemAdaptersCS) {
                                    // Mutates the catalog list in place; it is a fresh list built
                                    // by toList, so no other holder sees the change.
                                    itemsCC.addAll(itemAdaptersCS);
                                    return itemsCC;
                                }
                            })
                        .toObservable()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Consumer<List<PromotionsAdapter.ItemAdapter>>() {
                                    @Override
                                    public void accept(List<PromotionsAdapter.ItemAdapter> coupons) {
                                        view.showDiscounts(coupons);
                                    }
                                },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                        Log.i("Error Get Discount: ", String.valueOf(throwable.getMessage()));
                                        onError(throwable);
                                    }
                                }
                        )
        );
    }

    private Single<List<PromotionsAdapter.ItemAdapter>> getCouponStar(){
        // Flattens the response's coupon list into items and casts each one to CouponCuponStar,
        // because the Iterable<?> return type makes elements Object. toList emits only after the
        // source completes.
        return EquineServices.getServiceClientCuponStar().getCoupons()
                .flatMapIterable(new Function<CouponCuponStarResponse, Iterable<?>>() {
                    @Override
                    public Iterable<?> apply(CouponCuponStarResponse response) throws Exception {
                        return response.getListCoupons();
                    }
                }).map(new Function<Object, PromotionsAdapter.ItemAdapter>() {
                            @Override
                            public PromotionsAdapter.ItemAdapter apply(Object o)
                                    throws Exception {
                                return new PromotionsAdapter.ItemAdapter((CouponCuponStar) o);
                            }})
                .toList();
    }

    private Single<List<PromotionsAdapter.ItemAdapter>> getCouponCatalogs() {
        // Same pattern as getCouponStar for the catalog service, sending the access token and a
        // null second argument and casting each element to Coupon.
        return EquineServices.getServiceClientV2().couponCatalogs(user.getAccessToken(), null)
                .flatMapIterable(new Function<CouponCatalogsResponse, Iterable<?>>() {
                    @Override
                    public Iterable<?> apply(CouponCatalogsResponse response) throws Exception {
                        return response.getCoupons();
                    }
                })
                .map(new Function<Object, PromotionsAdapter.ItemAdapter>() {
                    @Override
                    public PromotionsAdapter.ItemAdapter apply(Object o) throws Exception {
                        return new PromotionsAdapter.ItemAdapter((Coupon)o);
                    }})
                .toList();
    }

    @Override
    public void getNearbyJobs() {
        // With no stored provider the request goes out with none of its fields set. Otherwise each
        // coordinate uses the provider's saved value, then the device location, and is null when
        // neither exists.
        UserProvider userProvider = AppPreference.getUserProvider(context);
        MyRequestServiceRequest postRequest = new MyRequestServiceRequest();
        if (userProvider != null) {
            Location myLocation = EquineApplication.getInstance().getCurrentLocation();
            postRequest.setService_provider_id(userProvider.getId() + "");
            postRequest.setLatitude(
                    userProvider.getLatitude() != null ? userProvider.getLatitude().toString() :
                            myLocation != null ? myLocation.getLatitude() + "": null);
            postRequest.setLongitude(
                    userProvider.getLongitude() != null ? userProvider.getLongitude().toString() :
                            myLocation != null ? myLocation.getLongitude() + "": null);
            // Only the first page is ever requested here.
            postRequest.setPage(1);
        }

        Disposable disposable = EquineServices.getServiceClientEquine()
                .getPosts(postRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        posts -> {
                            ArrayList postResponseList = new ArrayList<>();
                            // Reverses the list in place, then keeps at most 10. For 15 posts this
                            // shows the last 10 of the original order, newest-last turned
                            // newest-first if the server sends them oldest first.
                            Collections.reverse(posts);
                            if (posts.size() >= 10) {
                                postResponseList.addAll(posts.subList(0,10));
                            } else {
                                postResponseList.addAll(posts);
                            }
                            view.showNearby(postResponseList);
                        },
                        throwable -> view.showNearby(null)
                );

        mCompositeSubscriptions.add(disposable);

    }

    @Override
    public void getWorkShop(Location location, Category category) {

        ServiceProviderRequest serviceProviderRequest = new ServiceProviderRequest();
        // Prefers a stored client and otherwise uses the stored provider's token and id, so one of
        // the two must be stored when this runs.
        if (AppPreference.getUser(context) != null) {
            UserClient user = AppPreference.getUser(context);
            serviceProviderRequest.setAccessToken(user.getAccessToken());
            serviceProviderRequest.setUserId(user.getId());
        } else {
            UserProvider userProvider = AppPreference.getUserProvider(context);
            serviceProviderRequest.setAccessToken(userProvider.getAccessToken());
            serviceProviderRequest.setUserId(userProvider.getId());
        }
        // Coordinates are sent as strings built by concatenation, for example 40.5 becomes "40.5".
        serviceProviderRequest.setLatitude(location.getLatitude() + "").setLongitude(location.getLongitude() + "");
        serviceProviderRequest.setPage(1);

        // A null category or an id of "0" (compared ignoring case) sends no category filter, so
        // providers of every category come back.
        if (category != null && !category.getId().equalsIgnoreCase("0")) {
            serviceProviderRequest.setCategoryId(category.getId());
        }

        // observeOn is placed before flatMapIterable, so wrapping each element with the
        // ServiceProvider constructor runs on the main thread.
        Disposable disposable = EquineServices.getServiceClient()
                .getServiceProviders(serviceProviderRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(list -> list)
                .map(ServiceProvider::new)
                .toList()
                .subscribe(new Consumer<List<ServiceProvider>>() {

                               @Override
                               public void accept(List<ServiceProvider> serviceProviders)  {
                                   List<Object> providerList = new ArrayList<>();
                                   // Keeps the first 10 providers in server order without
                                   // reordering; for example, 25 become 10.
                                   if (serviceProviders.size() >= 10) {
                                       providerList.addAll(serviceProviders.subList(0,10));
                                   } else {
                                       providerList.addAll(serviceProviders);
                                   }
                                   view.showNearby(providerList);
                               }
                           }, new Consumer<Throwable>() {

                                   @Override
                                   public void accept(Throwable e) {
                                       // Unlike getNearbyJobs, a failure here goes to the shared
                                       // onError, so the user sees an alert.
                                       onError(e);
                                   }
                               }
                );
        mCompositeSubscriptions.add(disposable);
    }

    @Override
    public void getCategories() {
        // Requests page 1 of categories, wraps each CategoryResponse in a Category, and on failure
        // passes null to showCategory.
        Disposable disposable = EquineServices.getServiceClient()
                .getCategories(1)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(new Function<List<CategoryResponse>, Iterable<?>>() {
                    @Override
                    public Iterable<?> apply(List<CategoryResponse> mCategories)
                            throws Exception {
                        return mCategories;
                    }
                })
                .map(new Function<Object, Category>() {

                    @Override
                    public Category apply(Object o){
                        return getCategories((CategoryResponse) o);
                    }

                })
                .toList()
                .subscribe(new Consumer<List<Category>>() {
                               @Override
                               public void accept(List<Category> categories) {
                                   onSuccessCategory(categories);
                               }
                           },
                        new Consumer<Throwable>() {

                            @Override
                            public void accept(Throwable e) {
                                view.showCategory(null);
                            }
                        }
                );
        mCompositeSubscriptions.add(disposable);
    }


    /**
     * A private overload with a parameter, used only by the mapping step in getCategories().
     */
    private Category getCategories(CategoryResponse category) {
        return new Category(category);
    }

    private void onSuccessCategory(List<Category> categories) {
        view.showCategory(categories);
    }
}
