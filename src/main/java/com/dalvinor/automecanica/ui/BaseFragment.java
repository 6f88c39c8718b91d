/*
 * Gives fragments the LoaderView dialogs: one progress dialog reused across calls and a new error
 * dialog for each message.
 */
package com.dalvinor.automecanica.ui;

import androidx.fragment.app.Fragment;

import com.dalvinor.automecanica.R;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Fragment base with the progress and error dialogs of LoaderView.
 */
public class BaseFragment extends Fragment {

    private SweetAlertDialog mSweetAlertDialog;

    public void showProgressDialog() {
        // Before attach or after detach there is no context, so both show methods do nothing then.
        if (getContext() == null) return;
        if (mSweetAlertDialog == null) {
            mSweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE).setTitleText(getString(R.string.app_name));
        }
        // The isShowing check keeps repeated calls from showing the reused dialog twice.
        if (!mSweetAlertDialog.isShowing()) {
            mSweetAlertDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (mSweetAlertDialog != null) {
            mSweetAlertDialog.dismiss();
        }
    }

    public void showErrorAlert(String message) {
        if (getContext() == null) return;
        SweetAlertDialog alertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE);
        alertDialog.setTitleText(getString(R.string.alert_title_error));
        alertDialog.setContentText(message);
        alertDialog.show();
    }
}
