/*
 * Shows payment plans in a RecyclerView, one inflated item_plan row per entry of the given Payment
 * list. Each row's text is built as count, a fixed label, the price and the description, with the
 * count and price enlarged by relative-size spans. A row click records its position on the adapter
 * and passes the payment and position to the CallbackPlan supplied at construction.
 */
package com.dalvinor.automecanica.adapters;

import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Payment;

import java.util.List;

public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.ViewHolder> {

    private List<Payment> mPayments;
    /**
     * Starts at -1, meaning no row chosen; row clicks overwrite it with the clicked position.
     */
    private int mPositionSelected = -1;
    private CallbackPlan mCallbackPlan;

    public interface CallbackPlan {
        void onPlanSelected(Payment payment, int position);
    }

    public PlanAdapter(List<Payment> payments, CallbackPlan callbackPlan) {
        mPayments = payments;
        mCallbackPlan = callbackPlan;
    }

    /**
     * Requests a full rebind and then a rebind of the given position, so every row is redrawn from
     * the current list.
     */
    public void updateSelector(int position) {
        notifyDataSetChanged();
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan, parent, false);
        return new PaymentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The row holder is always a PaymentViewHolder, so the raw ViewHolder call lands in its
        // bindItem with a Payment.
        holder.bindItem(mPayments.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mPayments.size();
    }

    public abstract class ViewHolder<T> extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void bindItem(T item, int position);
    }

    private class PaymentViewHolder extends ViewHolder<Payment> {

        private TextView mDescription;
        private View mItemView;

        public PaymentViewHolder(@NonNull View itemView) {
            super(itemView);
            mItemView = itemView;

            mDescription = itemView.findViewById(R.id.mDescription);
        }

        @Override
        public void bindItem(Payment payment, int position) {
            String cant = payment.getCant();
            String price = payment.getPrice();
            String mString = cant + "\nTrabajos por\n$" + price + "\n" + payment.getDescription();
            SpannableString spanString = new SpannableString(mString);
            // Enlarges the count to 1.8 times the base size; with a count of "10" the span covers
            // characters 0 to 2.
            spanString.setSpan(new RelativeSizeSpan(1.8f), 0, cant.length(), 0);
            // The price starts right after the count, the fixed label and the "$" sign, so its
            // span is placed by position rather than by searching for the price text.
            int priceStart = cant.length() + "\nTrabajos por\n$".length();
            // With count "10" and price "500" the prefix length is 2 + 15, so the 1.4 times span
            // covers characters 17 to 20.
            spanString.setSpan(new RelativeSizeSpan(1.4f), priceStart, priceStart + price.length(), 0);
            mDescription.setText(spanString);
            // The listener captures the position and payment from this bind, so a recycled row
            // reports the item it was last bound to.
            mItemView.setOnClickListener(view -> {
                outer().mPositionSelected = position;
                outer().mCallbackPlan.onPlanSelected(payment,position);
            });
        }

        private PlanAdapter outer() {
            return PlanAdapter.this;
        }
    }
}
