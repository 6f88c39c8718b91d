/*
 * Callback for vehicle list clicks: one carries the vehicle, an int type and its position, the
 * other asks to see its policy.
 */
package com.dalvinor.automecanica.ui.client.main.myVehicles.interfaces;

import com.dalvinor.automecanica.data.entity.Vehicle;

public interface CreateEditVehicleClick extends VehicleInterfaceParent{
    void onClickVehicle(Vehicle vehicle, int type, int pos);
    void onClickSeePolicy(Vehicle vehicle);
}
