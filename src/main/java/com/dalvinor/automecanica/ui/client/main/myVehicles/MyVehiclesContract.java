/*
 * Defines the two sides of the vehicle list screen: the view the presenter reports to (progress,
 * errors, vehicle list, delete result) and the presenter operations for loading, deleting and
 * cancelling requests.
 */
package com.dalvinor.automecanica.ui.client.main.myVehicles;

import com.dalvinor.automecanica.contracts.LoaderView;
import com.dalvinor.automecanica.data.entity.Vehicle;

import java.util.ArrayList;

public interface MyVehiclesContract {
    interface View extends LoaderView {
        void setAdapterError(String description, String title);
        void showMyVehicles(ArrayList<Vehicle> listVehicles);
        void showDeleteVehicleSuccessfully(int posAdapter, Vehicle vehicle);
    }

    interface Presenter  {
        void getMyVehicles();
        void deleteVehicle(Vehicle vehicle, int position);
        void cleanApis();
    }
}
