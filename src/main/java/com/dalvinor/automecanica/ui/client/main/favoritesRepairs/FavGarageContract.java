package com.dalvinor.automecanica.ui.client.main.favoritesRepairs;

import com.dalvinor.automecanica.contracts.LoaderView;
import com.dalvinor.automecanica.data.entity.Favorite;

import java.util.ArrayList;

/**
 *Interface utilizada para gestionar el contrato entre el modelo y la vista
 * es la responsable de comunicar las acciones que ocurran en la vista hacia el
 * modelo y viceversa.
 */
interface FavGarageContract {

    interface View extends LoaderView {
        void showFavGarage(ArrayList<Favorite> listFavoriteGarage);
        /**
         * A null description selects the title-only empty state in the fragment implementation.
         */
        void setAdapterError(String failTitle, String failDescription);
    }

    interface Presenter {
        void getMyFavoritesGarage();
        /**
         * Must be called when the view is destroyed so pending responses do not touch detached
         * views.
         */
        void cleanDisposables();
    }
}
