/*
 * DialogFragment that collects a star rating and a written review for one provider, then posts
 * them with the user's access token through the V2 client's addReview. Call setProviderId and
 * setmSendReview before the user sends. The provider id goes into the request, and
 * SendReview.refresh runs on success before the dialog closes. While the request is pending, both
 * buttons are hidden behind a progress bar. An error restores them and shows a generic toast. The
 * pending request is disposed on dismiss.
 */
package com.dalvinor.automecanica.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.fragment.app.DialogFragment;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.AddReviewRequest;
import com.dalvinor.automecanica.data.remote.response.MessageResponse;
import com.dalvinor.automecanica.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SendReviewDialog extends DialogFragment {

    private ProgressBar mProgressBar;
    private Button mCancel,mSend;
    private EditText mReview;
    private AppCompatRatingBar mRationgBar;

    private Disposable mDisposable;
    /**
     * Passed into the request as is, null included.
     */
    private Integer mProviderId;

    /**
     * Notified after a successful submission. The success handler calls it directly, so it has to
     * be set before a review can succeed.
     */
    private SendReview mSendReview;

    public SendReviewDialog() {
        // Required empty public constructor
    }
    public void setProviderId(Integer providerId) {
        mProviderId = providerId;
    }
    public void setmSendReview(SendReview mSendReview) {
        this.mSendReview = mSendReview;
    }




    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window background lets the layout draw the dialog's shape. The guard
        // covers a missing dialog or window.
        if(getDialog() != null && getDialog().getWindow() != null){
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return inflater.inflate(R.layout.dialog_send_review, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRationgBar = view.findViewById(R.id.mRate);
        mReview     = view.findViewById(R.id.editTextReview);

        mCancel = view.findViewById(R.id.buttonCancel);
        mSend   = view.findViewById(R.id.buttonSend);

        mProgressBar = view.findViewById(R.id.progressBar);


        mCancel.setOnClickListener(v->{
            dismiss();
        });

        mSend.setOnClickListener(v->{
            // A rating of 0 means no star was chosen and blocks sending; any rating above zero
            // passes.
            if(mRationgBar.getRating() == 0.0f){
                Toast.makeText(getContext(),"El mínimo de estrellas es 1",Toast.LENGTH_SHORT).show();
                return;
            }

            // The text is not trimmed, so only a fully empty review is blocked.
            if(mReview.getText().toString().isEmpty()){
                Toast.makeText(getContext(),"Dejé su opinión",Toast.LENGTH_SHORT).show();
                return;
            }
            // Loading is shown before the request starts, hiding send so it cannot be tapped
            // twice.
            showLoading(true);
            String accessToken = Util.getAccessTokenUser(getContext());

            // The rating bar's float value is sent unchanged; four stars, for example, is sent as
            // 4.0f.
            AddReviewRequest addReviewRequest = new AddReviewRequest(accessToken,mProviderId,mReview.getText().toString(),mRationgBar.getRating());
            mDisposable = EquineServices.getServiceClientV2()
                    .addReview(addReviewRequest)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(addReview,throwableExceptionConsumer);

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

    /**
     * INVISIBLE keeps both buttons' space, so the dialog does not resize when the progress bar
     * appears.
     */
    private void showLoading(Boolean show){
        if(show){
            mProgressBar.setVisibility(View.VISIBLE);
            mCancel.setVisibility(View.INVISIBLE);
            mSend.setVisibility(View.INVISIBLE);
        }else{
            mProgressBar.setVisibility(View.INVISIBLE);
            mCancel.setVisibility(View.VISIBLE);
            mSend.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The host is refreshed before dismissing, so it can reload reviews that include the new one.
     */
    private Consumer<MessageResponse> addReview = messageResponse ->{
        showLoading(false);
        mSendReview.refresh();
        dismiss();
    };

    /**
     * The dialog stays open with its input intact, so the user can send again.
     */
    private Consumer<Throwable> throwableExceptionConsumer = throwable -> {
        showLoading(false);
        Toast.makeText(getContext(),getString(R.string.error_generic),Toast.LENGTH_SHORT).show();
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Disposing stops the consumers from touching views or the callback after the dialog has
        // closed.
        if(mDisposable != null) mDisposable.dispose();
        super.onDismiss(dialog);
    }

    public interface SendReview{
        void refresh();
    }
}
