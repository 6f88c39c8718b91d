/*
 * Lists the signed-in user's service requests and opens one on tap. The fragment creates
 * MyRequestsPresenter in onCreateView and asks it for requests there, and again on every onStart,
 * so the list reloads whenever the screen comes back. Results arrive in showMyRequests, which
 * builds the adapter. Clients open SeeRequestActivity for a result with request code 10 and reload
 * when it reports back; providers open the provider detail screen.
 */
package com.dalvinor.automecanica.general.requests;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.EmptyAdapter;
import com.dalvinor.automecanica.adapters.MyRequestsAdapter;
import com.dalvinor.automecanica.data.entity.RequestService;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.ui.client.main.MainActivity;
import com.dalvinor.automecanica.ui.serviceProvider.detailRequest.DetailRequestProviderActivity;

import java.util.ArrayList;
import java.util.List;

public class MyRequestsFragment extends Fragment implements MyRequestsContract.View{

    private RecyclerView mList;
    private MyRequestsPresenter mPresenter;
    private SweetAlertDialog mSweetAlertDialog;

    /**
     * Uses mPresenter, which already exists here because onCreateView runs before onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        refreshRequest();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_requests, container, false);

        mList = view.findViewById(R.id.mList);
        // One progress dialog is built per view and reused by showProgressDialog and
        // hideProgressDialog.
        mSweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE);
        mSweetAlertDialog.setTitleText(getString(R.string.app_name));

        mPresenter = new MyRequestsPresenter(this, getContext());
        mPresenter.getMyRequests();

        return view;
    }

    @Override
    public void showProgressDialog() {
        mSweetAlertDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        mSweetAlertDialog.hide();
    }

    @Override
    public void onDestroyView() {
        mSweetAlertDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void showErrorAlert(String message) {
        if (!isAdded()) return;
        // Each error builds a new dialog on the host activity, so several alerts can stack.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText(getString(R.string.alert_title_error));
        sweetAlertDialog.setContentText(message);
        sweetAlertDialog.show();
    }

    @Override
    public void showMyRequests(List<RequestService> requestServices) {
        // Results arrive asynchronously and can land after the fragment is detached, when
        // getContext and getString can't be used.
        if (!isAdded()) return;

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        mList.setLayoutManager(linearLayoutManager);

        // A null or empty list shows EmptyAdapter's message instead of rows.
        if (requestServices != null && !requestServices.isEmpty()) {
            mList.setAdapter(new MyRequestsAdapter(requestServices, requestService -> {
                // Clients get the editable request screen, fed with the categories held by
                // MainActivity's presenter, so this branch assumes the host activity is
                // MainActivity.
                if (AppPreference.isUserClient(getContext())) {
                    Intent intent = new Intent(getContext(), SeeRequestActivity.class);
                    intent.putExtra(SeeRequestActivity.INTENT_REQUEST, requestService);
                    ArrayList categories = (ArrayList) ((MainActivity) getActivity()).mainPresenter.getCategories();
                    intent.putParcelableArrayListExtra("listCategories", categories);
                    startActivityForResult(intent, 10);
                } else {
                    // Providers only view the details, and no result is awaited.
                    Intent intent = new Intent(getContext(), DetailRequestProviderActivity.class);
                    intent.putExtra("ARG_REQUEST_SERVICE", requestService);
                    startActivity(intent);
                }
            }));
        } else {
            mList.setAdapter(new EmptyAdapter(getString(R.string.empty_post)));
        }
    }

    public void refreshRequest(){
        mPresenter.getMyRequests();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10 matches the startActivityForResult above. A reload happens when the screen
        // returned data or reported RESULT_OK, which SeeRequestActivity does after a delete or an
        // edit.
        if (requestCode == 10 && data != null) {
            refreshRequest();
        }

        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            refreshRequest();
        }
    }
}
