/*
 * Loads the signed-in user's vehicles from the remote service and turns each into an ItemDocument
 * for the view. getDocuments shows the progress dialog and starts the request off the main thread.
 * The result arrives on the main thread in onSuccessVehicles or onError, and both hide the dialog.
 * The subscription is kept in a CompositeDisposable so destroyActivity can cancel it.
 */
package com.dalvinor.automecanica.ui.client.documents;

import android.content.Context;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.entity.Vehicle;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.MyVehiclesRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.adapter.rxjava2.HttpException;

public class DocumentsPresenter implements DocumentsContract.Presenter {

    private final DocumentsContract.View mView;
    private final Context mContext;
    /**
     * Once disposed it stays disposed, and any subscription added later is disposed at once, so a
     * request started after destroyActivity never delivers a result.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private ArrayList<ItemDocument> listItemDocuments;

    public DocumentsPresenter(DocumentsContract.View view, Context context) {
        mContext = context;
        mView = view;
    }

    @Override
    public void destroyActivity() {
        if(!compositeDisposable.isDisposed()){
            compositeDisposable.dispose();
        }
    }

    @Override
    public void getDocuments() {
        mView.showProgressDialog();
        UserClient user = AppPreference.getUser(mContext);

        // Replaced on each call, so a repeated load does not append vehicles to the previous
        // result.
        listItemDocuments = new ArrayList<>();

        compositeDisposable.add(EquineServices.getServiceClientEquine()
                .getMyVehicles(new MyVehiclesRequest(user.getId()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSuccessVehicles, this::onError));
    }

    private void onSuccessVehicles(ArrayList<Vehicle> vehicles) {
        mView.hideProgressDialog();
        for (Vehicle v : vehicles) {
            listItemDocuments.add(
                    new ItemDocument(v.getPolicy(),
                            v.getIdentificationCard(),
                            v.getBrand().getName() + (v.getModel_name() == null || v.getModel_name().isEmpty() ? "" : ", " + v.getModel_name()),
                            v.isCar() ? "Auto" : "Moto",
                            v.getDomain()));
        }

        // The adapter receives this same list instance.
        mView.showDocuments(listItemDocuments);
    }

    private void onError(Throwable throwable) {
        mView.hideProgressDialog();

        if (throwable != null) {

            // A 404 is matched by its message text before the HttpException check, so it gets the
            // generic message rather than the one attendError would extract.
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

        // Runs for every error, so after any alert the list also shows the error_internet text,
        // whatever the failure was.
        mView.setAdapterError(mContext.getString(R.string.error_internet));
    }

}
