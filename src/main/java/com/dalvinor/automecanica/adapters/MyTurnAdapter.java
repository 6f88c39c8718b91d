/*
 * Lists appointment turns with the provider's picture and name, the vehicle, a spelled-out date
 * with the hour, and a colored status label. The list can be swapped with setListTurns and
 * shortened with deleteItem. Taps go to the OnClickItem installed by setOnClickItem. That listener
 * is not a constructor argument, and it must be set before any row is tapped because the click
 * handler calls it without a null check.
 */
package com.dalvinor.automecanica.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Turn;
import com.dalvinor.automecanica.utils.Util;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MyTurnAdapter extends RecyclerView.Adapter<MyTurnAdapter.ViewHolder> {

    private List<Turn> listTurns;

    /**
     * Only replaces the reference; the caller must notify the adapter afterwards for the rows to
     * change.
     */
    public void setListTurns(List<Turn> listTurns) {
        this.listTurns = listTurns;
    }

    public void setOnClickItem(OnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }

    private OnClickItem onClickItem;

    public MyTurnAdapter(List<Turn> listTurns) {
        this.listTurns = listTurns;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_turns, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.onBind(listTurns.get(position));
    }

    @Override
    public int getItemCount() {
        return listTurns.size();
    }

    /**
     * Returns null for a position at or past the end, or when no list is set, instead of throwing;
     * only the upper bound is checked.
     */
    public Turn getItem(int position) {
        if (listTurns != null && listTurns.size() > position) {
            return listTurns.get(position);
        }
        return null;
    }

    /**
     * The list must allow removal; notifyItemRemoved lets the RecyclerView animate just that row
     * out and shift the rows below it.
     */
    public void deleteItem(int position){
        listTurns.remove(position);
        notifyItemRemoved(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImageViewProvider;
        private TextView mTextViewNameProvider;
        private TextView mTextViewDate;
        private TextView mTextViewModel;
        private TextView mTextViewStatus;

        public ViewHolder(View view) {
            super(view);
            mImageViewProvider = view.findViewById(R.id.imageViewProvider);
            mTextViewNameProvider = view.findViewById(R.id.textViewProviderName);
            mTextViewDate = view.findViewById(R.id.textViewDate);
            mTextViewModel = view.findViewById(R.id.textViewVehicleModel);
            mTextViewStatus = view.findViewById(R.id.textViewStatus);
        }

        public void onBind(final Turn turn) {
            // getServiceProvider() must be non-null for every turn.
            Glide.with(itemView.getContext()).load(turn.getServiceProvider().getPicture()).dontAnimate().placeholder(R.drawable.placeholder_provider).into(mImageViewProvider);
            mTextViewNameProvider.setText(turn.getServiceProvider().getName());
            mTextViewModel.setText(turn.getVehicle());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            // date arrives as yyyy-MM-dd
            String[] dateAux = turn.getDate().split("-");
            // Builds the text from the three parts: the day as written, the month converted to a
            // zero-based number for Util.getMonthName (a month part of "03" passes 2), and the
            // year, then the hour and "hs."; a date without two hyphens throws
            // ArrayIndexOutOfBoundsException.
            mTextViewDate.setText(dateAux[2] + " de " + Util.getMonthName(Integer.parseInt(dateAux[1]) - 1) + " del " + dateAux[0] +
                    " - " + turn.getHour() + "hs.");

            itemView.setOnClickListener(view -> {
                onClickItem.onClick(turn);
            });

            // A switch on a String throws NullPointerException if the status is null; each listed
            // status sets both its label and its text color.
            switch (turn.getStatus()) {
                case "approved":
                    mTextViewStatus.setText("Aceptado");
                    mTextViewStatus.setTextColor(itemView.getResources().getColor(R.color.green));
                    break;
                case "rejected":
                    mTextViewStatus.setText("Rechazado");
                    mTextViewStatus.setTextColor(itemView.getResources().getColor(R.color.red));
                    break;
                case "pending":
                    mTextViewStatus.setText("Pendiente");
                    mTextViewStatus.setTextColor(itemView.getResources().getColor(R.color.yellow));
                    break;
                case "review":
                    mTextViewStatus.setText("Modificado");
                    mTextViewStatus.setTextColor(itemView.getResources().getColor(R.color.blue));
                    break;
                case "cancelled":
                    mTextViewStatus.setText("Cancelado");
                    mTextViewStatus.setTextColor(itemView.getResources().getColor(R.color.main_orange_color));
                    break;
            }
        }
    }

    public interface OnClickItem {
        void onClick(Turn turn);
    }
}
