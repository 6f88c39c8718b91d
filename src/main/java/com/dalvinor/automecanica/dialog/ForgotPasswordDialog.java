/*
 * Asks for an email address and requests a password reset for it. Sending first validates locally,
 * then shows a progress alert while the service call runs. The call runs on a new thread and its
 * result is delivered on the main thread. On success the dialog hides the keyboard, shows a toast
 * and closes. On failure it hides the progress alert and shows an error alert whose message
 * depends on the kind of failure.
 */
package com.dalvinor.automecanica.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.ForgotPasswordRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import org.json.JSONObject;

import retrofit2.adapter.rxjava2.HttpException;

public class ForgotPasswordDialog extends Dialog {
    private EditText mEmail;
    /**
     * Holds the progress alert so hideProgressDialog can close it; it is null until the first
     * request is sent.
     */
    private SweetAlertDialog mSweetAlertDialog;
    private Context mContext;

    public ForgotPasswordDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which initView calls, or Android
        // rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_forgot_password);
        mEmail = findViewById(R.id.mEmail);
        findViewById(R.id.mSend).setOnClickListener(v -> {
            sendEmail(mEmail.getText().toString());
        });
    }

    private void sendEmail(String email) {
        // An empty field only shows a toast, and a malformed address shows an error alert; neither
        // case reaches the network.
        if (email.isEmpty()) {
            Toast.makeText(mContext, "Debes ingresar tu email", Toast.LENGTH_SHORT).show();
        } else if (!isValidEmail(email)) {
            showErrorAlert(mContext.getString(R.string.error_invalid_email));
        } else {
            showProgressDialog();
            // The results are observed on the main thread because onSuccess and onError touch
            // views and show dialogs.
            EquineServices.getServiceClientEquine()
                    .forgotPassword(new ForgotPasswordRequest(email))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            this::onSuccess,
                            this::onError
                    );
        }
    }

    private boolean isValidEmail(CharSequence target) {
        // TextUtils.isEmpty treats null and "" alike; the pattern must match the whole string.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    private void onSuccess(JSONObject response) {
        hideProgressDialog();

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the email field's window token to close the keyboard before the dialog goes away.
        imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);
        
        Toast.makeText(mContext, "Recibirás un mail con instrucciones", Toast.LENGTH_LONG).show();
        dismiss();
    }

    private void onError(Throwable e) {
        hideProgressDialog();
        // A null throwable only hides the progress alert and shows nothing else.
        if (e != null) {
            // This test runs before the HttpException branch, so a failure with exactly this
            // message (any case) shows the fixed text instead of the error parsed from the
            // response.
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

    public void showProgressDialog() {
        mSweetAlertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(mContext.getString(R.string.app_name));
        mSweetAlertDialog.show();
    }

    public void hideProgressDialog() {
        // The check lets this run when no progress alert was ever created or it is already closed.
        if (mSweetAlertDialog != null && mSweetAlertDialog.isShowing()) {
            mSweetAlertDialog.dismiss();
        }
    }

    public void showErrorAlert(String message) {
        // Each call builds and shows a new alert, so repeated errors stack separate alerts.
        SweetAlertDialog dialog = new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE);
        dialog.setTitleText(mContext.getString(R.string.alert_title_error));
        dialog.setContentText(message);
        dialog.show();
    }
}
