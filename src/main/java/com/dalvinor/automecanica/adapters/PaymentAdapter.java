/*
 * Shows payment methods as a single-choice list, marking the chosen row with a check and the
 * others with a gray circle. The chosen index lives in mPositionSelected, which all holders share.
 * A tap stores the row's index and reports the payment with it. The marks only redraw when the
 * owner calls updateSelector.
 */
package com.dalvinor.automecanica.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Payment;

import java.util.List;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.ViewHolder> {

    private List<Payment> mPayments;
    private CallbackPayment mCallbackPayment;
    /**
     * -1 means nothing is chosen, so every row starts with the gray circle.
     */
    private int mPositionSelected = -1;

    public PaymentAdapter(List<Payment> mPayments, CallbackPayment mCallbackPayment) {
        this.mPayments = mPayments;
        this.mCallbackPayment = mCallbackPayment;
    }

    /**
     * Rebinds the rows so each one compares its position against the newly stored selection.
     */
    public void updateSelector(int position) {
        notifyDataSetChanged();
        notifyItemChanged(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_payment, parent, false);
        return new PaymentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder hoder, int position) {
        hoder.bindItem(mPayments.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mPayments.size();
    }


    public interface CallbackPayment {
        void onPaymentSelected(Payment mPayment, int position);
    }

    public abstract class ViewHolder<T> extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bindItem(T item, int position);
    }

    private class PaymentViewHolder extends ViewHolder<Payment> {

        private View mItemView;
        private TextView mPayment;
        private ImageView mSelector;

        public PaymentViewHolder(View itemView) {
            super(itemView);
            this.mItemView = itemView;
            mPayment = itemView.findViewById(R.id.mPayment);
            mSelector = itemView.findViewById(R.id.mSelector);
        }

        @Override
        public void bindItem(Payment payment, int position) {

            mPayment.setText(payment.getDescription());

            // The mark is set on every bind, so a recycled holder drops the check it showed for
            // another row.
            if (mPositionSelected == position) {
                mSelector.setImageResource(R.drawable.ic_check);
            } else {
                mSelector.setImageResource(R.drawable.circle_gray);
            }

            mItemView.setOnClickListener(view -> {
                // Uses the position captured when this row was bound.
                mPositionSelected = position;
                mCallbackPayment.onPaymentSelected(payment, position);
            });
        }
    }
}
