package com.dalvinor.automecanica.general.privacyPolicy;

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
 * Shows the privacy policy text loaded by PrivacyPolicyPresenter; progress and error dialogs come
 * from BaseFragment.
 */
public class PrivacyPolicyFragment extends BaseFragment implements PrivacyPolicyContract.View {

    private TextView mText;
    private PrivacyPolicyPresenter mPresenter;

    public PrivacyPolicyFragment() {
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
        mPresenter = new PrivacyPolicyPresenter(this, getContext());
        mPresenter.getPrivacyPolicy();
    }

    @Override
    public void onDestroyView() {
        // Disposing the request here stops a late result reaching a view that is gone.
        mPresenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void showData(String data) {
        if (mText != null) {
            mText.setText(data);
        }
    }
}
