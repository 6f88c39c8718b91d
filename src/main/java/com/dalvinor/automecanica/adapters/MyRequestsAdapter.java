/*
 * Shows a list of service requests as rows with a vehicle photo, a title, a gray "published on"
 * date line and a colored status. The adapter inflates one row layout per holder and hands each
 * RequestService, with its index, to the holder's bindItem. bindItem fills every view on each
 * bind, so a recycled row carries nothing over from the item it showed before. A tap on any row
 * passes that row's request to the CallbackRequest given at construction.
 */
package com.dalvinor.automecanica.adapters;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.RequestService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyRequestsAdapter extends RecyclerView.Adapter<MyRequestsAdapter.ViewHolder> {

    /**
     * Held by reference and read directly by getItemCount and onBindViewHolder, so the owner must
     * notify the adapter after changing it.
     */
    private List<RequestService> mRequestService;
    private CallbackRequest mCallbackRequest;


    public MyRequestsAdapter(List<RequestService> mRequestService, CallbackRequest mCallbackRequest) {
        this.mRequestService = mRequestService;
        this.mCallbackRequest = mCallbackRequest;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_request_list, parent, false);
        // Every row uses the same layout, so the view type is ignored.
        return new MyRequestViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder hoder, int position) {
        hoder.bindItem(mRequestService.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mRequestService.size();
    }


    /**
     * Implemented by the owner; receives the request of the tapped row.
     */
    public interface CallbackRequest {
        void onRequestSelected(RequestService mRequestService);
    }

    /**
     * Generic base that lets onBindViewHolder call bindItem without knowing the concrete holder;
     * the adapter uses it as a raw type, so the item is passed unchecked.
     */
    public abstract class ViewHolder<T> extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bindItem(T item, int position);
    }

    private class MyRequestViewHolder extends ViewHolder<RequestService> {

        private View mItemView;
        private ImageView mPhoto;
        private TextView mTitle;
        private TextView mNameDate;
        private TextView mStatus;

        public MyRequestViewHolder(View itemView) {
            super(itemView);
            this.mItemView = itemView;
            mPhoto = itemView.findViewById(R.id.mLogo);
            mTitle = itemView.findViewById(R.id.mTitle);
            mNameDate = itemView.findViewById(R.id.mName);
            mStatus = itemView.findViewById(R.id.mDescription);
        }

        @Override
        public void bindItem(RequestService requestService, int position) {
            // The photo is loaded only when the vehicle has a non-empty image address; otherwise
            // the placeholder drawable is set directly.
            if (requestService.getVehicle() != null && requestService.getVehicle().getImage() != null && !requestService.getVehicle().getImage().isEmpty()) {
                Glide.with(mPhoto.getContext()).load(requestService.getVehicle().getImage()).dontAnimate().placeholder(R.drawable.img_lepo).into(mPhoto);
            } else {
                // Clearing cancels any load still pending for this recycled view, so an earlier
                // item's image cannot arrive after the placeholder is set.
                Glide.clear(mPhoto);
                mPhoto.setImageResource(R.drawable.img_lepo);
            }

            mItemView.setOnClickListener(view -> mCallbackRequest.onRequestSelected(requestService));
            // getInfoVehicle() must be non-null whenever a vehicle is present; with no vehicle or
            // an empty description the title falls back to the category name, or to no text.
            if (requestService.getVehicle() != null && !requestService.getVehicle().getInfoVehicle().isEmpty()) {
                mTitle.setText(requestService.getVehicle().getInfoVehicle());
            } else {
                mTitle.setText(requestService.getCategory() != null ? requestService.getCategory().getName() : null);
            }
            String dateText = "Publicado el ";
            // A missing or empty start date leaves only the prefix.
            if (requestService.getStartDate() != null && !requestService.getStartDate().isEmpty()) {
                try {
                    // Neither pattern is given a locale, so the month abbreviation follows the
                    // device's default locale.
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(requestService.getStartDate());
                    SimpleDateFormat dt = new SimpleDateFormat("dd MMM yyyy");
                    String datetime = dt.format(date);

                    // The formatted text begins with the day digits, which uppercasing leaves as
                    // they are, so in effect the remaining characters, including the month
                    // abbreviation, end up lowercase.
                    datetime = datetime.substring(0, 1).toUpperCase() + datetime.substring(1).toLowerCase();

                    dateText = "Publicado el " + datetime;
                } catch (ParseException e) {
                    e.printStackTrace();

                    // A value that does not match the expected pattern is shown unchanged after
                    // the prefix.
                    dateText = "Publicado el " + requestService.getStartDate();
                }
            }

            SpannableStringBuilder str = new SpannableStringBuilder(dateText);
            // dateText.indexOf(dateText) is 0, so the span runs from the first to the last
            // character and colors the whole line gray.
            str.setSpan(new ForegroundColorSpan(mNameDate.getResources().getColor(R.color.gray)), dateText.indexOf(dateText), dateText.indexOf(dateText) + dateText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mNameDate.setText(str, TextView.BufferType.SPANNABLE);

            // getStatus() must be non-null. Any status other than active or finished clears the
            // text and icon on this recycled row.
            if (requestService.getStatus().equalsIgnoreCase("active")) {
                mStatus.setText("Activo");
                mStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_green, 0, 0, 0);
            } else if (requestService.getStatus().equalsIgnoreCase("finished")) {
                mStatus.setText("Finalizado");
                mStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_red, 0, 0, 0);
            } else {
                mStatus.setText(null);
                mStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }
}
