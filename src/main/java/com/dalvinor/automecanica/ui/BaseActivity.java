package com.dalvinor.automecanica.ui;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dalvinor.automecanica.BaseEquineActivity;
import com.dalvinor.automecanica.R;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Screen base with the progress and error dialogs of LoaderView and a toolbar helper.
 */
public class BaseActivity extends BaseEquineActivity {

    private SweetAlertDialog mSweetAlertDialog;

    public void showProgressDialog() {
        if (mSweetAlertDialog == null) {
            mSweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText(getString(R.string.app_name));
        }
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
        SweetAlertDialog alertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        alertDialog.setTitleText(getString(R.string.alert_title_error));
        alertDialog.setContentText(message);
        alertDialog.show();
    }

    /**
     * Uses the toolbar as the action bar with an Up arrow and the text in the title view.
     */
    public void setUpToolbar(Toolbar toolbar, TextView title, String text) {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        title.setText(text);
    }
}
