package com.dalvinor.automecanica.ui.client.main.crane;

import android.content.Context;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Crane;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.GetCraneRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;

import retrofit2.adapter.rxjava2.HttpException;

/**
 * Clase CranePresenter
 * Métodos para consumo y manejo de datos
 */
public class CranePresenter implements CraneContract.Presenter{

    private CraneContract.View mView;
    private Context mContext;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Método constructor
     * @param view Vista de contrato
     * @param context Contexto de vista
     */
    public CranePresenter(CraneContract.View view, Context context) {
        mView = view;
        mContext = context;
    }

    // Consumo de servicio
    // Validaciones de error y satisfactorio
    // Método para recibir un lista de grúas solicitadas del cliente
    @Override
    public void getMyCrane() {
        // Every path through onSuccess and onError hides this dialog, keeping show and hide
        // balanced one to one.
        mView.showProgressDialog();
        mCompositeDisposable.add(EquineServices.getServiceClientEquine().getTowing(new GetCraneRequest())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(cranes -> cranes)
                .toList()
                .subscribe(this::onSuccess, this::onError));
    }

    @Override
    public void onDestroy() {
        mCompositeDisposable.clear();
    }

    // Lista con todas las grúas correspondientes al cliente
    private void onSuccess(List<Crane> cranes) {
        mView.hideProgressDialog();
        mView.showMyRequests(cranes);
    }

    // Manejo de errores del servicio
    private void onError(Throwable e) {
        mView.hideProgressDialog();
        if (e != null) {
            // A 404 is matched by message text before the type checks and gets the generic error,
            // not the server body that attendError would read.
            if ("HTTP 404 Not Found".equalsIgnoreCase(e.getMessage())) {
                mView.showErrorAlert(mContext.getString(R.string.error_generic));
            } else {
                if (e instanceof HttpException) {
                    mView.showErrorAlert(EquineServices.attendError((HttpException) e).getError());
                } else if (e instanceof IOException) {
                    // IOException covers connection and timeout failures, shown as the no-internet
                    // message.
                    mView.showErrorAlert(mContext.getString(R.string.error_internet));
                } else {
                    mView.showErrorAlert(mContext.getString(R.string.error_generic));
                }
            }
        }
    }

}
