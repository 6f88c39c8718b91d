/*
 * Shows a confirm/cancel dialog tied to one service request. setLabels must run before show,
 * because onCreate copies the labels into the views once. On submit a progress alert opens. In
 * discover mode the stored provider's id and the request's id go to discountJobsCount on a new
 * thread, and the result comes back on the main thread. In the other mode the call is skipped and
 * the success path runs at once. Success calls onSuccess and closes. The maximum-jobs server error
 * calls onError and closes. Any other error shows an alert and the dialog stays open.
 */
package com.dalvinor.automecanica.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.RequestService;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.DiscountRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import org.json.JSONObject;

import retrofit2.adapter.rxjava2.HttpException;

public class AlertDiscoverPhoneDialog extends Dialog {

    private Context mContext;

    private CallbackDialog mCallbackDialog;
    private TextView mTitle;
    private TextView mDescription;
    private TextView mSubmit;

    private SweetAlertDialog mSweetAlertDialog;

    private String sTitle;
    private String sDescription;
    private String sTitleSubmit;

    private RequestService mRequestService;

    /**
     * Defaults to true, so a dialog whose setLabels is never called sends the server request on
     * submit.
     */
    private boolean isDiscoverPhone = true;

    public AlertDiscoverPhoneDialog(@NonNull Context context, RequestService requestService,
                                    CallbackDialog callbackDialog) {
        super(context);
        mContext = context;
        mRequestService = requestService;
        mCallbackDialog = callbackDialog;
    }

    /**
     * Call before show(): initView reads these fields only once, in onCreate, so later calls do
     * not update the views.
     */
    public void setLabels(String sTitle, String sDescription, String sTitleSubmit, boolean isDiscoverPhone) {
        this.sTitle = sTitle;
        this.sDescription = sDescription;
        this.sTitleSubmit = sTitleSubmit;
        this.isDiscoverPhone = isDiscoverPhone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clears the default window background so only the inflated layout is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_alert_discover_phone);
        mTitle = findViewById(R.id.mTitle);
        mDescription = findViewById(R.id.mDescription);
        mSubmit = findViewById(R.id.mSubmit);

        // Cancel only closes the dialog, and neither callback runs.
        findViewById(R.id.mCancel).setOnClickListener(view -> dismiss());
        findViewById(R.id.mSubmit).setOnClickListener(view -> onSubmit());

        mTitle.setText(this.sTitle);
        mSubmit.setText(this.sTitleSubmit);
    }

    public void onSubmit() {
        showProgressDialog();
        if (isDiscoverPhone) {
            // The provider id comes from local preferences, so this path needs a provider to be
            // stored.
            int id = AppPreference.getUserProvider(mContext).getId();

            // Both ids are sent as strings, e.g. provider 12 and post 345 become "12" and "345".
            String providerId = id + "";
            String postId = mRequestService.getId() + "";
            DiscountRequest model = new DiscountRequest(providerId, postId);
            // The request runs on a fresh thread, and results come back on the main thread, where
            // the views and callback can be touched.
            EquineServices.getServiceClientEquine().discountJobsCount(model)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onSuccess, this::onError);
        } else {
            // In this mode nothing is sent, and the shared success path hides progress, calls back
            // and closes.
            onSuccess(null);
        }
    }


    /**
     * The response body is ignored, because reaching this method is what counts as success. It
     * hides the alert that onSubmit's showProgressDialog stored.
     */
    private void onSuccess(JSONObject jsonObject) {
        hideProgressDialog();
        mCallbackDialog.onSuccess();
        dismiss();
    }

    /**
     * In discover mode, any other HTTP error and all non-HTTP errors are shown in an error alert
     * and leave this dialog open.
     */
    private void onError(Throwable e) {
        hideProgressDialog();
        if (e != null) {

            if (isDiscoverPhone) {
                // Only the "no jobs left" error is reported back to the caller
                if (e instanceof HttpException) {
                    // attendError's getError text is compared with a fixed server message,
                    // ignoring case.
                    String error = EquineServices.attendError((HttpException) e).getError();
                    if (error.equalsIgnoreCase("The service provider has reach the maximum number of jobs available.")) {
                        mCallbackDialog.onError();
                        dismiss();
                    } else {
                        showErrorAlert(error);
                    }
                } else if (e instanceof IOException) {
                    // Retrofit reports network failures as IOException, and those are shown with
                    // the internet error string.
                    showErrorAlert(mContext.getString(R.string.error_internet));
                } else {
                    showErrorAlert(mContext.getString(R.string.error_generic));
                }
            } else {
                if (e instanceof HttpException) {
                    showErrorAlert(EquineServices.attendError((HttpException) e).getError());
                } else if (e instanceof IOException) {
                    showErrorAlert(mContext.getString(R.string.error_internet));
                } else {
                    showErrorAlert(mContext.getString(R.string.error_generic));
                }
            }
        }
    }


    /**
     * Shows the progress dialog
     */
    public void showProgressDialog() {
        // Each call makes a new progress alert and overwrites the field, so hideProgressDialog can
        // close only the latest one.
        mSweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(mContext.getString(R.string.app_name));
        mSweetAlertDialog.show();
    }


    /**
     * Hide the progress dialog
     */
    public void hideProgressDialog() {
        // Must follow showProgressDialog, because before it mSweetAlertDialog is null.
        mSweetAlertDialog.dismiss();
    }


    /**
     * Shows an error alert dialog with a given text
     *
     * @param errorText the error text
     */
    public void showErrorAlert(final String errorText) {
        // Each error gets its own alert, and it is not kept in a field.
        SweetAlertDialog alert = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE);
        alert.setTitleText(mContext.getString(R.string.alert_title_error));
        alert.setContentText(errorText);
        alert.show();
    }

    /**
     * Receives the outcome: onSuccess after a completed submit, and onError only for the
     * maximum-jobs server error.
     */
    public interface CallbackDialog {
        void onSuccess();

        void onError();
    }
}
