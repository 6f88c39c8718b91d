/*
 * Binds a list of DetailRequestItem contact rows, each an icon, title and text, into a
 * RecyclerView and forwards row taps to the OnClickItem listener set by the host.
 */
package com.dalvinor.automecanica.ui.client.detailRequest;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.DetailRequestItem;

import java.util.ArrayList;

public class DetailRequestAdapter extends RecyclerView.Adapter<DetailRequestAdapter.ViewHolder> {
    private OnClickItem onClickItem;
    private ArrayList<DetailRequestItem> listValues;

    public void setOnClickItem(OnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }

    public DetailRequestAdapter(ArrayList listValues) {
        // Keeps the given list itself, so later changes to it show only after the adapter is
        // notified.
        this.listValues = listValues;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup v, int i) {
        View view = LayoutInflater.from(v.getContext()).inflate(R.layout.item_details_request, v, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        holder.onBind(listValues.get(i));
    }

    @Override
    public int getItemCount() {
        return listValues.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView mLogo;
        TextView mName, mDescription;

        public ViewHolder(View itemView) {
            super(itemView);

            mLogo = itemView.findViewById(R.id.mLogo);
            mName = itemView.findViewById(R.id.mName);
            mDescription = itemView.findViewById(R.id.mDescription);
        }


        public void onBind(DetailRequestItem item) {
            // A new listener is set on every bind so a recycled row reports its current item;
            // setOnClickItem must have been called before any tap.
            itemView.setOnClickListener(v -> {
                onClickItem.onClickItem(item);
            });

            // getImage holds a drawable resource id.
            mLogo.setImageResource(item.getImage());
            mName.setText(item.getTitle());
            mDescription.setText(item.getDescription());
        }
    }

    public interface OnClickItem{
        void onClickItem(DetailRequestItem item);
    }
}
