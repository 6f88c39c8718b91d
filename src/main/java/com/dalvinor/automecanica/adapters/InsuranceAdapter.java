/*
 * Lists insurance entries in a RecyclerView, using the item_request row layout with its rating
 * block hidden. Each bound row gets a striped background, the entry's logo or a placeholder, its
 * name and description, and a click listener that reports the entry to CallbackRequest.
 */
package com.dalvinor.automecanica.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Insurance;

import java.util.List;

public class InsuranceAdapter extends RecyclerView.Adapter<InsuranceAdapter.ViewHolder> {

    private List<Insurance> listInsurance;
    private CallbackRequest mCallbackRequest;

    public InsuranceAdapter(List<Insurance> listInsurance, CallbackRequest callbackRequest) {
        this.listInsurance = listInsurance;
        this.mCallbackRequest = callbackRequest;
    }

    @NonNull
    @Override
    public InsuranceAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new InsuranceAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_request, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull InsuranceAdapter.ViewHolder holder, int position) {
        holder.bindItem(listInsurance.get(position), position);
    }

    @Override
    public int getItemCount() {
        return listInsurance.size();
    }

    public void setmCallbackRequest(CallbackRequest mCallbackRequest) {
        this.mCallbackRequest = mCallbackRequest;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mName, mDescription;
        ImageView mLogo;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mName = itemView.findViewById(R.id.mName);
            mDescription = itemView.findViewById(R.id.mDescription);
            mLogo = itemView.findViewById(R.id.mLogo);
            // The shared row layout has a rating section that insurance rows hide as soon as the
            // holder is created.
            itemView.findViewById(R.id.mLinearRating).setVisibility(View.GONE);
        }

        public void bindItem(Insurance insurance, int position) {

            // Even positions are white and odd ones grey; for example, position 3 gets
            // greyAdapters. The background is set on every bind because a recycled row keeps its
            // old one.
            if (position % 2 == 0) {
                itemView.setBackgroundResource(R.color.white);
            } else {
                itemView.setBackgroundResource(R.color.greyAdapters);
            }

            if (insurance.getLogo() != null && !insurance.getLogo().isEmpty()) {
                Glide.with(mLogo.getContext())
                        .load(insurance.getLogo())
                        .dontAnimate()
                        .placeholder(R.drawable.placeholder_provider)
                        .into(mLogo);
            } else {
                // Cancels any Glide load still pending on this recycled ImageView, so an earlier
                // entry's logo cannot replace the placeholder later.
                Glide.clear(mLogo);
                mLogo.setImageResource(R.drawable.placeholder_provider);
            }

            String name = insurance.getName();
            mName.setText(name);

            String description = insurance.getDescription();
            mDescription.setText(description);

            // The lambda reads mCallbackRequest at click time, so a callback swapped in through
            // setmCallbackRequest also applies to rows already bound.
            itemView.setOnClickListener(v -> mCallbackRequest.onInsuranceSelect(insurance));
        }
    }
    public interface CallbackRequest {
        void onInsuranceSelect(Insurance insurance);
    }

}
