/*
 * Presents a list of the user's vehicles, with two flags that show or hide cars and motorcycles.
 * The flags change the reported row count and the mapping from visible position to list index, and
 * each setter requests a full rebind. Each row shows an image, a type label, the brand in bold
 * followed by the model, and the kilometres. Clicking a row passes its Vehicle to the
 * SelectVehicleCallBack.
 */
package com.dalvinor.automecanica.adapters;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Vehicle;
import com.dalvinor.automecanica.utils.CustomTypefaceSpan;

import java.util.List;

public class SelectVehicleAdapter extends RecyclerView.Adapter<SelectVehicleAdapter.ViewHolder> {

    private List<ItemList> listVehicles;
    private SelectVehicleCallBack callBack;
    /**
     * Both flags start true, so all vehicles are shown until a setter changes one.
     */
    private Boolean isFilterCar;
    private Boolean isFilterMotorcycle;

    public void setCallBack(SelectVehicleCallBack callBack) {
        this.callBack = callBack;
    }

    public SelectVehicleAdapter(List<ItemList> list, SelectVehicleCallBack callBack) {
        this.listVehicles = list;
        this.callBack = callBack;
        this.isFilterCar = true;
        this.isFilterMotorcycle = true;
    }

    /**
     * Changing a flag changes the count and position mapping, so the whole list is rebound.
     */
    public void setIsFilterCar(Boolean isFilterCar) {
        this.isFilterCar = isFilterCar;
        this.notifyDataSetChanged();
    }

    public Boolean getIsFilterCar() {
        return this.isFilterCar;
    }

    public void setIsFilterMotorcycle(Boolean isFilterMotorcycle) {
        this.isFilterMotorcycle = isFilterMotorcycle;
        this.notifyDataSetChanged();
    }

    public Boolean getIsFilterMotorcycle() {
        return this.isFilterMotorcycle;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_vehicle, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Bound positions count only visible rows, so they are translated to an index in the full
        // list first.
        holder.onBind(listVehicles.get(getPositionList(position)));
    }

    @Override
    public int getItemCount() {
        // Both flags on shows every vehicle, both off shows none, and otherwise the loop counts
        // the vehicles of the one type still shown.
        if (isFilterCar == true && isFilterMotorcycle == true) {
            return listVehicles.size();
        } else if (isFilterCar == false && isFilterMotorcycle == false) {
            return 0;
        } else {
            int result = 0;
            for (int i = 0; i < listVehicles.size(); i++) {
                if (isFilterCar == true && listVehicles.get(i).getVehicle().isCar()) {
                    result++;
                } else if (isFilterMotorcycle == true && listVehicles.get(i).getVehicle().isCar() == false) {
                    result++;
                }
            }
            return result;
        }
    }

    /**
     * Walks the list counting visible vehicles and returns the index where the count first reaches
     * position + 1. For example with car, motorcycle, car and only cars shown, position 1 is
     * reached at index 2.
     */
    private int getPositionList(int position) {
        if (isFilterCar == true && isFilterMotorcycle == true) {
            return position;
        } else {
            int result = 0;
            for (int i = 0; i < listVehicles.size(); i++) {
                if (isFilterCar == true && listVehicles.get(i).getVehicle().isCar()) {
                    result++;
                } else if (isFilterMotorcycle == true && listVehicles.get(i).getVehicle().isCar() == false) {
                    result++;
                }

                if (position == (result - 1)) {
                    return i;
                }
            }
            return result;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageViewVehicle;
        private TextView textViewType;
        private TextView textViewModel;
        private TextView textViewKm;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageViewVehicle = itemView.findViewById(R.id.imageViewVehicle);
            textViewType = itemView.findViewById(R.id.textViewType);
            textViewModel = itemView.findViewById(R.id.textViewModel);
            textViewKm = itemView.findViewById(R.id.textViewKm);
        }

        private void setBackgroundItem(Boolean selected) {
        }

        public void onBind(ItemList listItem) {
            // The selected flag lives on the ItemList, so it survives row recycling.
            setBackgroundItem(listItem.selected);
            itemView.setOnClickListener(v -> {
                if (listItem.selected) {
                    listItem.selected = false;
                } else {
                    listItem.selected = true;
                }
                setBackgroundItem(listItem.selected);
            });
            // An empty image string falls back to a car or motorcycle drawable chosen by isCar;
            // the default placeholder shows while loading.
            Glide.with(itemView.getContext())
                    .load(!listItem.getVehicle().getImage().isEmpty() ? listItem.getVehicle().getImage() :
                            listItem.getVehicle().isCar() ?
                                    R.drawable.placeholder_vehicles : R.drawable.img_placeholder_motorcycle)
                    .dontAnimate()
                    .placeholder(R.drawable.img_placeholder_default)
                    .into(imageViewVehicle);
            // Any type other than "car" is labelled as a motorcycle.
            if (listItem.getVehicle().getType().equals("car")) {
                textViewType.setText("Auto");
            } else {
                textViewType.setText("Moto");
            }
            String mString = listItem.getVehicle().getBrand().getName() + ", " + listItem.getVehicle().getModel_name();
            SpannableStringBuilder str = new SpannableStringBuilder(mString);
            Typeface typeface = ResourcesCompat.getFont(itemView.getContext(), R.font.sf_pro_display_bold);
            // The bold span ends one past the brand name, so it covers the brand and the comma
            // after it.
            str.setSpan(new CustomTypefaceSpan("", typeface),
                    0,
                    listItem.getVehicle().getBrand().getName().length() + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewModel.setText(str);

            // A null kilometre value is shown as "---".
            textViewKm.setText("Km. " + (listItem.getVehicle().getKilometers() == null ? "---" : listItem.getVehicle().getKilometers().toString()));
            // This listener replaces the one set earlier in this bind, since a view holds one
            // click listener.
            itemView.setOnClickListener(v -> outer().callBack.onClickItem(listItem.getVehicle()));
        }

        private SelectVehicleAdapter outer() {
            return SelectVehicleAdapter.this;
        }
    }

    /**
     * Pairs a vehicle with a selection flag; the one-argument constructor starts it unselected.
     */
    public static class ItemList {
        private Vehicle vehicle;
        private Boolean selected;

        public Vehicle getVehicle() {
            return vehicle;
        }

        public void setVehicle(Vehicle vehicle) {
            this.vehicle = vehicle;
        }


        public Boolean getSelected() {
            return selected;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
        }

        public ItemList(Vehicle vehicle, Boolean selected) {
            this.vehicle = vehicle;
            this.selected = selected;
        }

        public ItemList(Vehicle vehicle) {
            this.vehicle = vehicle;
            this.selected = false;
        }
    }

    public interface SelectVehicleCallBack {
        void onClickItem(Vehicle vehicle);
    }
}
