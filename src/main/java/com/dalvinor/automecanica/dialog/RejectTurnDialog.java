/*
 * Shows a dialog that asks for a reason and then rejects a turn by sending a turn edit request
 * with the status "rejected" through the V2 service client. setTurnId must be called before the
 * user taps accept; if it was not, the accept handler returns without doing anything. While the
 * request runs, the buttons are swapped for a progress bar. On success the dialog closes and the
 * hosting activity finishes with RESULT_OK. On failure a generic error toast is shown and the
 * buttons come back, so the user can retry. The subscription is kept in mDisposable and disposed
 * when the dialog is dismissed.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.TurnEditRequest;
import com.dalvinor.automecanica.data.remote.response.MessageResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class RejectTurnDialog extends DialogFragment {

    private LinearLayout mContainerButtons;
    private ProgressBar mProgressBar;
    private EditText editTextReason;

    private Disposable mDisposable;
    /**
     * Boxed so that null can mean no turn was given, which the accept handler checks for.
     */
    private Integer mTurnId;

    public RejectTurnDialog() {
        // Required empty public constructor
    }

    public void setTurnId(Integer turnId) {
        mTurnId = turnId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window background lets the inflated layout draw the dialog's visible
        // shape. The null checks cover the case where the fragment has no dialog or window yet.
        if(getDialog() != null && getDialog().getWindow() != null){
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // The layout shared with the cancel flow is reused; onViewCreated replaces its question
        // and hint with the reject wording.
        return inflater.inflate(R.layout.dialog_cancel_turn, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContainerButtons = view.findViewById(R.id.linearLayoutContainer);
        mProgressBar = view.findViewById(R.id.progressBar);
        editTextReason = view.findViewById(R.id.editTextReason);

        TextView txtViewQuestion = view.findViewById(R.id.tvQuestion);
        txtViewQuestion.setText(getString(R.string.question_reject_turn));

        editTextReason.setHint(getString(R.string.info_reject_turn));

        view.findViewById(R.id.buttonCancel).setOnClickListener(v->{
            dismiss();
        });

        view.findViewById(R.id.buttonAccept).setOnClickListener(v->{
            // Trimming makes whitespace-only input count as empty. For example, "   " becomes ""
            // and only the toast is shown.
            String reason = editTextReason.getText().toString().trim();
            if(reason.isEmpty()){
                Toast.makeText(getContext(), "Por favor indique el motivo", Toast.LENGTH_SHORT).show();
                return;
            };
            if(mTurnId == null) return;

            UserClient userClient;

            userClient = AppPreference.getUser(getContext());

            // If no client user is stored, the provider user record is used for the access token.
            if(userClient == null) userClient = AppPreference.getUserProvider(getContext());

            String accessToken = userClient.getAccessToken();
            // The request carries the turn id, the access token and the fixed status "rejected".
            // The reason is attached afterwards through its setter.
            TurnEditRequest turnEditRequest = new TurnEditRequest(mTurnId, accessToken, "rejected");
            turnEditRequest.setCancelReason(reason);

            // The buttons are hidden before subscribing, so accept cannot be tapped again while
            // the request is pending.
            showProgressBar(true);

            // The network call runs on a new thread. Results are delivered on the main thread
            // because both consumers touch views and show toasts.
            mDisposable = EquineServices.getServiceClientV2()
                    .turnsEdit(turnEditRequest)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(successResponse, errorResponse);


        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The width is forced to the dialog_width dimension and the window's current height is
        // kept; this is reapplied on every resume.
        int width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
        int height = getDialog().getWindow().getAttributes().height;
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Disposing the pending request stops the consumers from touching views or the activity
        // after the dialog is gone.
        if(mDisposable != null) mDisposable.dispose();
        super.onDismiss(dialog);
    }

    /**
     * The dialog is dismissed first, then the host activity is finished with RESULT_OK, so the
     * screen that launched it can react to the rejection.
     */
    private Consumer<MessageResponse> successResponse = response -> {
        Toast.makeText(getContext(), getString(R.string.sucess_reject_turn), Toast.LENGTH_SHORT).show();
        showProgressBar(false);
        dismiss();
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    };

    /**
     * The dialog stays open and the buttons return, so the user can try again with the same
     * reason.
     */
    private Consumer<Throwable> errorResponse = throwable->{
        Toast.makeText(getContext(), getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
        showProgressBar(false);
    };

    /**
     * INVISIBLE rather than GONE keeps the buttons' space, so the dialog does not change size when
     * the progress bar swaps in.
     */
    private void showProgressBar(Boolean show) {
        if (show) {
            mContainerButtons.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mContainerButtons.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }
}
