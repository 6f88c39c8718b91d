/*
 * Shows the signed-in user's vehicles as rows, with optional car/motorcycle filtering. When a
 * filter is on, adapter positions (rows on screen) differ from list indexes (entries in the shared
 * list), and getPositionList maps one to the other. onBind gets both numbers so click handlers can
 * report both. Rows alternate two background colours by adapter position, and updateBackgrounds
 * re-applies that striping after a removal shifts the rows below it.
 */
package com.dalvinor.automecanica.ui.client.main.myVehicles;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Vehicle;
import com.dalvinor.automecanica.ui.client.main.myVehicles.interfaces.CreateEditVehicleClick;
import com.dalvinor.automecanica.ui.client.main.myVehicles.interfaces.SelectVehicleClick;
import com.dalvinor.automecanica.ui.client.main.myVehicles.interfaces.VehicleInterfaceParent;

import java.util.ArrayList;

public class MyVehiclesAdapter extends RecyclerView.Adapter<MyVehiclesAdapter.ViewHolder> {
    /**
     * This is the same list instance the fragment holds; the fragment changes it and then calls
     * the notify methods here. Indexes into it are list indexes, not adapter positions.
     */
    private ArrayList<Vehicle> listVehicles;
    /**
     * Its runtime type decides how onBind wires the row clicks: edit plus policy, or select only.
     */
    private VehicleInterfaceParent onClick;
    /**
     * When true, onBind only recolours the row and leaves its text, image and listeners untouched.
     */
    private boolean updateOnlyBackground = false;
    /**
     * Both filters true shows every vehicle; setting one false hides that kind of vehicle.
     */
    private boolean isFilterCar = true;
    private boolean isFilterMotorcycle = true;

    MyVehiclesAdapter(ArrayList<Vehicle> listVehicles) {
        this.listVehicles = listVehicles;
    }

    void setOnClick(VehicleInterfaceParent onClick) {
        this.onClick = onClick;
    }

    /**
     * Everything is rebound, because a filter change alters both the item count and the
     * position-to-index mapping.
     */
    void setChangeFilters(boolean isFilterCar, boolean isFilterMotorcycle) {
        this.isFilterCar = isFilterCar;
        this.isFilterMotorcycle = isFilterMotorcycle;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_vehicles, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The row position is translated to a list index before the list is read, so a filtered
        // row still shows the right vehicle.
        int positionList = getPositionList(position);
        holder.onBind(listVehicles.get(positionList), positionList, position);
    }

    /**
     * Walks the list counting vehicles that pass the filter and returns the index of the match
     * numbered position, counting from zero. Example with [car, moto, car] and only cars shown:
     * position 1 counts the car at 0, skips the moto, and reaches a count of 2 at index 2, so 2 is
     * returned.
     */
    int getPositionList(int position) {
        // With no filter, adapter positions and list indexes are the same.
        if (isFilterCar && isFilterMotorcycle) {
            return position;
        }
        int counter = 0;
        for (int i=0; i < listVehicles.size(); i++) {
            if (isFilterCar && listVehicles.get(i).isCar()) {
                counter++;
            } else if (isFilterMotorcycle && !listVehicles.get(i).isCar()) {
                counter++;
            }
            if (position == counter-1) {
                return i;
            }
        }
        return counter;
    }

    @Override
    public int getItemCount() {
        if (isFilterCar && isFilterMotorcycle) {
            return listVehicles.size();
        }
        // With both filters off nothing is shown, so getPositionList is never asked for a row.
        if (!isFilterCar && !isFilterMotorcycle) {
            return 0;
        }
        // This uses the same counting rule as getPositionList, so the row count and the mapping
        // stay consistent.
        int counter = 0;
        for (int i=0; i < listVehicles.size(); i++) {
            if (isFilterCar && listVehicles.get(i).isCar()) {
                counter++;
            } else if (isFilterMotorcycle && !listVehicles.get(i).isCar()) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * A removal at position shifts every later row by one and flips its stripe colour, so the
     * range from position to the end is re-notified. Example: with 5 rows, removing row 2 leaves
     * 4, and rows 2 and 3 are rebound.
     */
    void updateBackgrounds(int position) {
        this.updateOnlyBackground = true;
        notifyItemRangeChanged(position, getItemCount() - position);
        this.updateOnlyBackground = false;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mType;
        TextView mMark;
        TextView mModel;
        TextView mDescription;
        ImageView mLogo;
        TextView mTextSeePolicy;
        FrameLayout mFrameParent;
        public ConstraintLayout mViewForeground;
        RelativeLayout mViewBackground;
        CheckBox mCheck;
        public ViewHolder(View v) {
            super(v);
            mType = v.findViewById(R.id.mType);
            mMark = v.findViewById(R.id.mMark);
            mModel = v.findViewById(R.id.mModel);
            mDescription = v.findViewById(R.id.mDescription);
            mLogo = v.findViewById(R.id.mLogo);
            mTextSeePolicy = v.findViewById(R.id.mTextSeePolicy);
            mFrameParent = v.findViewById(R.id.mFrameParent);
            mViewForeground = v.findViewById(R.id.mViewForeground);
            mViewBackground = v.findViewById(R.id.mViewBackground);
            mCheck = v.findViewById(R.id.mCheck);
        }

        void onBind(Vehicle vehicle, int listPosition, int adapterPosition) {
            // Odd adapter positions are white and even ones grey, so row 3 is white and row 4
            // grey.
            mViewForeground.setBackgroundResource(adapterPosition % 2 == 1 ? R.color.white : R.color.greyAdapters);
            if (!updateOnlyBackground) {
                // Edit mode wires both the row and the policy link; select mode wires only the row
                // and hides the policy link.
                if (onClick instanceof CreateEditVehicleClick) {
                    itemView.setOnClickListener(v -> ((CreateEditVehicleClick) onClick).onClickVehicle(vehicle, listPosition, adapterPosition));
                    mTextSeePolicy.setOnClickListener(v -> ((CreateEditVehicleClick) onClick).onClickSeePolicy(vehicle));
                } else if (onClick instanceof SelectVehicleClick) {
                    itemView.setOnClickListener(v -> ((SelectVehicleClick) onClick).onClickSelectVehicle(vehicle));
                    mTextSeePolicy.setVisibility(View.GONE);
                }
                // The label is chosen by comparing the vehicle type with the car spinner text; any
                // other value shows the motorcycle label.
                String model = vehicle.getType().equals(itemView.getContext().getString(R.string.spinner_car)) ? "Auto," : "Moto,";
                mType.setText(model);
                model = vehicle.getBrand() != null ? vehicle.getBrand().getName() + "," : "-";
                mMark.setText(model);
                model = vehicle.getModel_name() != null ? vehicle.getModel_name() : "-";
                mModel.setText(model);
                model = "km " + (vehicle.getKilometers() != null ? vehicle.getKilometers() : "-");
                mDescription.setText(model);
                // Glide loads the image and shows the car or motorcycle placeholder until it
                // arrives.
                if (vehicle.getImage() != null && !vehicle.getImage().isEmpty()) {
                    Glide.with(mLogo.getContext())
                            .load(vehicle.getImage())
                            .dontAnimate()
                            .placeholder(vehicle.isCar() ? R.drawable.placeholder_vehicles : R.drawable.img_placeholder_motorcycle)
                            .into(mLogo);
                } else {
                    // Clearing cancels any load still pending for this recycled view, so an
                    // earlier vehicle's image cannot land on this row.
                    Glide.clear(mLogo);
                    mLogo.setImageResource(vehicle.isCar() ? R.drawable.placeholder_vehicles : R.drawable.img_placeholder_motorcycle);
                }
            }
        }
    }
}
