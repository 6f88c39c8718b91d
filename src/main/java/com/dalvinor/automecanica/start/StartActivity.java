/*
 * Entry screen of the app, with one form for logging in and for registering. Login checks that
 * email and password are filled, asks for the user type in a dialog, and then hands all three to
 * the presenter. Registration reveals its extra fields on the first tap and sends them on the
 * next. The presenter answers by calling openClientMain or openProviderMain, and each one closes
 * this screen.
 */
package com.dalvinor.automecanica.start;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.dialog.ForgotPasswordDialog;
import com.dalvinor.automecanica.dialog.SelectUserDialog;
import com.dalvinor.automecanica.ui.BaseActivity;
import com.dalvinor.automecanica.ui.client.main.MainActivity;
import com.dalvinor.automecanica.ui.client.main.help.HelpActivity;
import com.dalvinor.automecanica.ui.serviceProvider.main.MainProviderActivity;

/**
 * First screen without a session: log in as a client or a provider, register a client account,
 * recover the password, and read the terms of use and the privacy policy.
 */
public class StartActivity extends BaseActivity implements StartContract.View {

    private StartContract.Presenter mPresenter;
    private EditText mEmail;
    private EditText mPassword;
    private EditText mName;
    private EditText mSurname;
    private EditText mPhone;
    /**
     * Container of the fields used only for registering; its visibility is what tells the first
     * register tap from the second.
     */
    private View mRegisterFields;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        mPresenter = new StartPresenter(this, this);

        mEmail = findViewById(R.id.mEmail);
        mPassword = findViewById(R.id.mPassword);
        mName = findViewById(R.id.mName);
        mSurname = findViewById(R.id.mSurname);
        mPhone = findViewById(R.id.mPhone);
        mRegisterFields = findViewById(R.id.mRegisterFields);

        findViewById(R.id.mLogin).setOnClickListener(v -> onClickLogin());
        findViewById(R.id.mRegister).setOnClickListener(v -> onClickRegister());
        findViewById(R.id.mForgotPassword).setOnClickListener(v -> new ForgotPasswordDialog(this).show());
        findViewById(R.id.mTermsOfUse).setOnClickListener(v -> startActivity(new Intent(this, HelpActivity.class)
                .putExtra(getString(R.string.menu_title_terms_use), getString(R.string.menu_title_terms_use))));
        findViewById(R.id.mPrivacyPolicy).setOnClickListener(v -> startActivity(new Intent(this, HelpActivity.class)));
    }

    private void onClickLogin() {
        // The email is trimmed but the password is not, so spaces in a password are kept.
        String email = mEmail.getText().toString().trim();
        String password = mPassword.getText().toString();
        // Empty fields stop here, before the user type dialog is opened.
        if (email.isEmpty() || password.isEmpty()) {
            showErrorAlert(getString(R.string.error_empty_fields));
            return;
        }
        // The user type picked in the dialog is passed to login along with the credentials
        // captured when the button was tapped.
        new SelectUserDialog(this, getString(R.string.select_user_login), (dialog, typeSelected) -> {
            dialog.dismiss();
            mPresenter.login(email, password, typeSelected);
        }).show();
    }

    /**
     * The first tap shows the registration fields; the next one sends them.
     */
    private void onClickRegister() {
        // Both GONE and INVISIBLE count as hidden here, so either makes this tap only reveal the
        // fields.
        if (mRegisterFields.getVisibility() != View.VISIBLE) {
            mRegisterFields.setVisibility(View.VISIBLE);
            return;
        }
        // The registration fields are sent as typed, trimmed except for the password, with the
        // same email and password fields used for login.
        mPresenter.register(mName.getText().toString().trim(), mSurname.getText().toString().trim(),
                mEmail.getText().toString().trim(), mPassword.getText().toString(), mPhone.getText().toString().trim());
    }

    @Override
    public void openClientMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing means back does not return to the start screen after login; the provider path
        // below does the same.
        finish();
    }

    @Override
    public void openProviderMain() {
        startActivity(new Intent(this, MainProviderActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Lets the presenter stop its requests so a late reply does not open a main screen after
        // this one is gone.
        mPresenter.onDestroy();
        super.onDestroy();
    }
}
