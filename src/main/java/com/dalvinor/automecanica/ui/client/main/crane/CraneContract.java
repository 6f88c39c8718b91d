package com.dalvinor.automecanica.ui.client.main.crane;

import com.dalvinor.automecanica.adapters.CraneAdapter;
import com.dalvinor.automecanica.contracts.LoaderView;
import com.dalvinor.automecanica.data.entity.Crane;

import java.util.List;

/**
 * Contrato para gruas del cliente
 */
public interface CraneContract {

    /**
     * Interfaz de tipo View
     */
    interface View extends LoaderView, CraneAdapter.CallbackRequest {
        /**
         * Called with a null or empty list as well; implementations decide what an empty result
         * shows.
         */
        void showMyRequests(List<Crane> cranes);
    }

    /**
     * Interfaz de tipo Presenter
     */
    interface Presenter {
        /**
         * Each call reloads the whole list and shows a progress dialog, so callers pair it with
         * hide via the view callbacks.
         */
        void getMyCrane();

        void onDestroy();
    }
}
