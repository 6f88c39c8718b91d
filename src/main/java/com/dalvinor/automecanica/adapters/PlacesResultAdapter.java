/*
 * Shows place autocomplete predictions as a list of full address texts and reports the tapped
 * prediction to a PlacesResultCallback. Each new result set replaces the previous one through
 * addListOfAddress, and clearList empties the list.
 */
package com.dalvinor.automecanica.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.dalvinor.automecanica.R;

import java.util.ArrayList;
import java.util.List;

public class PlacesResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private PlacesResultCallback mCallback;
    private ArrayList<AutocompletePrediction> mList = new ArrayList<>();

    /**
     * The given list replaces the empty one from the field initializer, so addListOfAddress and
     * clearList clear and fill the caller's list in place.
     */
    public PlacesResultAdapter(ArrayList<AutocompletePrediction> mList, PlacesResultCallback mCallback) {
        this.mList = mList;
        this.mCallback = mCallback;
    }

    public void addListOfAddress(final List<AutocompletePrediction> list) {
        mList.clear();
        // A null or empty result just leaves the list cleared.
        if (list != null && !list.isEmpty()) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clearList() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_place_result, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (mList != null && !mList.isEmpty()) {
            ((ViewHolder) holder).onBind(mList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvCity;

        public ViewHolder(View view) {
            super(view);
            tvCity = view.findViewById(R.id.tvCity);
        }

        public void onBind(final AutocompletePrediction prediction) {
            // Passing null as the style asks the Places library for the text with no styling on
            // the matched parts.
            tvCity.setText(prediction.getFullText(null).toString());
            itemView.setOnClickListener(view -> {
                mCallback.onAddressSelected(prediction);
            });
        }
    }

    public interface PlacesResultCallback {
        void onAddressSelected(AutocompletePrediction prediction);
    }
}
