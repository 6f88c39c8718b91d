/*
 * Binds vehicles to rows that show brand and model, type and kilometres, and a checkbox, with at
 * most one row checked. The adapter owns the selected index, which only row taps change, and
 * getVehicleSelected maps it back to a vehicle or to null when nothing is checked.
 */
package com.dalvinor.automecanica.ui.client.main.myVehicles.setCurrent;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Vehicle;

import java.util.ArrayList;

public class SetCurrentVehicleAdapter extends RecyclerView.Adapter<SetCurrentVehicleAdapter.ViewHolder> {

    private ArrayList<Vehicle> listVehicles;
    /**
     * Index into listVehicles of the checked row, or null when no row is checked.
     */
    private Integer posSelected;

    public Vehicle getVehicleSelected() {
        return posSelected != null ? listVehicles.get(posSelected) : null;
    }

    public SetCurrentVehicleAdapter(@NonNull ArrayList<Vehicle> listVehicles, @Nullable Integer posSelected) {
        this.listVehicles = listVehicles;
        this.posSelected = posSelected;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_current_vehicle, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        return listVehicles.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mMarkAndModel, mTypeAndKm;
        CheckBox mCheck;

        public ViewHolder(View itemView) {
            super(itemView);
            mMarkAndModel = itemView.findViewById(R.id.mMarkAndModel);
            mTypeAndKm = itemView.findViewById(R.id.mTypeAndKm);
            mCheck = itemView.findViewById(R.id.mCheck);
        }

        void onBind(final int position) {
            // Brand
            String markAndModel = listVehicles.get(position).getBrand().getName()
                    + ", " + listVehicles.get(position).getModel_name();
            mMarkAndModel.setText(markAndModel);

            // Type & KM
            String typeAndKm = listVehicles.get(position).getType() + ", km " +
                    (listVehicles.get(position).getKilometers() != null ? listVehicles.get(position).getKilometers().longValue() : "-");
            mTypeAndKm.setText(typeAndKm);

            // The checked state is set on every bind because a recycled holder still carries the
            // previous row's state.
            mCheck.setChecked(posSelected != null && posSelected.equals(position));

            // Tapping the selected item again clears the selection
            itemView.setOnClickListener((v) -> {
                // With row 2 checked, tapping row 5 sets the index to 5 and refreshes rows 5 and
                // 2. Tapping row 2 again sets the index to 2, finds it equal to the old value,
                // clears it to null and refreshes row 2 as unchecked.
                Integer position2 = posSelected;
                posSelected = position;
                notifyItemChanged(posSelected);
                if (position2 != null) {
                    if (position2.equals(posSelected)) {
                        posSelected = null;
                    }
                    notifyItemChanged(position2);
                }
            });
        }
    }
}
