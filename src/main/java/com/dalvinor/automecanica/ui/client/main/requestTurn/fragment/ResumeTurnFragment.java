/*
 * Shows a read-only summary of the Turn shared by the host RequestTurnActivity and, on
 * confirmation, sends it to the server. Date, hour, provider, vehicle and note are read once when
 * the view is created, so they reflect whatever the earlier steps wrote. The request runs on a new
 * thread and delivers its result on the main thread. Success moves the host to the confirmation
 * step, while failure shows an alert and keeps the user here. The subscription is disposed in
 * onDestroy so that its callbacks stop once the fragment is gone.
 */
package com.dalvinor.automecanica.ui.client.main.requestTurn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Turn;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.TurnAddRequest;
import com.dalvinor.automecanica.ui.BaseFragment;
import com.dalvinor.automecanica.ui.client.main.requestTurn.RequestTurnActivity;
import com.dalvinor.automecanica.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ResumeTurnFragment extends BaseFragment {

    private TextView mTextViewDate;
    private TextView mTextViewTime;
    private TextView mTextViewProvider;
    private TextView mTextViewModelVehicle;
    private TextView mTextViewDescription;
    private Turn mTurn;
    private Disposable disposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_resume_turn, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTextViewDate = view.findViewById(R.id.textViewDate);
        mTextViewTime = view.findViewById(R.id.textViewTime);
        mTextViewProvider = view.findViewById(R.id.textViewNameProvider);
        mTextViewModelVehicle = view.findViewById(R.id.textViewModel);
        mTextViewDescription = view.findViewById(R.id.textViewDescription);

        // Casts the host activity, so this fragment works only inside RequestTurnActivity.
        mTurn = ((RequestTurnActivity) getActivity()).getTurn();

        // Date is stored as yyyy-MM-dd
        String[] date = mTurn.getDate().split("-");

        // Shows the day first, then the month name, then the year; the month is shifted to
        // zero-based for Util.getMonthName, so a month part of 03 is passed as 2. A date without
        // three dash-separated parts throws here.
        mTextViewDate.setText(date[2] + " de " + Util.getMonthName(Integer.parseInt(date[1]) - 1) + " del " + date[0]);
        mTextViewTime.setText(mTurn.getHour());
        mTextViewProvider.setText(mTurn.getProvider());
        mTextViewModelVehicle.setText(mTurn.getUserVehicle());
        mTextViewDescription.setText(mTurn.getNote());
        view.findViewById(R.id.buttonConfirmRequest).setOnClickListener(v -> sentTurn());
    }

    @Override
    public void onDestroy() {
        // disposable is set only once sentTurn has run, so it can still be null here.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Builds a TurnAddRequest from the stored user's access token and the shared Turn, shows a
     * progress dialog, then subscribes to turnsAdd.
     */
    private void sentTurn() {
        final UserClient userClient = AppPreference.getUser(getContext());

        TurnAddRequest request = new TurnAddRequest();

        request.setAccessToken(userClient.getAccessToken());
        request.setTurn(mTurn);

        showProgressDialog();

        // Keeps the subscription so onDestroy can cancel it; another tap replaces the reference to
        // any earlier one.
        disposable = EquineServices.getServiceClientV2().turnsAdd(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            // On success the dialog is hidden before the host moves on to the
                            // confirmation step.
                            hideProgressDialog();
                            ((RequestTurnActivity) getActivity()).nextFragment();
                            hideProgressDialog();
                        },
                        error -> {
                            // Any failure, whether from the network or the server, shows the same
                            // generic alert; the Turn is left as it was, so confirm can be tapped
                            // again.
                            showErrorAlert("Error");
                            hideProgressDialog();
                        }
                );
    }
}
