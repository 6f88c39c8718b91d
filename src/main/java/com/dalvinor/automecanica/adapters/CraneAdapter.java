/*
 * Lists towing services with logo, name, description and a star rating on alternating row
 * backgrounds, and reports the tapped item through CallbackRequest as a DetailRequestObject. The
 * rating is generated at bind time and written back onto the Crane, so the object passed to the
 * callback carries the value that was displayed. The callback can be replaced after construction;
 * taps always use the current one.
 */
package com.dalvinor.automecanica.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Crane;
import com.dalvinor.automecanica.data.entity.DetailRequestObject;

import java.util.List;

public class CraneAdapter extends RecyclerView.Adapter<CraneAdapter.CraneViewHolder> {

    private CallbackRequest mCallbackRequest;
    private List<Crane> towing;

    public interface CallbackRequest{
        /**
         * A Crane is passed here directly, so Crane must be assignable to DetailRequestObject.
         */
        void onCraneSelected(DetailRequestObject crane);
    }

    public CraneAdapter(List<Crane> towing, CallbackRequest callbackRequest){
        this.towing = towing;
        this.mCallbackRequest = callbackRequest;
    }

    @NonNull
    @Override
    public CraneViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_request,viewGroup,false);
        return new CraneViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CraneViewHolder craneViewHolder, int i) {
        // The position is passed so that the row background can alternate by index.
        craneViewHolder.bindItem(this.towing.get(i),i);
    }

    @Override
    public int getItemCount() {
        return this.towing.size();
    }



    class CraneViewHolder extends RecyclerView.ViewHolder{
        TextView mName;
        TextView mDescription;
        ImageView mLogo;

        RatingBar ratingBar;
        TextView valueRatingBar;

        CraneViewHolder(@NonNull View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.mName);
            mDescription = itemView.findViewById(R.id.mDescription);
            mLogo = itemView.findViewById(R.id.mLogo);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            valueRatingBar = itemView.findViewById(R.id.valueRatingBar);
        }

        void bindItem(Crane crane, int i){
            // Even positions are white and odd positions grey; both branches set a color because
            // holders are recycled across positions.
            if (i % 2 == 0)
                itemView.setBackgroundResource(R.color.white);
            else itemView.setBackgroundResource(R.color.greyAdapters);

            // A null or empty logo URL sets the provider placeholder directly, which also clears a
            // recycled row's old logo.
            if(crane.getLogo() != null && !crane.getLogo().isEmpty()){
                Glide.with(mLogo.getContext())
                        .load(crane.getLogo())
                        .dontAnimate()
                        .placeholder(R.drawable.placeholder_provider)
                        .into(mLogo);
            }else{
                Glide.clear(mLogo);
                mLogo.setImageResource(R.drawable.placeholder_provider);
            }
            String name = crane.getName();
            mName.setText(name);
            String description = crane.getDescription();
            mDescription.setText(description);



            // Both rating views are made visible on every bind, whatever state a recycled holder
            // had.
            ratingBar.setVisibility(View.VISIBLE);
            valueRatingBar.setVisibility(View.VISIBLE);
            double minRating = 3.5;

            // Random rating between 3.5 and 5.0
            double rating = minRating + (Math.random() * 1.5);

            ratingBar.setRating((float) rating);
            // Formatted with one decimal in the default locale, so 4.1 can appear as "4,1".
            valueRatingBar.setText(String.format("%.1f", rating));
            // Stores the displayed value on the Crane, so the object handed to onCraneSelected
            // matches what the row shows.
            crane.setRating((float) rating);

            itemView.setOnClickListener(v->{
                mCallbackRequest.onCraneSelected(crane);
            });
        }
    }

    public abstract class ViewHolder<T> extends RecyclerView.ViewHolder{

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

        }
    }

    public void setmCallbackRequest(CallbackRequest mCallbackRequest) {
        this.mCallbackRequest = mCallbackRequest;
    }
}
