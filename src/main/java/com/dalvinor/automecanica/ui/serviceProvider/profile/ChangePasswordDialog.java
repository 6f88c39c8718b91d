/*
 * Shows a borderless password-change dialog with two fields and sends the user's choice to a
 * listener set through setmOnClickButtons. Confirm reaches the listener only when both entries
 * match and are longer than four characters. Otherwise a toast states the rule and the dialog
 * stays open. The dialog also offers progress and error alerts built on SweetAlertDialog for the
 * caller to use.
 */
package com.dalvinor.automecanica.ui.serviceProvider.profile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvinor.automecanica.R;

public class ChangePasswordDialog extends Dialog {


    private EditText mPassword;
    private EditText mPasswordConfirm;
    /**
     * Receives both button events. Callers must set it before the dialog is shown, because the
     * click handlers call it without a null check.
     */
    private ChangePasswordDialog.OnClickButtons mOnClickButtons;
    private Context mContext;
    private SweetAlertDialog mSweetAlertDialog;

    public ChangePasswordDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the layout's own drawn background show around
        // the fields.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_change_password);
        mPassword = findViewById(R.id.mPassword);
        mPasswordConfirm = findViewById(R.id.mPasswordConfirm);

        findViewById(R.id.mCancel).setOnClickListener(view -> {
            mOnClickButtons.onClickCancel();
        });

        findViewById(R.id.mConfirm).setOnClickListener(view -> {
            // Rejects entries that differ or that have four characters or fewer. For example,
            // "abcd" typed twice fails on length, while "abcde" typed twice passes.
            if (!mPassword.getText().toString().equals(mPasswordConfirm.getText().toString()) || mPassword.getText().toString().length() <= 4){
                Toast.makeText(mContext,"Las contraseñas deben coincidir y tener mas de 4 caracteres", Toast.LENGTH_LONG).show();
                return;
            }
            // The confirm field's text is passed on, and it equals the first field once the check
            // above has passed.
            mOnClickButtons.onClickOk(mPasswordConfirm.getText().toString());
        });

    }

    public void showProgressDialog() {
        mSweetAlertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE).setTitleText(mContext.getString(R.string.app_name));
        mSweetAlertDialog.show();
    }

    public void hideProgressDialog() {
        // Dismisses the alert only if it exists and is showing, so calling this before
        // showProgressDialog does nothing.
        if (mSweetAlertDialog != null && mSweetAlertDialog.isShowing()) {
            mSweetAlertDialog.dismiss();
        }
    }

    public void showErrorAlert(String errorMessage) {
        SweetAlertDialog alertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE);
        alertDialog.setTitleText(mContext.getString(R.string.alert_title_error));
        alertDialog.setContentText(errorMessage);
        alertDialog.show();
    }

    public interface OnClickButtons {
        void onClickCancel();

        void onClickOk(String password);
    }

    public void setmOnClickButtons(OnClickButtons mOnClickButtons) {
        this.mOnClickButtons = mOnClickButtons;
    }
}
