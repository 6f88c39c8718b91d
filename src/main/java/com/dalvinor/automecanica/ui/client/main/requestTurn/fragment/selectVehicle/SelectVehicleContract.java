/*
 * Defines the MVP pair for picking a vehicle: the presenter fetches the user's vehicles, and the
 * view receives them as adapter items.
 */
package com.dalvinor.automecanica.ui.client.main.requestTurn.fragment.selectVehicle;

import com.dalvinor.automecanica.adapters.SelectVehicleAdapter;
import com.dalvinor.automecanica.base.BaseContract;

import java.util.List;

public interface SelectVehicleContract {

    interface Presenter extends BaseContract.Presenter<View> {

        void getVehicles();
    }

    interface View extends BaseContract.View {

        void displayVehicles(List<SelectVehicleAdapter.ItemList> list);
    }
}
