/*
 * Notifications screen that reuses the vehicles list layout with its vehicle controls hidden, then
 * creates its presenter and starts the load when the view is built. The presenter calls back into
 * the view to show or hide a shared progress dialog, show an error dialog and hand over the loaded
 * list. A non-empty list is shown and then passed back to be marked as read, while a null or empty
 * one shows an empty-state message.
 */
package com.dalvinor.automecanica.ui.client.main.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.EmptyAdapter;
import com.dalvinor.automecanica.data.entity.Notification;

import java.util.ArrayList;

public class NotificationFragment extends Fragment implements NotificationContract.View {

    RecyclerView mRecyclerView;

    private SweetAlertDialog mSweetAlertDialog;
    private NotificationPresenter mPresenter;

    public NotificationFragment() {}

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_vehicles, container, false);
        mRecyclerView = view.findViewById(R.id.mRecyclerView);

        // Clears any padding the shared layout gives the list.
        mRecyclerView.setPadding(0, 0, 0, 0);

        view.findViewById(R.id.fabCar).setVisibility(View.GONE);
        view.findViewById(R.id.mImageMotorcycle).setVisibility(View.GONE);
        view.findViewById(R.id.fabMotorcycle).setVisibility(View.GONE);
        view.findViewById(R.id.mButtonAddVehicles).setVisibility(View.GONE);
        view.findViewById(R.id.mViewTop).setVisibility(View.GONE);

        // One progress dialog is reused for every show and hide, including the second round shown
        // while marking as read.
        mSweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE).setTitleText(getString(R.string.app_name));

        mPresenter = new NotificationPresenter(this, getContext());

        mPresenter.getNotification();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Disposing the requests here stops a late result reaching a view that is gone.
        mPresenter.onDestroy();
        super.onDestroyView();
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
    public void showErrorAlert(String message) {
        // A new dialog is built for each error, so several failures open separate alerts.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText(getString(R.string.alert_title_error));
        sweetAlertDialog.setContentText(message);
        sweetAlertDialog.show();
    }

    @Override
    public void showNotifications(ArrayList<Notification> listNotification) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        if(listNotification != null && listNotification.size() > 0) {
           mRecyclerView.setAdapter(new NotificationAdapter(listNotification));
           // Rows keep the unread styling from the loaded data; marking as read does not reload or
           // rebind the list.
           mPresenter.setNotificationAsRead(listNotification);
        } else {
            mRecyclerView.setAdapter(new EmptyAdapter(getString(R.string.empty_notification)));
        }
    }
}
