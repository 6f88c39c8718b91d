/*
 * Loads the signed-in user's vehicles from the remote service and hands them to the view as
 * adapter items. startView must come first. getVehicles keeps its subscription so onDestroy can
 * dispose it, and the callback checks the view because onDestroy clears it.
 */
package com.dalvinor.automecanica.ui.client.main.requestTurn.fragment.selectVehicle;

import android.content.Context;

import com.dalvinor.automecanica.adapters.SelectVehicleAdapter;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.MyVehiclesRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.adapter.rxjava2.HttpException;

public class SelectVehiclePresenter implements SelectVehicleContract.Presenter {

    private Context context;
    private SelectVehicleContract.View view;
    private Disposable disposableGetVehicles;

    public SelectVehiclePresenter(Context context) {
        this.context = context;
    }

    @Override
    public void startView(SelectVehicleContract.View view) {
        this.view = view;
    }

    @Override
    public void onDestroy() {
        view = null;
        disposableGetVehicles.dispose();
    }

    @Override
    public void getVehicles() {
        view.showProgressDialog();
        // The user id comes from the user stored in preferences, not from the view.
        Integer id = AppPreference.getUser(context).getId();
        MyVehiclesRequest object = new MyVehiclesRequest(id);
        if (disposableGetVehicles != null) disposableGetVehicles.dispose();
        disposableGetVehicles = EquineServices.getServiceClientEquine().getMyVehicles(object)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(vehicles -> vehicles)
                .map(vehicle -> new SelectVehicleAdapter.ItemList(vehicle, false)).toList().subscribe(
                        list -> {
                            // The response may arrive after onDestroy has nulled the view, in
                            // which case the result is dropped.
                            if (view != null) {
                                view.hideProgressDialog();
                                view.displayVehicles(list);
                            }
                        },
                        error -> {
                            if (view != null) {
                                view.hideProgressDialog();
                                view.showErrorAlert(error instanceof HttpException
                                        ? EquineServices.attendError((HttpException) error).getError() : error.getMessage());
                            }
                        }
                );
    }
}
