/*
 * Binds a list of service providers into alternating-colour rows, each with a photo, a city, and a
 * name followed by its distance from the device's current location, and reports taps through a
 * callback. onCreateViewHolder inflates one layout and wraps it in the private holder.
 * onBindViewHolder hands the provider and its position to bindItem, which rebuilds every view on
 * each call because RecyclerView reuses holders. The distance uses the application-wide current
 * location, and a fixed placeholder text is shown when that location is null.
 */
package com.dalvinor.automecanica.adapters;

import android.location.Location;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.EquineApplication;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.ServiceProvider;

import java.util.List;
import java.util.Locale;

public class ServiceProviderAdapter extends RecyclerView.Adapter<ServiceProviderAdapter.ViewHolder> {

    /**
     * Holds the caller's list by reference, so getItemCount and binding read it live, and the
     * caller must notify the adapter for changes to appear.
     */
    private List<ServiceProvider> mServiceProviders;
    /**
     * Invoked from each row's click listener with that row's provider.
     */
    private CallbackProvider mCallbackProvider;

    public interface CallbackProvider {
        public void onProviderSelected(ServiceProvider serviceProvider);
    }

    public ServiceProviderAdapter(List<ServiceProvider> serviceProviders, CallbackProvider callbackProvider) {
        mServiceProviders = serviceProviders;
        mCallbackProvider = callbackProvider;
    }

    @NonNull
    @Override
    public ServiceProviderAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_provider, parent, false);
        // There is only one view type, so viewType is ignored and every row uses the same holder
        // class.
        return new ArtistInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceProviderAdapter.ViewHolder holder, int position) {
        holder.bindItem(mServiceProviders.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mServiceProviders.size();
    }

    //Vista Holder
    private class ArtistInfoViewHolder extends ViewHolder<ServiceProvider> {
        private View mItemView;
        private ImageView mPhoto;
        private TextView mNameDistance;
        private TextView mCity;

        public ArtistInfoViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            mPhoto = itemView.findViewById(R.id.mPhoto);
            mNameDistance = itemView.findViewById(R.id.mNameDistance);
            mCity = itemView.findViewById(R.id.mCity);
        }

        @Override
        public void bindItem(ServiceProvider serviceProvider, int position) {
            // This is set on every bind because a recycled view keeps its old background.
            // Positions 0, 2, 4 get white and 1, 3, 5 get grey.
            if (position % 2 == 0)
                itemView.setBackgroundResource(R.color.white);
            else
                itemView.setBackgroundResource(R.color.greyAdapters);

            // A null or empty picture skips loading, so the else branch clears any pending Glide
            // request on this recycled ImageView before setting the placeholder. Without the
            // clear, an earlier row's image could still load into it.
            if (serviceProvider.getPicture() != null && !serviceProvider.getPicture().isEmpty()) {
                Glide.with(mPhoto.getContext()).load(serviceProvider.getPicture()).dontAnimate().placeholder(R.drawable.placeholder_provider).into(mPhoto);
            } else {
                Glide.clear(mPhoto);
                mPhoto.setImageResource(R.drawable.placeholder_provider);
            }

            mCity.setText(serviceProvider.getCity());

            Location location = EquineApplication.getInstance().getCurrentLocation();
            if (location != null) {
                Location targetLocation = new Location("");
                targetLocation.setLongitude(serviceProvider.getLongitude());
                targetLocation.setLatitude(serviceProvider.getLatitude());

                float distanceInMeters = location.distanceTo(targetLocation);
                // The distance is rounded to two decimals, then printed with one. For example,
                // 1534.567 m becomes 1534.57, which is not under 1000, so 1534.57 / 1000 is shown
                // as "a 1.5 km". A distance of 850 m is shown as "a 850.0 metros".
                float result = Float.parseFloat(String.format(Locale.US, "%.2f", distanceInMeters));
                String distanceText = "";
                if (result < 1000)
                    distanceText = "a " + String.format(Locale.US, "%.1f", result) + " metros";
                else
                    distanceText = "a " + String.format(Locale.US, "%.1f", result / 1000) + " km";

                String text = serviceProvider.getName() + "\n\n" + distanceText;
                Spannable wordtoSpan = new SpannableStringBuilder(text);
                // The distance ends the text, so the gray span is placed by position.
                wordtoSpan.setSpan(new ForegroundColorSpan(mNameDistance.getResources().getColor(R.color.gray)), text.length() - distanceText.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mNameDistance.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
            } else {
                // Without a location, the distance is replaced by the fixed "a - metros" text, and
                // the span below greys it by locating its first occurrence.
                String text = serviceProvider.getName() + "\n" + "a - metros";
                Spannable wordtoSpan = new SpannableStringBuilder(text);
                wordtoSpan.setSpan(new ForegroundColorSpan(mNameDistance.getResources().getColor(R.color.gray)), text.indexOf("a - metros"), text.indexOf("a - metros") + "a - metros".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mNameDistance.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
            }

            // Rebound each time so a recycled row reports the provider it now shows, not the one
            // it held before.
            mItemView.setOnClickListener(view -> getOuterAdapter().mCallbackProvider.onProviderSelected(serviceProvider));
        }

        private ServiceProviderAdapter getOuterAdapter() {
            return ServiceProviderAdapter.this;
        }
    }

    /**
     * Generic base that lets onBindViewHolder call bindItem without knowing the concrete holder
     * class. Being an inner class, each instance belongs to one adapter.
     */
    public abstract class ViewHolder<T> extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void bindItem(T item, int position);

    }
}
