/*
 * Shows one fixed string as the single row of a RecyclerView. getItemCount is always 1, and
 * onBindViewHolder passes the constructor's text to the holder.
 */
package com.dalvinor.automecanica.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvinor.automecanica.R;

public class TextAdapter extends RecyclerView.Adapter<TextAdapter.ViewHolder> {

    private String mText;

    public TextAdapter(String text) {
        mText = text;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.onBind(mText);
    }

    @Override
    public int getItemCount() {
        // Exactly one row regardless of the text, so even a null or empty string still produces a
        // row.
        return 1;
    }

    //ViewHolder
    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void onBind(String text) {
            // Looked up on every bind rather than cached in the holder. The inflated item_text
            // layout must contain this id.
            TextView textView = itemView.findViewById(R.id.textViewAdapter);
            textView.setText(text);
        }
    }
}
