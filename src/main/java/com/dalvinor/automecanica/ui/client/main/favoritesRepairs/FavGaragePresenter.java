package com.dalvinor.automecanica.ui.client.main.favoritesRepairs;

import android.content.Context;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Favorite;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.GetFavoriteGarageRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.adapter.rxjava2.HttpException;

/**
 * FavGaragePresenter: Clase para consumo y manejo de datos
 */
public class FavGaragePresenter implements FavGarageContract.Presenter {

    private FavGarageContract.View mView;
    private Context mContext;

    /**
     * FavGaragePresenter: Método contructor
     * @param view Vista de contrato
     * @param context Contexto de vista
     */
    public FavGaragePresenter(FavGarageContract.View view, Context context) {
        mView = view;
        mContext = context;
    }

    /**
     * compositeDisposable
     * Clase para manejar disposables.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();


    /**
     * getMyFavorites: Metodo que obtiene todos los talleres favoritos dependiendo del ID de cliente
     * guardado en AppPreferences
     * */
    @Override
    public void getMyFavoritesGarage() {
        mView.showProgressDialog();
        //Obtiene cliente de sesión en preferencias
        UserClient client;
        // Falls back to the provider session when no client user is stored; if both are null,
        // client.getId() throws.
        if (AppPreference.getUser(mContext) != null){
            client = AppPreference.getUser(mContext);
        }else {
            client = AppPreference.getUserProvider(mContext);
        }
        Disposable disposable = EquineServices.getServiceClientEquine().getFavoriteGarage(new GetFavoriteGarageRequest(client.getId()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSuccess, this::onError);
        compositeDisposable.add(disposable);
    }

    /**
     * onSucces: respuesta satisfactoria del servicio, marca cada taller como favorito
     * @param listFavoriteGarage lista de talleres favoritos
     *
     */
    private void onSuccess(ArrayList<Favorite> listFavoriteGarage) {
        mView.hideProgressDialog();

        // Every returned item is marked as a favorite, since the service only returns favorites
        // but the flag is not set in the response.
        for (int i = 0; i< listFavoriteGarage.size(); i++){
            listFavoriteGarage.get(i).setFavorite(true);
        }
        mView.showFavGarage(listFavoriteGarage);
    }

    private void onError(Throwable e) {
        mView.hideProgressDialog();
        if (e != null) {
            if ("HTTP 404 Not Found".equalsIgnoreCase(e.getMessage())) {
                mView.showErrorAlert(mContext.getString(R.string.error_generic));
            } else {
                if (e instanceof HttpException) {
                    mView.showErrorAlert(EquineServices.attendError((HttpException) e).getError());
                } else if (e instanceof IOException) {
                    mView.showErrorAlert(mContext.getString(R.string.error_internet));
                } else {
                    mView.showErrorAlert(mContext.getString(R.string.error_generic));
                }
            }
        }
        // Runs after any error, including a null one, and always shows the no-internet empty state
        // regardless of the actual cause.
        mView.setAdapterError(mContext.getString(R.string.error_internet), null);

    }

    /*
     *   Metodo para destruir todos los procesos que se ejecutan en el Rxjava y evitar errores por memoryLeak
     * */
    @Override
    public void cleanDisposables() {
        // dispose is final, so after the view is destroyed this presenter cannot run new requests;
        // a new view creates a new presenter.
        if (!compositeDisposable.isDisposed()) compositeDisposable.dispose();
    }

}
