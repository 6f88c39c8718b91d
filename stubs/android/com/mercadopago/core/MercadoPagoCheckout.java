/*
 * Billing stand-in for MercadoPago's checkout (the MercadoPago SDK and service can't be had in
 * this project). new MercadoPagoCheckout.Builder().setActivity(a).setPublicKey(k)
 * .setCheckoutPreference(p).startForPayment() ends, like the real checkout screen, by handing its
 * result to the calling Activity's onActivityResult with CHECKOUT_REQUEST_CODE (posted on the main
 * thread). It always answers unpaid: RESULT_CANCELED with a "mercadoPagoError" extra (JSON).
 * No key, setting or date changes this.
 */
package com.mercadopago.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mercadopago.exceptions.MercadoPagoError;
import com.mercadopago.preferences.CheckoutPreference;
import com.mercadopago.util.JsonUtil;

import java.lang.reflect.Method;

public class MercadoPagoCheckout {

    public static final int CHECKOUT_REQUEST_CODE = 5;
    public static final int PAYMENT_RESULT_CODE = 7;

    static final String NOT_APPROVED_MESSAGE = "El pago no fue aprobado: MercadoPago no está disponible.";

    private static final String TAG = "MercadoPagoCheckout";

    private final Activity mActivity;
    private final CheckoutPreference mPreference;

    private MercadoPagoCheckout(Builder builder) {
        this.mActivity = builder.mActivity;
        this.mPreference = builder.mPreference;
    }

    private void start() {
        if (mActivity == null) {
            throw new IllegalStateException("MercadoPagoCheckout needs an activity");
        }
        if (mPreference == null) {
            throw new IllegalStateException("MercadoPagoCheckout needs a checkout preference");
        }
        final int resultCode = Activity.RESULT_CANCELED;
        final Intent data = new Intent();
        data.putExtra("mercadoPagoError", JsonUtil.getInstance().toJson(new MercadoPagoError(NOT_APPROVED_MESSAGE)));
        Log.i(TAG, "checkout for preference " + mPreference.getId() + " answers " + resultCode);
        new Handler(Looper.getMainLooper()).post(() -> deliver(resultCode, data));
    }

    /** Hands the result to the activity as a returning checkout screen would. */
    private void deliver(int resultCode, Intent data) {
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(mActivity, CHECKOUT_REQUEST_CODE, resultCode, data);
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot deliver the checkout result", e);
        }
    }

    public static class Builder {
        private Activity mActivity;
        private String mPublicKey;
        private CheckoutPreference mPreference;

        public Builder setActivity(Activity activity) {
            this.mActivity = activity;
            return this;
        }

        public Builder setPublicKey(String publicKey) {
            this.mPublicKey = publicKey;
            return this;
        }

        public Builder setCheckoutPreference(CheckoutPreference preference) {
            this.mPreference = preference;
            return this;
        }

        public void startForPayment() {
            new MercadoPagoCheckout(this).start();
        }
    }
}
