/*
 * Asks the user to confirm cancelling one turn, which must be set first with setTurnId, with an
 * optional typed reason. Accept sends turnsEdit a TurnEditRequest carrying status "cancelled" and
 * the stored account's access token, off the main thread. On success it shows a toast, closes, and
 * finishes the host activity with RESULT_OK. On failure it shows a toast and brings the buttons
 * back. The request's Disposable is kept so that dismissing the dialog disposes it.
 */
package com.dalvinor.automecanica.dialog;

import android.app.Activity;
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
import com.dalvinor.automecanica.data.remote.requests.TurnEditRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CancelTurnDialog extends DialogFragment {


    private Integer mTurnId;
    private Disposable mDisposable;

    private LinearLayout mContainerButtons;
    private ProgressBar mProgressBar;


    public void setTurnId(Integer mTurnId) {
        this.mTurnId = mTurnId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Makes the window background transparent, and the checks skip this when the fragment has
        // no dialog or window yet.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        return inflater.inflate(R.layout.dialog_cancel_turn, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContainerButtons = view.findViewById(R.id.linearLayoutContainer);
        mProgressBar = view.findViewById(R.id.progressBar);

        // Cancel only closes the dialog, and the host activity keeps running.
        view.findViewById(R.id.buttonCancel).setOnClickListener(view1 -> dismiss());



        view.findViewById(R.id.buttonAccept).setOnClickListener(view12 -> {

            // Without a turn id, accept does nothing and the dialog stays open.
            if (mTurnId == null) {
                return;
            }
            UserClient userClient = AppPreference.getUser(getContext());

            // A stored client comes first, and otherwise the provider's token is used, so one of
            // the two must be stored.
            String auth = (userClient == null ? AppPreference.getUserProvider(getContext()) : userClient).getAccessToken();

            TurnEditRequest request = new TurnEditRequest(mTurnId, auth, "cancelled");
            EditText editText = view.findViewById(R.id.editTextReason);
            // The reason is sent exactly as typed, so an empty field sends an empty string.
            String cancelReason = editText.getText().toString();

            request.setCancelReason(cancelReason);


            // The buttons become invisible while the request runs, so accept cannot be tapped a
            // second time.
            showProgressBar(true);

            mDisposable = EquineServices.getServiceClientV2().turnsEdit(request)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {

                        Toast.makeText(getContext(), getString(R.string.sucess_cancel_turn), Toast.LENGTH_SHORT).show();
                        showProgressBar(false);
                        // The dialog closes first. Then the host activity sets RESULT_OK for
                        // whatever started it for a result, and finishes.
                        dismiss();
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }, throwable -> {
                        Toast.makeText(getContext(), getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
                        showProgressBar(false);
                    });

        });

    }


    @Override
    public void onResume() {
        super.onResume();

        // Sets the width from a dimension resource and keeps the window's current height. This is
        // done in onResume because the dialog window exists by then.
        int width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
        int height = getDialog().getWindow().getAttributes().height;

        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        if (mDisposable != null) {
            // Disposing stops the result callbacks from running after the dialog is gone, when
            // they would still touch its views and activity.
            mDisposable.dispose();
        }
        super.onDismiss(dialog);
    }

    /**
     * true shows the spinner in place of the buttons, and false restores the buttons. INVISIBLE
     * keeps their space in the layout.
     */
    private void showProgressBar(Boolean canShow) {
        if (canShow) {
            mContainerButtons.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mContainerButtons.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }
}
