/*
 * Lists geocoder Address results as tappable rows, each showing the address's first line, and
 * hands the tapped Address to the callback given at construction.
 */
package com.dalvinor.automecanica.adapters;

import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvinor.automecanica.R;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts as an empty list so getItemCount returns 0 before any results are set.
     */
    private List<Address> mListAddress = new ArrayList<>();

    /**
     * Replaces the backing list without notifying the RecyclerView; the caller must trigger a
     * notify call for rows to refresh.
     */
    public void setListAddress(List<Address> mListAddress) {
        this.mListAddress = mListAddress;
    }

    private Callback mCallback;

    public interface Callback {
        void onClick(Address address);
    }

    public AddressAdapter(Callback callback) {
        mCallback = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_address, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ((ViewHolder) viewHolder).onBind(mListAddress.get(i));
    }

    @Override
    public int getItemCount() {
        return mListAddress.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mAddress;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mAddress = itemView.findViewById(R.id.tvAddress);
        }

        public void onBind(Address address) {
            mAddress.setText(address.getAddressLine(0));
            // The listener is set again on every bind, so a recycled row reports the address it
            // currently shows.
            itemView.setOnClickListener(v -> {
                mCallback.onClick(address);
            });
        }
    }

}
