/*
 * Lists posted service requests as rows showing the client's photo, name and distance from the
 * device, inflated from item_service_provider. Binding loads the photo with Glide when the client
 * has a URL, then measures from the application's current location to the request's coordinates
 * and formats the distance in metres or kilometres. The distance is drawn in gray under the name
 * through a colour span. Clicking a row hands the RequestService to the CallbackPostedJob given to
 * the constructor.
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
import com.dalvinor.automecanica.data.entity.RequestService;

import java.util.List;
import java.util.Locale;

public class PostedJobAdapter extends RecyclerView.Adapter<PostedJobAdapter.ViewHolder> {

    private List<RequestService> mRequestServices;
    private CallbackPostedJob mCallbackPostedJob;

    public interface CallbackPostedJob {
        void onJobSelected(RequestService requestService);
    }

    public PostedJobAdapter(List<RequestService> requestServices, CallbackPostedJob callbackPostedJob) {
        mRequestServices = requestServices;
        mCallbackPostedJob = callbackPostedJob;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_provider, parent, false);
        return new ArtistInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindItem(mRequestServices.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mRequestServices.size();
    }

    public abstract class ViewHolder<T> extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void bindItem(T item, int position);
    }

    private class ArtistInfoViewHolder extends PostedJobAdapter.ViewHolder<RequestService> {

        private ImageView mPhoto;
        private TextView mNameDistance;
        private TextView mCity;
        private View mItemView;

        public ArtistInfoViewHolder(@NonNull View itemView) {
            super(itemView);
            mItemView = itemView;

            mPhoto = itemView.findViewById(R.id.mPhoto);
            mNameDistance = itemView.findViewById(R.id.mNameDistance);
            mCity = itemView.findViewById(R.id.mCity);
        }

        @Override
        public void bindItem(RequestService item, int position) {
            // A null or empty URL takes the else branch, so no load is started with an empty
            // address.
            if (item.getUserClient().getUrl() != null && !item.getUserClient().getUrl().isEmpty()) {
                Glide.with(mPhoto.getContext())
                        .load(item.getUserClient().getUrl())
                        .dontAnimate()
                        .placeholder(R.drawable.placeholder_provider)
                        .into(mPhoto);
            } else {
                // Clearing cancels any load still pending for this recycled view, so an earlier
                // row's photo cannot arrive after the placeholder is set.
                Glide.clear(mPhoto);
                mPhoto.setImageResource(R.drawable.placeholder_provider);
            }


            Location currentLocation = EquineApplication.getInstance().getCurrentLocation();

            if (currentLocation != null) {
                // A Location with an empty provider name serves only as a coordinate holder for
                // distanceTo.
                Location to = new Location("");
                to.setLongitude(item.getLongitude());
                to.setLatitude(item.getLatitude());
                // distanceTo returns metres along the earth's surface.
                float distance = currentLocation.distanceTo(to);
                // Rounds to two decimals by formatting and parsing back; Locale.US keeps the
                // decimal point a dot so parseFloat accepts it.
                float distance2Dp = Float.parseFloat(String.format(Locale.US, "%.2f", distance));
                String km = "";
                // Below 1000 metres the value is shown in metres, for example 742.1 gives "a
                // 742.10 metros"; otherwise 1534.57 becomes "a 1.53 km".
                if (distance2Dp < 1000) {
                    km = "a " + String.format(Locale.US, "%.2f", distance2Dp) + " metros";
                } else {
                    km = "a " + String.format(Locale.US, "%.2f", (distance2Dp / 1000)) + " km";
                }
                String mString = item.getUserClient().getCompleteName() + "\n" + km;
                SpannableStringBuilder str = new SpannableStringBuilder(mString);
                // Colours only the distance part gray, leaving the name in the default colour.
                str.setSpan(new ForegroundColorSpan(mNameDistance.getResources().getColor(R.color.gray)),
                        mString.indexOf(km),
                        mString.indexOf(km) + km.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mNameDistance.setText(str, TextView.BufferType.SPANNABLE);

            } else {

                // Without a known location a fixed dash stands in for the distance, styled the
                // same way as a real value.
                String km = "a - km";
                String mString = item.getUserClient().getCompleteName() + "\n" + km;
                SpannableStringBuilder str = new SpannableStringBuilder(mString);
                str.setSpan(new ForegroundColorSpan(mNameDistance.getResources().getColor(R.color.gray)),
                        mString.indexOf(km),
                        mString.indexOf(km) + km.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mNameDistance.setText(str, TextView.BufferType.SPANNABLE);
            }
            mItemView.setOnClickListener(v -> outer().mCallbackPostedJob.onJobSelected(item));
        }

        private PostedJobAdapter outer() {
            return PostedJobAdapter.this;
        }
    }
}
