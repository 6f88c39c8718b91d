/*
 * Shows one provider's reviews in a list and lets the current user open a dialog to write one.
 * When the view is created, getReviews fetches the list on a new thread with the stored user's
 * access token. Back on the main thread it either fills the RecyclerView or shows the empty-list
 * text. mProviderId is read by both the fetch and the dialog, so it has to be set before the view
 * is created. The dialog's refresh callback runs getReviews again, and the subscription in
 * mDisposable is disposed when the view is destroyed.
 */
package com.dalvinor.automecanica.ui.serviceProvider.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.ReviewAdapter;
import com.dalvinor.automecanica.data.entity.Review;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.dialog.SendReviewDialog;
import com.dalvinor.automecanica.ui.BaseFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ReviewFragment extends BaseFragment {

    private ReviewAdapter mAdapter;

    private RecyclerView mRecyclerView;
    private RelativeLayout mButtonSentReview;
    private ProgressBar mProgressBar;
    private TextView mEmptyList;
    /**
     * Keeps the layout's own empty-list text so it can be restored after a failure has replaced it
     * with the error message.
     */
    private CharSequence mEmptyText;

    private Disposable mDisposable;

    private Integer mProviderId;

    public void setmProviderId(Integer providerId) {
        this.mProviderId = providerId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_review, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = view.findViewById(R.id.recyclerViewReviews);
        mButtonSentReview = view.findViewById(R.id.mContainerSentReview);
        mProgressBar = view.findViewById(R.id.progressBar);
        mEmptyList = view.findViewById(R.id.textViewEmptyList);
        mEmptyText = mEmptyList.getText();

        getReviews();

        ReviewFragment activity = this;
        mButtonSentReview.setOnClickListener(v -> {
            SendReviewDialog sendReviewDialog = new SendReviewDialog();
            sendReviewDialog.setProviderId(activity.mProviderId);
            // After a review is sent, the dialog calls refresh, which reloads the list so the new
            // review appears; if that review carries this user's id, the button is hidden.
            sendReviewDialog.setmSendReview(new SendReviewDialog.SendReview() {
                @Override
                public void refresh() {
                    getReviews();
                }
            });
            // Using the child fragment manager ties the dialog to this fragment rather than to the
            // activity.
            sendReviewDialog.show(activity.getChildFragmentManager(), "Review Provider Dialog");
        });
    }

    @Override
    public void onDestroyView() {
        // Disposing here keeps a pending request from writing into views that no longer exist.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.onDestroyView();
    }


    /**
     * Uses the client user's token when one is stored, otherwise the provider's.
     */
    private String getAccessToken() {
        return AppPreference.getUser(getContext()) != null ?
                AppPreference.getUser(getContext()).getAccessToken() :
                AppPreference.getUserProvider(getContext()).getAccessToken();
    }

    /**
     * Package-private so the dialog callback can call it. It shows the spinner first, which also
     * hides the list and the empty text until a result arrives.
     */
    final void getReviews() {
        showLoading(true);
        ReviewFragment fragment = this;
        this.mDisposable = EquineServices.getServiceClientV2()
                .getReviews(getAccessToken(), mProviderId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reviews -> {
                    // Each non-empty result builds a new adapter and layout manager instead of
                    // updating the old ones.
                    if (!reviews.isEmpty()) {
                        mAdapter = new ReviewAdapter(reviews);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                        mRecyclerView.setAdapter(mAdapter);

                        // Same preference order as getAccessToken: the client user if present,
                        // otherwise the provider.
                        UserClient userClient = AppPreference.getUser(getContext()) == null ?
                                AppPreference.getUserProvider(getContext()) :
                                AppPreference.getUser(getContext());

                        // Hide the review button when the current user has already reviewed
                        for (Review review : reviews) {
                            // Stops at the first review whose author id equals the current user's
                            // id. If none matches, the button keeps its current visibility, so a
                            // button hidden earlier is not shown again.
                            if(review.getUser().getUserId().equals(userClient.getId())){
                                mButtonSentReview.setVisibility(View.GONE);
                                break;
                            }
                        }
                    } else {
                        // Restores the layout text in case an earlier failure replaced it.
                        mEmptyList.setText(mEmptyText);
                        mEmptyList.setVisibility(View.VISIBLE);
                    }
                    showLoading(false);
                }, throwable -> {
                    // Any failure puts the fixed error text in the empty-list view; the list stays
                    // hidden because showLoading(true) already hid it.
                    mEmptyList.setVisibility(View.VISIBLE);
                    mEmptyList.setText("No se pudo cargar la lista de reseñas");
                    showLoading(false);
                });
    }

    /**
     * true shows only the spinner and hides the list and the empty text; false only hides the
     * spinner, so each caller decides what becomes visible afterwards.
     */
    private void showLoading(Boolean visible) {
        if (visible) {
            mProgressBar.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mEmptyList.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
