/*
 * Sends a coupon code to the coupon service and returns the reply as an RxJava Single; the request
 * runs on a new thread and its result is delivered on the Android main thread, so subscribers may
 * update views directly.
 */
package com.dalvinor.automecanica.data.remote;

import com.dalvinor.automecanica.data.remote.response.PostCouponResponse;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ApiClientCuponStarProxy {



    public static Single<PostCouponResponse> postCoupon(String couponCode) {
        // Each credential and the coupon code are wrapped as text/plain parts of the request.
        RequestBody apiKey = RequestBody.create(MediaType.parse("text/plain"), "YOUR_API_KEY");
        RequestBody appId = RequestBody.create(MediaType.parse("text/plain"), "YOUR_APP_ID" );
        RequestBody appSecret = RequestBody.create(MediaType.parse("text/plain"),  "YOUR_APP_SECRET");
        RequestBody couponCodeBody = RequestBody.create(MediaType.parse("text/plain"), couponCode );
        return EquineServices.getServiceClientCuponStar().postCoupon(couponCode, apiKey, appId, appSecret, couponCodeBody)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

    }

}
