/*
 * Shows a dialog prefilled with the stored mobile number and lets the user confirm or cancel.
 * Confirm needs both the prefix and mobile fields to be non-empty. It then writes the mobile,
 * without the prefix, into the stored account: the client if there is one, else the provider.
 * After that it calls onSuccessMobile, hides the keyboard and closes. Cancel hands control to the
 * OnClickCancel listener set through setmOnClickCancel.
 */
package com.dalvinor.automecanica.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.entity.UserProvider;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;

import java.io.IOException;

import org.json.JSONObject;

import retrofit2.adapter.rxjava2.HttpException;

public class ConfirmPhoneDialog extends Dialog {
    private SweetAlertDialog mSweetAlertDialog;
    private Context mContext;
    private EditText mMobile;
    private EditText mPrefix;

    private OnClickCancel mOnClickCancel;
    private CallbackDialog mCallbackDialog;

    public ConfirmPhoneDialog(@NonNull Context context,
                              CallbackDialog callbackDialog) {
        super(context);
        mContext = context;
        mCallbackDialog = callbackDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_confirm_phone);
        mPrefix = findViewById(R.id.mPrefix);
        mMobile = findViewById(R.id.mMobile);
        // A stored client wins, and otherwise the provider's mobile is used, so one of the two
        // accounts must be stored.
        String mobile = AppPreference.getUser(mContext) != null ? AppPreference.getUser(mContext).getMobile() : AppPreference.getUserProvider(mContext).getMobile();
        mMobile.setText(mobile);

        findViewById(R.id.mConfirm).setOnClickListener(view -> {


            // If either field is empty, confirm does nothing and the dialog stays open. Spaces
            // count as text.
            if (mPrefix.getText().toString().isEmpty() || mMobile.getText().toString().isEmpty()) {
                return;
            }

            // Only the mobile field is saved, and the prefix only has to be non-empty.
            String phone = mMobile.getText().toString();

            editPhone(phone);

        });
        // The dialog does not close itself on cancel. The listener decides, and it must be set
        // first with setmOnClickCancel.
        findViewById(R.id.mCancel).setOnClickListener(view -> mOnClickCancel.onClickCancel());
    }

    // The number is only stored locally
    private void editPhone(String phone) {
        onSuccess(null, phone);
    }



    /**
     * data is ignored, and the phone argument is what gets stored.
     */
    private void onSuccess(JSONObject data, String phone) {

        // Reads the stored account again, sets the new mobile and saves it back. setUser accepts
        // either account type, so both branches end the same way.
        if (AppPreference.getUser(mContext) != null) {
            UserClient userClient = AppPreference.getUser(mContext);
            userClient.setMobile(phone);
            AppPreference.setUser(mContext, userClient);
        } else {
            UserProvider userProvider = AppPreference.getUserProvider(mContext);
            userProvider.setMobile(phone);
            AppPreference.setUser(mContext, userProvider);
        }


        // The callback runs while the dialog is still showing, before it closes.
        mCallbackDialog.onSuccessMobile();
        // Does nothing when no progress alert exists or it is not showing, because
        // hideProgressDialog checks both.
        hideProgressDialog();
        // Hides the soft keyboard opened for the mobile field before the dialog closes.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mMobile.getWindowToken(), 0);
        dismiss();

    }

    /**
     * Turns an error into alert text: a 404 message gives a fixed text, HTTP errors use
     * attendError's text, IOException uses the internet string and anything else the generic one.
     * A null error shows nothing.
     */
    private void onError(Throwable e) {

        hideProgressDialog();
        if (e != null) {

            // Checked before the type checks; an error with a null message goes on to them.
            if ("HTTP 404 Not Found".equalsIgnoreCase(e.getMessage())) {
                showErrorAlert("Usuario inexistente");
            } else if (e instanceof HttpException) {
                showErrorAlert(EquineServices.attendError((HttpException) e).getError());
            } else if (e instanceof IOException) {
                showErrorAlert(mContext.getString(R.string.error_internet));
            } else {
                showErrorAlert(mContext.getString(R.string.error_generic));
            }
        }
    }


    /**
     * Shows the progress dialog
     */
    public void showProgressDialog() {
        // Each call replaces the stored alert, so hideProgressDialog closes only the latest one.
        mSweetAlertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(mContext.getString(R.string.app_name));
        mSweetAlertDialog.show();
    }


    /**
     * Hide the progress dialog
     */
    public void hideProgressDialog() {
        // Closes the alert only when it exists and is showing, so repeated calls do nothing.
        if (mSweetAlertDialog != null && mSweetAlertDialog.isShowing()) {
            mSweetAlertDialog.dismiss();
        }
    }


    /**
     * Shows an error alert dialog with a given text
     *
     * @param errorText the error text
     */
    public void showErrorAlert(final String errorText) {
        // Error alerts are not stored, so hideProgressDialog never closes them.
        SweetAlertDialog alert = new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE);
        alert.setTitleText(mContext.getString(R.string.alert_title_error));
        alert.setContentText(errorText);
        alert.show();
    }

    public void setmOnClickCancel(OnClickCancel mOnClickCancel) {
        this.mOnClickCancel = mOnClickCancel;
    }

    /**
     * Listener for the cancel button. The dialog stays open unless the listener closes it.
     */
    public interface OnClickCancel {
        void onClickCancel();
    }

    /**
     * Called after the new mobile has been saved, before the dialog closes.
     */
    public interface CallbackDialog {
        void onSuccessMobile();
    }


}
