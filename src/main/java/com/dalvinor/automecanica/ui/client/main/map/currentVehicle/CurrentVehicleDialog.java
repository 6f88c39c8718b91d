/*
 * Shows the user's vehicles in a list inside an AlertDialog and reports the chosen one through
 * CurrentVehicleInterface. init must supply the list and the listener before the dialog is shown.
 * onCreateDialog finds the vehicle flagged as current, hands its position to
 * SetCurrentVehicleAdapter as the preselected row, and stores that vehicle in the user kept by
 * AppPreference. onCreateView and onResume then adjust the window's background and width.
 */
package com.dalvinor.automecanica.ui.client.main.map.currentVehicle;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.entity.Vehicle;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.ui.client.main.myVehicles.setCurrent.SetCurrentVehicleAdapter;

import java.util.ArrayList;

public class CurrentVehicleDialog extends DialogFragment {

    /**
     * Bound in onCreateDialog from the inflated layout; it is not set from a fragment view.
     */
    RecyclerView mRecyclerView;

    private ArrayList<Vehicle> listVehicles;
    private SetCurrentVehicleAdapter adapter;
    /**
     * vehicleSelected is the adapter's choice when Accept is pressed; currentVehicle is the first
     * vehicle whose getCurrent() is true.
     */
    private Vehicle vehicleSelected, currentVehicle;
    private CurrentVehicleInterface vehicleInterface;
    /**
     * Position of currentVehicle in listVehicles, or null when no vehicle is flagged current; the
     * adapter receives it unchanged.
     */
    private Integer posSelected;

    /**
     * Must be called before the dialog is shown: onCreateDialog reads listVehicles and the Accept
     * button calls vehicleInterface.
     */
    public void init(CurrentVehicleInterface vehicleInterface, ArrayList<Vehicle> listVehicles) {
        this.listVehicles = listVehicles;
        this.vehicleInterface = vehicleInterface;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the dialog has no vehicles and nobody to tell, so it closes.
        if (listVehicles == null) {
            dismiss();
        }
    }

    @Override
    public @NonNull Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The layout is inflated by hand and set as the AlertDialog's view, so onCreateView
        // inflates nothing of its own.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_current_vehicle_dialog, null, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);

        view.findViewById(R.id.mCancel).setOnClickListener(v -> {
            dismiss();
        });

        view.findViewById(R.id.mAccept).setOnClickListener(v -> {
            // The selection is read from the adapter only at click time, so any row the user
            // picked since opening counts.
            vehicleSelected = adapter.getVehicleSelected();
            vehicleInterface.onChangeCurrentVehicle(vehicleSelected);
        });

        // The scan stops at the first current vehicle, so with several flagged only the lowest
        // index is preselected and saved.
        for (int i = 0; i < listVehicles.size(); i++) {
            if (listVehicles.get(i).getCurrent()) {
                currentVehicle = listVehicles.get(i);
                posSelected = i;
                break;
            }
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new SetCurrentVehicleAdapter(listVehicles, posSelected);
        mRecyclerView.setAdapter(adapter);

        // The user is rewritten only when a current vehicle was found; with none, preferences stay
        // as they were.
        if (currentVehicle != null) {
            //Guarda el auto actual en los preferences
            UserClient user = AppPreference.getUser(getContext());
            user.setCurrentVehicle(currentVehicle);
            AppPreference.setUser(getContext(), user);
        }

        builder.setView(view);
        return builder.create();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Replacing the window background with transparent leaves only the inflated layout's own
        // background visible.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        //Dimensiones del dialog
        int width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
        int height = getDialog().getWindow().getAttributes().height;
        getDialog().getWindow().setLayout(width, height);
    }


    /**
     * @interface CurrentVehicleInterface
     * Interfaz que notifica cuando se modifica el vehículo actual seleccionado por el usuario
     */
    public interface CurrentVehicleInterface {
        void onChangeCurrentVehicle(Vehicle vehicle);
    }

}
