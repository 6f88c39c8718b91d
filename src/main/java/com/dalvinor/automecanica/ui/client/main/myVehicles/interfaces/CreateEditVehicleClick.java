/*
 * Callback for vehicle list clicks: one carries the vehicle with its list and adapter positions,
 * the other asks to see its policy.
 */
package com.dalvinor.automecanica.ui.client.main.myVehicles.interfaces;

import com.dalvinor.automecanica.data.entity.Vehicle;

public interface CreateEditVehicleClick extends VehicleInterfaceParent{
    void onClickVehicle(Vehicle vehicle, int posList, int posAdapter);
    void onClickSeePolicy(Vehicle vehicle);
}
