/*
 * Lets the user type a coupon code and checks it with the server using the stored access token.
 * While the request runs, the form is swapped for a progress bar. Success closes the dialog and
 * tells the optional CallBack, and failure restores the form with a toast. Dismissing the dialog
 * disposes the pending request.
 */
package com.dalvinor.automecanica.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.HttpException;

public class RedeemCouponDialog extends DialogFragment {

    /**
     * Holds the latest validation request so that onDismiss can stop it.
     */
    private Disposable mDisposable;
    private CallBack mCallBack;
    private ProgressBar mProgressBar;
    private LinearLayout mLinearLayout;
    private EditText mEditTextCode;

    /**
     * Optional. The success path checks it for null before calling it.
     */
    public void setmCallBack(CallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window background is made transparent so only the inflated layout's own background
        // shows.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        return inflater.inflate(R.layout.dialog_redeem_coupon, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mEditTextCode = view.findViewById(R.id.editTextCode);
        this.mProgressBar = view.findViewById(R.id.progressBar);
        this.mLinearLayout = view.findViewById(R.id.linearLayoutContainer);

        view.findViewById(R.id.buttonCancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.buttonRedeem).setOnClickListener(v -> redeemCoupon());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the width is forced, to the dialog_width dimension. The height stays at whatever
        // the window already uses.
        int width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
        int height = getDialog().getWindow().getAttributes().height;
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Disposing here stops a pending validation from delivering its result after the dialog is
        // gone.
        if (mDisposable != null)
            mDisposable.dispose();
        super.onDismiss(dialog);
    }

    private void redeemCoupon() {
        showProgressBar(true);
        // Sends the access token and the raw text of the code field, without trimming. The call
        // runs on a new thread and results arrive on the main thread.
        mDisposable = EquineServices.getServiceClientV2()
                .couponValidate(getAccessToken(), mEditTextCode.getText().toString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    showProgressBar(false);
                    // The dialog closes before the success toast and the callback, so the callback
                    // can open another dialog.
                    dismiss();

                    Toast.makeText(getContext(), "El cupón fue canjeado con éxito"
                            , Toast.LENGTH_SHORT).show();
                    if (mCallBack != null) mCallBack.openDialogSuccess();

                }, e -> {
                    // Shows the form again so the user can correct the code and retry in the same
                    // dialog.
                    showProgressBar(false);

                    // 401 means the coupon was already redeemed
                    if (e instanceof HttpException && ((HttpException) e).code() == 401) {
                        Toast.makeText(getContext(), "El cupón ya fue utilizado"
                                , Toast.LENGTH_SHORT).show();

                    } else {
                        // Every other error, including network failures and other HTTP codes, gets
                        // this message.
                        Toast.makeText(getContext(), "El cupón no pudo ser validado"
                                , Toast.LENGTH_SHORT).show();
                    }


                });
    }

    /**
     * The form is made INVISIBLE rather than GONE, so the dialog keeps its size while the progress
     * bar shows.
     */
    private void showProgressBar(Boolean active) {

        if (active) {
            this.mProgressBar.setVisibility(View.VISIBLE);
            this.mLinearLayout.setVisibility(View.INVISIBLE);
        } else {
            this.mProgressBar.setVisibility(View.INVISIBLE);
            this.mLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prefers the stored client's token and otherwise uses the provider account's token.
     */
    private String getAccessToken() {
        UserClient user = AppPreference.getUser(getContext());
        if (user != null) {

            return AppPreference.getUser(getContext()).getAccessToken();
        } else {
            return AppPreference.getUserProvider(getContext()).getAccessToken();
        }
    }


    /**
     * Called only after a successful redemption, once the dialog has been dismissed.
     */
    public interface CallBack {
        void openDialogSuccess();

    }
}
