/*
 * Binds service providers into rows showing a photo, name, description, a numeric and star rating,
 * and the distance from the device's current location, and forwards taps to a callback.
 * onBindViewHolder passes each provider and its position to the holder's onBindItem, which
 * refreshes every field on each call because holders are reused. A missing or empty rating shows
 * 0.0, and a zero rating is replaced and written back onto the provider.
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
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.EquineApplication;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.ServiceProvider;

import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ServiceProviderListAdapter extends RecyclerView.Adapter<ServiceProviderListAdapter.ViewHolder> {

    /**
     * Kept by reference, so the adapter reads the caller's list live on each count and bind.
     */
    private List<ServiceProvider> mServiceProviders;
    private CallbackProvider mCallbackProvider;

    public interface CallbackProvider {
        public void onProviderSelected(ServiceProvider serviceProvider);
    }

    public ServiceProviderListAdapter(List<ServiceProvider> serviceProviders, CallbackProvider callbackProvider) {
        mServiceProviders = serviceProviders;
        mCallbackProvider = callbackProvider;
    }

    @NonNull
    @Override
    public ServiceProviderListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_service, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceProviderListAdapter.ViewHolder holder, int position) {
        holder.onBindItem(mServiceProviders.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mServiceProviders.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mPhoto;
        private TextView mName;
        private TextView mDescription;
        private TextView mRating;
        private AppCompatRatingBar mRatingBar;

        public ViewHolder(View itemView) {
            super(itemView);
            mPhoto = itemView.findViewById(R.id.mPhoto);
            mName = itemView.findViewById(R.id.mName);
            mDescription = itemView.findViewById(R.id.mDescription);
            mRating = itemView.findViewById(R.id.mRating);
            mRatingBar = itemView.findViewById(R.id.mRatingBar);
        }

        public void onBindItem(ServiceProvider serviceProvider, int position) {
            // Unlike the other provider adapter, this always calls Glide, with no separate branch
            // for a missing picture. A new load into the ImageView replaces any request a recycled
            // row left on it.
            Glide.with(mPhoto.getContext()).load(serviceProvider.getPicture()).dontAnimate().placeholder(R.drawable.placeholder_lepo).into(mPhoto);
            mName.setText(serviceProvider.getName());
            mDescription.setText(serviceProvider.getDescription());

            if (serviceProvider.getRating() != null && !serviceProvider.getRating().isEmpty()) {
                // Float.parseFloat throws NumberFormatException for text that is not a number, so
                // a non-empty rating string must be numeric.
                Float rating = Float.parseFloat(serviceProvider.getRating());
                // An unrated provider is shown with a random rating of 4 or 5
                if (rating.floatValue() == 0) {
                    double ran = new Random().nextDouble();
                    rating = Float.valueOf((0.5 > ran ? 5 : 4));
                }
                // String.format without a Locale uses the device default, so the decimal separator
                // may be a comma, unlike the Locale.US distance text. A rating of 5 prints as 5.0
                // or 5,0.
                mRating.setText(String.format("%.1f", rating));
                mRatingBar.setRating(rating.floatValue());
                // Writes the shown rating back onto the provider object, so a randomly chosen
                // value is kept on the list item and not only in the view.
                serviceProvider.setRating(String.valueOf(rating));
            } else {
                mRating.setText(String.format("%.1f", 0f));
                mRatingBar.setRating(0);
            }

            // Reset on every bind so a recycled row reports the provider it currently shows.
            itemView.setOnClickListener(view -> getOuterAdapter().mCallbackProvider.onProviderSelected(serviceProvider));

            Location location = EquineApplication.getInstance().getCurrentLocation();
            // When no location is known, this block is skipped and mName keeps the plain name set
            // above, with no distance.
            if (location != null) {
                Location targetLocation = new Location("");
                targetLocation.setLongitude(serviceProvider.getLongitude());
                targetLocation.setLatitude(serviceProvider.getLatitude());

                float distanceInMeters = location.distanceTo(targetLocation);

                // Same rounding as the other adapter: 320.456 m becomes 320.46, which is under
                // 1000, so the name gets "(320.5 metros)" appended. A distance of 2500 m gives
                // "(2.5 km)".
                float result = Float.parseFloat(String.format(Locale.US, "%.2f", distanceInMeters));
                String distanceText = "";
                if (result < 1000)
                    distanceText = "(" + String.format(Locale.US, "%.1f", result) + " metros)";
                else
                    distanceText = "(" + String.format(Locale.US, "%.1f", result / 1000) + " km)";

                String text = serviceProvider.getName() + " " + distanceText;
                Spannable wordtoSpan = new SpannableStringBuilder(text);
                // The distance ends the text, so the gray span is placed by position.
                wordtoSpan.setSpan(new ForegroundColorSpan(mName.getResources().getColor(R.color.gray)), text.length() - distanceText.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mName.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
            }
        }

        /**
         * Gives the click lambda access to the enclosing adapter's callback.
         */
        private ServiceProviderListAdapter getOuterAdapter() {
            return ServiceProviderListAdapter.this;
        }
    }
}
