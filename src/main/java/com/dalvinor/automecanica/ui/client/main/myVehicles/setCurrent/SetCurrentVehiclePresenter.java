/*
 * Sends the request that makes one vehicle the user's current one and reports the outcome to the
 * screen. The user is read from local preferences, lazily on the first request. The call runs on a
 * new thread and its result comes back on the main thread. On success the view is notified and the
 * updated user is written back to preferences; on failure the progress dialog is hidden and a
 * message is chosen by error kind.
 */
package com.dalvinor.automecanica.ui.client.main.myVehicles.setCurrent;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.entity.Vehicle;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.SetCurrentVehicleRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import retrofit2.adapter.rxjava2.HttpException;

public class SetCurrentVehiclePresenter implements SetCurrentVehicleContract.Presenter {

    private Context mContext;
    private SetCurrentVehicleContract.View mView;

    private Disposable disposable;
    private UserClient user;

    public SetCurrentVehiclePresenter(@NonNull SetCurrentVehicleContract.View mView, @NonNull Context mContext) {
        this.mView = mView;
        this.mContext = mContext;
    }

    @Override
    public UserClient getUserApp() {
        user = AppPreference.getUser(mContext);
        return user;
    }

    @Override
    public void setCurrentVehicle(int id, Vehicle vehicle) {
        if(user == null){
            user = getUserApp();
        }
        // The disposable is kept so destroyActivity can cancel the request if the activity goes
        // away first.
        disposable = EquineServices.getServiceClientEquine().setCurrentVehicle(new SetCurrentVehicleRequest(user.getId(), id))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((jsonObject) -> onSuccess(id, vehicle), this::onError);
    }
    @Override
    public void destroyActivity() {
        if(disposable != null){
            disposable.dispose();
        }
    }

    private void onError(Throwable throwable) {
        mView.hideProgressDialog();
        if (throwable != null) {
            // A 404 is matched by its message text before the HttpException check, so it gets the
            // generic message instead of the server's error body.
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
    }

    private void onSuccess(int id, Vehicle vehicle) {
        // The view is told first; then the user is reloaded from preferences instead of reusing
        // the cached copy, updated with the vehicle and saved.
        mView.successEditCurrentVehicle(vehicle);

        user = getUserApp();
        user.setCurrentVehicle(vehicle);
        AppPreference.setUser(mContext, user);
    }

}
