/*
 * Shows a schedule of turns, each row with hour, user name and vehicle, and optionally a day/month
 * date. The list starts empty and is replaced through setListTurns; the hideDate flag given at
 * construction applies to every row. A row click passes its Turn to the OnClickItem callback.
 */
package com.dalvinor.automecanica.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Turn;

import java.util.ArrayList;
import java.util.List;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ViewHolder> {
    /**
     * Starts as an empty list so the adapter reports zero rows before any turns are set.
     */
    private List<Turn> listTurns = new ArrayList<>();
    private OnClickItem onClickItem;
    private Boolean hideDate;

    /**
     * Replaces the list reference without notifying the view, so the caller has to request a
     * refresh for new turns to appear.
     */
    public void setListTurns(List<Turn> listTurns){
        this.listTurns = listTurns;
    }

    public ScheduleAdapter(OnClickItem onClickItem, Boolean hideDate) {
        this.onClickItem = onClickItem;
        this.hideDate = hideDate;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.onBind(listTurns.get(position));
    }

    @Override
    public int getItemCount() {
        return listTurns.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView mTextViewDate;
        private TextView mTextViewTime;
        private TextView mTextViewName;
        private TextView mTextViewModel;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTextViewDate = itemView.findViewById(R.id.textViewDate);
            mTextViewTime = itemView.findViewById(R.id.textViewTime);
            mTextViewName = itemView.findViewById(R.id.textViewName);
            mTextViewModel = itemView.findViewById(R.id.textViewModel);
        }
        public void onBind(Turn t){
            mTextViewTime.setText(t.getHour());
            mTextViewName.setText(t.getUser());
            mTextViewModel.setText(t.getVehicle());
            // The flag is fixed for the adapter's life, so a row hidden here is never shown again
            // by this adapter.
            if (hideDate) {
                mTextViewDate.setVisibility(View.GONE);
            } else {
                // Expects a year-month-day string and shows only day and month, so Y-M-D becomes
                // D/M.
                String[] date = t.getDate().split("-");
                mTextViewDate.setText(date[2]+"/"+date[1]);
            }
            itemView.setOnClickListener(v-> outer().onClickItem.onClick(t));
        }

        private ScheduleAdapter outer() {
            return ScheduleAdapter.this;
        }
    }

    public interface OnClickItem{
        void onClick(Turn turn);
    }
}
