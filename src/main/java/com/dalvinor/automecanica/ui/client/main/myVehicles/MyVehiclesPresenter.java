/*
 * Loads the user's vehicles and deletes a vehicle through EquineServices with RxJava. Each request
 * runs on a new thread, delivers its result on the main thread, and reports back to the attached
 * view. The progress dialog is shown before a request and hidden in the success or error handler.
 * Every subscription goes into a composite, so cleanApis can cancel them all before the view
 * detaches.
 */
package com.dalvinor.automecanica.ui.client.main.myVehicles;

import android.content.Context;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Vehicle;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.DeleteVehicleRequest;
import com.dalvinor.automecanica.data.remote.requests.MyVehiclesRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.adapter.rxjava2.HttpException;

public class MyVehiclesPresenter implements MyVehiclesContract.Presenter {
    /**
     * Supplies the stored user for the vehicles request and the resource strings for error
     * messages.
     */
    private Context mContext;
    private MyVehiclesContract.View mView;
    /**
     * The latest request; every request is also tracked in disposables so cleanApis cancels all of them.
     */
    private Disposable disposable = null;
    /**
     * Holds every request so that clearing it cancels all of them, not only the latest.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    MyVehiclesPresenter(Context context, MyVehiclesContract.View view) {
        this.mContext = context;
        this.mView = view;
    }

    public MyVehiclesContract.View getView() {
        return this.mView;
    }

    public void setView(MyVehiclesContract.View view) {
        mView = view;
    }

    @Override
    public void getMyVehicles() {
        mView.showProgressDialog();
        // The request carries the id of the user kept in AppPreference.
        disposable = EquineServices.getServiceClientEquine()
                .getMyVehicles(new MyVehiclesRequest(AppPreference.getUser(mContext).getId()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSuccess, this::onError);
        disposables.add(disposable);
    }

    @Override
    public void cleanApis() {
        if (disposable != null) {
            disposable.dispose();
        }
        disposables.clear();
        // After this the view is null, so setView must run before the next request.
        this.mView = null;
    }

    @Override
    public void deleteVehicle(Vehicle vehicle, int posAdapter) {
        mView.showProgressDialog();
        disposable = EquineServices.getServiceClientEquine()
                .deleteVehicle(new DeleteVehicleRequest(vehicle.getId()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onSuccessDeleteVehicle(posAdapter, vehicle), this::onError);
        disposables.add(disposable);
    }

    private void onSuccessDeleteVehicle(int posAdapter, Vehicle vehicle) {
        mView.hideProgressDialog();
        mView.showDeleteVehicleSuccessfully(posAdapter, vehicle);
    }

    private void onSuccess(ArrayList<Vehicle> listVehicles) {
        mView.hideProgressDialog();
        mView.showMyVehicles(listVehicles);
    }

    /**
     * The 404 message is checked first, so a 404 shows the generic text instead of the server's
     * error. Other HTTP errors show the parsed server error, IOExceptions the connectivity text,
     * and anything else the generic text.
     */
    private void onError(Throwable throwable) {
        mView.hideProgressDialog();
        if (throwable != null) {
            if ("HTTP 404 Not Found".equalsIgnoreCase(throwable.getMessage())) {
                mView.showErrorAlert(mContext.getString(R.string.error_generic));
            } else if (throwable instanceof HttpException) {
                mView.showErrorAlert(EquineServices.attendError((HttpException) throwable).getError());
            } else if (throwable instanceof IOException) {
                mView.showErrorAlert(mContext.getString(R.string.error_internet));
            } else {
                mView.showErrorAlert(mContext.getString(R.string.error_generic));
            }
        }

        // After any failure, including a failed delete, the list area is replaced by an
        // EmptyAdapter carrying the connectivity text.
        mView.setAdapterError(mContext.getString(R.string.error_internet), null);
    }
}
