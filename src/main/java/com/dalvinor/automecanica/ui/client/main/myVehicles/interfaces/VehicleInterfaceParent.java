/*
 * Empty supertype shared by both vehicle click callbacks, so either can be passed where one is
 * expected.
 */
package com.dalvinor.automecanica.ui.client.main.myVehicles.interfaces;

public interface VehicleInterfaceParent {
}
