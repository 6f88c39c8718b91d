/*
 * Help menu fragment with four tappable rows, each forwarding its tap to a host-supplied
 * HelpInterface. It also implements the loader view, using one reused progress dialog and a new
 * error dialog per call.
 */
package com.dalvinor.automecanica.ui.client.main.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvinor.automecanica.R;

public class HelpFragment extends Fragment implements HelpContract.View {

    private HelpPresenter mPresenter;
    private SweetAlertDialog mSweetAlertDialog;
    private HelpInterface helpInterface;

    /**
     * Must be called before any row is tapped, because the click listeners call the interface
     * without a null check.
     */
    public void setHelpInterface(HelpInterface helpInterface) {
        this.helpInterface = helpInterface;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_help, container, false);
        // The fragment is passed twice, as the presenter's fragment and as its view.
        mPresenter = new HelpPresenter(this, this);
        // Built once per view creation and reused by show and hide, so the progress methods must
        // run only after onCreateView.
        mSweetAlertDialog = new SweetAlertDialog(getContext(),
                SweetAlertDialog.PROGRESS_TYPE).setTitleText(getString(R.string.app_name));

        view.findViewById(R.id.mTextTerms).setOnClickListener(v -> helpInterface.onClickTerms());
        view.findViewById(R.id.mTextPolicy).setOnClickListener(v -> helpInterface.onClickPolicy());
        view.findViewById(R.id.mTextVisitOurSite).setOnClickListener(v -> helpInterface.onClickVisitOurSite());
        view.findViewById(R.id.mTextRateUs).setOnClickListener(v -> helpInterface.onClickRateUs());

        return view;
    }

    @Override
    public void showProgressDialog() {
        mSweetAlertDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        mSweetAlertDialog.dismiss();
    }

    @Override
    public void showErrorAlert(String error) {
        // A fresh dialog per error, so each message gets its own alert.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText(getString(R.string.alert_title_error));
        sweetAlertDialog.setContentText(error);
        sweetAlertDialog.show();
    }

    /**
     * One callback per help row, implemented by whoever is passed to setHelpInterface.
     */
    public interface HelpInterface{
        void onClickTerms();
        void onClickPolicy();
        void onClickVisitOurSite();
        void onClickRateUs();
    }
}
