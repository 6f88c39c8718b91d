/*
 * Callback raised when the user picks a single vehicle from a list.
 */
package com.dalvinor.automecanica.ui.client.main.myVehicles.interfaces;

import com.dalvinor.automecanica.data.entity.Vehicle;

public interface SelectVehicleClick extends VehicleInterfaceParent{
    void onClickSelectVehicle(Vehicle vehicle);
}
