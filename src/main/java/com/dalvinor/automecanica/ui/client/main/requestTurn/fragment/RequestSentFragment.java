/*
 * Shows the last screen of the turn request flow, which offers two ways out. The my-turns button
 * opens MainActivity with a "show turns" flag, reports RESULT_OK and finishes the host activity;
 * the home button only finishes it and sets no result here.
 */
package com.dalvinor.automecanica.ui.client.main.requestTurn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.ui.BaseFragment;
import com.dalvinor.automecanica.ui.client.main.MainActivity;

public class RequestSentFragment extends BaseFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_request_sent, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.buttonMyTurn).setOnClickListener(view1 -> {
            startActivity(new Intent(getContext(), MainActivity.class).putExtra("show turns", true));
            // Set before finish so that the result reaches whichever activity started the flow for
            // a result.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        });
        view.findViewById(R.id.buttonGoToHome).setOnClickListener(v -> getActivity().finish());
    }
}
