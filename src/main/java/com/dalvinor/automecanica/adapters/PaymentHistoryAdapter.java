/*
 * Shows past payments as one text line each: the payment date, then a dollar sign and the price.
 * Rows get no click listener.
 */
package com.dalvinor.automecanica.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Payment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PaymentHistoryAdapter extends RecyclerView.Adapter<PaymentHistoryAdapter.ViewHolder> {

    private List<Payment> mPayments;
    private CallbackPayment mCallbackPayment;

    public PaymentHistoryAdapter(List<Payment> mPayments, CallbackPayment mCallbackPayment) {
        this.mPayments = mPayments;
        this.mCallbackPayment = mCallbackPayment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_payment_history, parent, false);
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
        void onPaymentSelected(Payment payment);
    }

    /**
     * Same generic base as in the other adapters, letting onBindViewHolder call bindItem on any
     * holder.
     */
    public abstract class ViewHolder<T> extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bindItem(T item, int position);
    }

    private class PaymentViewHolder extends ViewHolder<Payment> {

        private TextView mPayment;

        public PaymentViewHolder(View itemView) {
            super(itemView);
            mPayment = itemView.findViewById(R.id.mPayment);
        }

        @Override
        public void bindItem(final Payment payment, int position) {

            // The raw value is kept so that something is still shown if parsing fails.
            String strDate = payment.getDate();
            try {
                // A value in the full date-time pattern is reduced to its date part with slashes,
                // dropping the time; any other format is shown as stored.
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(payment.getDate());
                strDate = new SimpleDateFormat("yyyy/MM/dd").format(date);
            } catch (ParseException e) {
                strDate = payment.getDate();
            }
            // The price is appended as returned by getPrice(), with no formatting, after a literal
            // dollar sign.
            mPayment.setText(strDate + " - $" + payment.getPrice());
        }
    }
}
