/*
 * Pairs the current-vehicle screen with its presenter, which loads the stored user, asks the
 * server to set a current vehicle and hands the vehicle back on success.
 */
package com.dalvinor.automecanica.ui.client.main.myVehicles.setCurrent;

import com.dalvinor.automecanica.contracts.LoaderView;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.entity.Vehicle;

public interface SetCurrentVehicleContract {
    interface View extends LoaderView{
        void successEditCurrentVehicle(Vehicle vehicle);
    }

    interface Presenter{
        UserClient getUserApp();
        void setCurrentVehicle(int id, Vehicle vehicle);
        void destroyActivity();
    }
}
