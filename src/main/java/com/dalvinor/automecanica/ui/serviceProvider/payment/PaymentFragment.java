/*
 * Shows the provider's plans, payment history, nearby post count and available jobs, and starts a
 * MercadoPago checkout for paid plans. onCreateView builds the presenter and fires four
 * independent loads whose results return through the View callbacks in whatever order they finish.
 * Tapping a plan either asks the presenter to assign it at once or to fetch a checkout preference,
 * which comes back through startMercadoPagoCheckout. The checkout outcome arrives in
 * onActivityResult and is handed back to the presenter to record the payment.
 */
package com.dalvinor.automecanica.ui.serviceProvider.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.EmptyAdapter;
import com.dalvinor.automecanica.adapters.PaymentHistoryAdapter;
import com.dalvinor.automecanica.adapters.PlanAdapter;
import com.dalvinor.automecanica.data.entity.Payment;
import com.dalvinor.automecanica.data.entity.UserProvider;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.mercadopago.core.MercadoPagoCheckout;
import com.mercadopago.exceptions.MercadoPagoError;
import com.mercadopago.preferences.CheckoutPreference;
import com.mercadopago.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentFragment extends Fragment implements PaymentContract.View {

    /**
     * Public key given to the MercadoPago checkout builder.
     */
    private static final String MP_KEY = "YOUR_MERCADOPAGO_PUBLIC_KEY";
    private RecyclerView mList;
    private SweetAlertDialog mSweetAlertDialog;
    private PaymentPresenter mPresenter;
    /**
     * Plan last tapped in the plan list, handed to setPlan on the free-plan branch.
     */
    private Payment mSelectedPayment;
    private RecyclerView mListPlan;
    private TextView mCountPostNear;
    private TextView mTitleJobsAvailable;
    private final int DROP_IN_REQUEST = 100;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment, container, false);
        mPresenter = new PaymentPresenter(this, getContext());
        mList = view.findViewById(R.id.mList);
        mListPlan = view.findViewById(R.id.mListPlan);
        mTitleJobsAvailable = view.findViewById(R.id.mTitleJobsAvailable);
        mCountPostNear = view.findViewById(R.id.mCountPostNear);
        // Only getPayments opens the progress dialog, but the history result or any load's error
        // can also dismiss it.
        mPresenter.getPayments();
        mPresenter.getPaymentsHistory();
        mPresenter.getCountPosts();
        mPresenter.getAvailableJobs();
        return view;
    }



    @Override
    public void showProgressDialog() {
        // Each call replaces the field, so hideProgressDialog can only dismiss the most recent
        // dialog.
        mSweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(getString(R.string.app_name));
        mSweetAlertDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        // Guards against a hide arriving before any dialog was shown, such as a history result or
        // an error.
        if (mSweetAlertDialog != null && mSweetAlertDialog.isShowing()) {
            mSweetAlertDialog.dismiss();
        }
    }

    @Override
    public void showErrorAlert(String error) {
        SweetAlertDialog alertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
        alertDialog.setTitleText(getString(R.string.alert_title_error));
        alertDialog.setContentText(error);
        alertDialog.show();
    }

    @Override
    public void showPaymentsHistory(List<Payment> planList) {
        // Skips rendering when the fragment is no longer attached, because getString needs a host.
        if (!isAdded()) return;
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mList.setLayoutManager(llm);
        if (planList != null && !planList.isEmpty()) {
            // Taps on history rows do nothing, since the callback is empty.
            mList.setAdapter(new PaymentHistoryAdapter(planList, payment -> {
            }));
        } else {
            // A null or empty history shows one placeholder row with the empty-payment message.
            mList.setAdapter(new EmptyAdapter(getString(R.string.empty_payment)));
        }
    }

    @Override
    public void showPayments(List<Payment> planList) {
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        mListPlan.setLayoutManager(llm);
        // With a null or empty plan list no adapter is set, so the list keeps whatever it showed
        // before.
        if (planList != null && !planList.isEmpty()) {
            mListPlan.setAdapter(new PlanAdapter(planList, new PlanAdapter.CallbackPlan() {
                @Override
                public void onPlanSelected(Payment payment, int position) {
                    mSelectedPayment = payment;
                    // Free plans are assigned directly; paid plans go through MercadoPago
                    if (payment.getPrice().equalsIgnoreCase("0")) {
                        mPresenter.setPlan(mSelectedPayment);
                    } else {
                        UserProvider userProvider = AppPreference.getUserProvider(getContext());
                        Map<String, Object> params = new HashMap<>();
                        // The plan id goes under payload_id, which the presenter reads back to
                        // remember which plan is being bought.
                        params.put("access_token", userProvider.getId());
                        params.put("payload_id", payment.getId());
                        mPresenter.getMercadoPagoPreferences(params);
                    }
                }
            }));
        }
    }


    @Override
    public void startMercadoPagoCheckout(CheckoutPreference preference) {
        new MercadoPagoCheckout.Builder()
                .setActivity(getActivity())
                .setPublicKey(MP_KEY)
                .setCheckoutPreference(preference)
                .startForPayment();
    }

    @Override
    public void onSetPlanSuccess(Payment payment) {
		// Refreshes the job allowance and the history after a plan change; the plan list is not
		// reloaded and the argument is not read.
		mPresenter.getAvailableJobs();
        mPresenter.getPaymentsHistory();
    }

    @Override
    public void showCountPost(int count) {
        // Builds the label from the count and a fixed suffix instead of a string resource.
        mCountPostNear.setText(count + " trabajos cerca tuyo");
    }

    @Override
    public void showAvailableJobs(String jobsCount) {
        // The server's count is already text and is inserted into the format resource as given.
        String text = String.format(getString(R.string.you_have_jobs_available), jobsCount);
        mTitleJobsAvailable.setVisibility(View.VISIBLE);
        mTitleJobsAvailable.setText(text);
    }
    /**
     * Reacts only to the checkout request code. Other result codes on that request are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MercadoPagoCheckout.CHECKOUT_REQUEST_CODE) {
            if (resultCode == MercadoPagoCheckout.PAYMENT_RESULT_CODE) {
                // Expects the result intent to carry the payment as JSON under the "payment"
                // extra.
                final com.mercadopago.model.Payment payment = JsonUtil.getInstance().fromJson(data.getStringExtra("payment"), com.mercadopago.model.Payment.class);
                mPresenter.onCheckoutSuccess(payment);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // On cancel the intent may be missing or carry no error, so both are checked
                // before parsing.
                if (data != null && data.getStringExtra("mercadoPagoError") != null) {
                    final MercadoPagoError mercadoPagoError = JsonUtil.getInstance().fromJson(data.getStringExtra("mercadoPagoError"), MercadoPagoError.class);
                    Snackbar.make(getView(), mercadoPagoError.getMessage(), Snackbar.LENGTH_SHORT).show();
                } else {
                    // Plain cancellation with no SDK error shows a fixed text.
                    Snackbar.make(getView(), "Cancelado", Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }
}
