/*
 * Shows one placeholder row in a RecyclerView, built from an optional title, an optional label and
 * an optional inline icon given at construction. getItemCount always reports one row.
 * onCreateViewHolder inflates item_empty into an EmptyViewHolder, and onBindViewHolder passes the
 * stored label and title to bindItem, which decides what is visible. The icon fields are read only
 * when hasImage is true, and only the two constructors that take a resource set it.
 */
package com.dalvinor.automecanica.adapters;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvinor.automecanica.R;

public class EmptyAdapter extends RecyclerView.Adapter<EmptyAdapter.ViewHolder> {

    private String mLabelTitle = null, mLabelEmpty;
    private boolean hasImage;
    private int resource;
    private Integer posIcon;

    /**
     * The single string becomes the title, not the label, so bindItem hides the label view and
     * centres the title.
     */
    public EmptyAdapter(String label) {
        this.mLabelTitle = label;
        hasImage = false;
    }

    /**
     * posIcon is the index of the character in label that bindItem replaces with the drawable.
     * This constructor sets no title.
     */
    public EmptyAdapter(String label, int resource, int posIcon) {
        this.mLabelEmpty = label;
        this.resource = resource;
        this.posIcon = posIcon;
        hasImage = true;

    }

    public EmptyAdapter(String title, String label) {
        this.mLabelTitle = title;
        this.mLabelEmpty = label;
        hasImage = false;
    }

    public EmptyAdapter(String title, String label, int resource, int posIcon) {
        this.mLabelTitle = title;
        this.mLabelEmpty = label;
        this.resource = resource;
        this.posIcon = posIcon;
        hasImage = true;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty, parent, false);
        return new EmptyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindItem(mLabelEmpty, mLabelTitle, position);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    /**
     * Generic base whose bindItem gets the label as T, along with the title and the row position.
     */
    public abstract class ViewHolder<T> extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void bindItem(T t, String mLabelTitle, int pos);
    }

    private class EmptyViewHolder extends ViewHolder<String> {

        private TextView mEmptyLabel, mEmptyTitle;

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);

            mEmptyLabel =  itemView.findViewById(R.id.mEmptyLabel);
            mEmptyTitle = itemView.findViewById(R.id.mEmptyTitle);

        }

        @Override
        public void bindItem(String t, String mLabelTitle, int pos) {


            // A non-null title is made visible, and the label is moved to the top centre in place
            // of its layout gravity.
            if(mLabelTitle != null) {
                mEmptyTitle.setText(mLabelTitle);
                mEmptyTitle.setVisibility(View.VISIBLE);
                mEmptyLabel.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            }
            if(t != null) {
                if (!hasImage) {
                    mEmptyLabel.setText(t);
                } else {
                    // ImageSpan draws the drawable inside its bounds, so they are first set to its
                    // intrinsic size. The colorAccent tint is applied only on API 21 and up, where
                    // Drawable.setTint exists.
                    SpannableString spanString = new SpannableString(t);
                    Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), resource);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        drawable.setTint(itemView.getResources().getColor(R.color.colorAccent));
                    }
                    // The span covers the single character at posIcon; for example, posIcon 6
                    // spans 6 to 7. If posIcon is outside the text, setSpan throws, the catch
                    // drops the span, and the label is shown without the icon.
                    try {
                        ImageSpan imageSpan = new ImageSpan(drawable);
                        spanString.setSpan(imageSpan, posIcon, posIcon + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {

                    }
                    mEmptyLabel.setText(spanString);
                }
            } else {
                // With no label, the label view is removed from the layout and the title is
                // centred on its own.
                mEmptyTitle.setGravity(Gravity.CENTER);
                mEmptyLabel.setVisibility(View.GONE);
            }

        }
    }

}
