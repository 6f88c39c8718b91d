/*
 * Shows a given list of payments and reports the one the user picks. Tapping a row records that
 * payment and asks the adapter to mark it selected. The select button passes the payment and the
 * dialog itself to CallbackPayment, so the caller decides when to close it. Cancel just dismisses.
 * The class also has helpers for a progress alert and an error alert that maps failures to
 * messages.
 */
package com.dalvinor.automecanica.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.PaymentAdapter;
import com.dalvinor.automecanica.data.entity.Payment;
import com.dalvinor.automecanica.data.remote.EquineServices;

import java.io.IOException;
import java.util.List;

import retrofit2.adapter.rxjava2.HttpException;

public class PaymentDialog extends Dialog {
    private RecyclerView mList;
    /**
     * Null until a row is tapped; the select button does nothing before then.
     */
    private Payment mPaymentSelected;
    private CallbackPayment mCallbackPayment;
    private List<Payment> mPaymentList;
    private SweetAlertDialog mSweetAlertDialog;
    private Context mContext;

    public PaymentDialog(@NonNull Context context, List<Payment> paymentList, CallbackPayment callbackPayment) {
        super(context);
        this.mContext = context;
        this.mPaymentList = paymentList;
        this.mCallbackPayment = callbackPayment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView in initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_payment);
        mList = findViewById(R.id.mList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mList.setLayoutManager(layoutManager);
        mList.setAdapter(new PaymentAdapter(mPaymentList, (payment, position) -> {
            mPaymentSelected = payment;
            ((PaymentAdapter) mList.getAdapter()).updateSelector(position);
        }));
        findViewById(R.id.mSelect).setOnClickListener(v -> {
            if (mPaymentSelected != null) {
                // The dialog is not dismissed here; the callback receives it and closes it when
                // ready.
                mCallbackPayment.onPaymentSelected(mPaymentSelected, this);
            }
        });
        findViewById(R.id.mCancel).setOnClickListener(v -> {
            dismiss();
        });
    }

    /**
     * HttpException shows the server's parsed error, IOException the connectivity message, and
     * anything else the generic one; a null throwable only hides the progress alert.
     */
    private void onError(Throwable e) {
        hideProgressDialog();
        if (e != null) {
            if (e instanceof HttpException) {
                showErrorAlert(EquineServices.attendError((HttpException) e).getError());
            } else if (e instanceof IOException) {
                showErrorAlert(mContext.getString(R.string.error_internet));
            } else {
                showErrorAlert(mContext.getString(R.string.error_generic));
            }
        }
    }

    public void showProgressDialog() {
        // Each call replaces the stored alert, so hideProgressDialog only closes the most recent
        // one.
        mSweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(mContext.getString(R.string.app_name));
        mSweetAlertDialog.show();
    }

    public void hideProgressDialog() {
        // Requires showProgressDialog to have been called first, since the field starts null.
        mSweetAlertDialog.dismiss();
    }

    public void showErrorAlert(String message) {
        // Each call builds and shows a separate alert.
        SweetAlertDialog dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE);
        dialog.setTitleText(mContext.getString(R.string.alert_title_error));
        dialog.setContentText(message);
        dialog.show();
    }

    public interface CallbackPayment {
        void onPaymentSelected(Payment payment, Dialog dialog);
    }
}
