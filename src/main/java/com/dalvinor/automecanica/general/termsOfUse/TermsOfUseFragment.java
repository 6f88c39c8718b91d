/*
 * Fragment that shows the terms of use text. Each time its view is created it makes a new
 * presenter and starts the load. When the view is destroyed it stops the request, and the loaded
 * text is written into the single text view.
 */
package com.dalvinor.automecanica.general.termsOfUse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.ui.BaseFragment;

/**
 * Shows the terms of use text loaded by TermsOfUsePresenter; progress and error dialogs come from
 * BaseFragment.
 */
public class TermsOfUseFragment extends BaseFragment implements TermsOfUseContract.View {

    private TextView mText;
    private TermsOfUsePresenter mPresenter;

    public TermsOfUseFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_legal_text, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mText = view.findViewById(R.id.mText);
        // A presenter is created for each view, so a recreated view loads the text again.
        mPresenter = new TermsOfUsePresenter(this, getContext());
        mPresenter.getTermsOfUse();
    }

    @Override
    public void onDestroyView() {
        // Disposing here means a result that arrives after the view is gone never reaches
        // showData.
        mPresenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void showData(String data) {
        // Called on the main thread by the presenter's onSuccess with the description text.
        mText.setText(data);
    }
}
