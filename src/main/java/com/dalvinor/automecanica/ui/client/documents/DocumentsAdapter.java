/*
 * Feeds the documents RecyclerView a fixed layout of headers and document rows. Position 0 is the
 * "mis_documentos" header, and position 1 shows the signed-in user's DNI and registro images read
 * from AppPreference. Position 2 is the "mis_vehiculos" header, and every later position maps to
 * one ItemDocument from the list. Each row's two images load with Glide, and a tap on one reports
 * its URL and the row position through OnClickItem.
 */
package com.dalvinor.automecanica.ui.client.documents;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.local.AppPreference;

import java.util.ArrayList;

public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.ViewHolder> {

    private ArrayList<ItemDocument> listItemDocuments;
    /**
     * Read once in the constructor. Position 1 binds from this user, so a change to the stored
     * user shows only when a new adapter is built.
     */
    private final UserClient user;
    private final int HEADER = 0;
    private final int ITEM = 1;
    /**
     * Must be set before any row is tapped, since the click lambdas call it directly.
     */
    private OnClickItem onClickItem;

    public void setOnClickItem(OnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }

    public DocumentsAdapter(ArrayList<ItemDocument> listItemDocuments, DocumentsActivity activity) {
        this.listItemDocuments = listItemDocuments;
        user = AppPreference.getUser(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_documents_header, parent, false));
        } else {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_documents_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (getItemViewType(position) == HEADER) {
            // Only positions 0 and 2 are headers, so any header other than position 0 gets the
            // vehicles title.
            String title = holder.itemView.getResources().getString(position == 0 ? R.string.mis_documentos : R.string.mis_vehiculos);
            holder.onBind(title, position);
        } else {
            // Position 1 has no ItemDocument. It gets null, and ItemViewHolder.onBind fills that
            // row from the user instead.
            holder.onBind(position != 1 ? listItemDocuments.get(getPosItemList(position)) : null, position);
        }
    }

    @Override
    public int getItemCount() {
        // Three fixed rows come before the vehicles: two headers and the user row. An empty list
        // still yields 3 rows.
        return listItemDocuments.size() + 3;
    }

    private int getPosItemList(int position) {
        // Vehicle rows start at position 3, so position 3 reads list index 0 and position 5 reads
        // index 2.
        return position >= 3 ? position - 3 : position;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0 || position == 2 ? HEADER : ITEM);
    }

    /**
     * Holders are generic over their item type, so onBindViewHolder can pass either a title String
     * or an ItemDocument through one onBind signature.
     */
    public abstract class ViewHolder<T> extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        abstract void onBind(T item, int position);
    }

    private class HeaderViewHolder extends ViewHolder<String> {

        TextView mText;

        HeaderViewHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.mText);
        }

        @Override
        void onBind(String item, int pos) {
            mText.setText(item);
        }
    }

    private class ItemViewHolder extends ViewHolder<ItemDocument> {

        ImageView mPolicy;
        ImageView mCedula;
        TextView mTextPolicy;
        TextView mTextCedula;
        TextView mTextVehicle;
        TextView mTextTypeAndDomain;

        ItemViewHolder(View itemView) {
            super(itemView);

            mPolicy = itemView.findViewById(R.id.mPolicy);
            mCedula = itemView.findViewById(R.id.mCedula);
            mTextPolicy = itemView.findViewById(R.id.mTextPolicy);
            mTextCedula = itemView.findViewById(R.id.mTextCedula);
            mTextVehicle = itemView.findViewById(R.id.mTextVehicle);
            mTextTypeAndDomain = itemView.findViewById(R.id.mTextTypeAndDomain);
        }

        @Override
        void onBind(ItemDocument item, int pos) {
            // Holders are recycled, so each branch sets the visibility of all four texts and both
            // listeners. This lets a view last used for the other kind of row display correctly.
            if (pos == 1) {
                // Position 1 reuses the policy and cedula image views for the DNI and registro
                // photos.
                mPolicy.setOnClickListener(view -> onClickItem.onClickPhoto(mPolicy, user.getDniImage(), pos));
                mCedula.setOnClickListener(view -> onClickItem.onClickPhoto(mCedula, user.getRegistroImage(), pos));

                mTextVehicle.setVisibility(View.GONE);
                mTextTypeAndDomain.setVisibility(View.GONE);
                mTextPolicy.setVisibility(View.VISIBLE);
                mTextCedula.setVisibility(View.VISIBLE);
                mTextPolicy.setText(itemView.getResources().getString(R.string.dni));
                mTextCedula.setText(itemView.getResources().getString(R.string.registro));

                Glide.with(itemView.getContext())
                        .load(user.getDniImage())
                        .placeholder(R.drawable.img_placeholder_policy)
                        .dontAnimate()
                        .into(mPolicy);

                Glide.with(itemView.getContext())
                        .load(user.getRegistroImage())
                        .placeholder(R.drawable.img_placeholder_cedula)
                        .dontAnimate()
                        .into(mCedula);
            } else {
                mPolicy.setOnClickListener(view -> onClickItem.onClickPhoto(mPolicy, item.getUrlPolicy(), pos));
                mCedula.setOnClickListener(view -> onClickItem.onClickPhoto(mCedula, item.getUrlCedula(), pos));

                Glide.with(itemView.getContext())
                        .load(item.getUrlPolicy())
                        .placeholder(R.drawable.img_placeholder_policy)
                        .dontAnimate()
                        .into(mPolicy);

                Glide.with(itemView.getContext())
                        .load(item.getUrlCedula())
                        .placeholder(R.drawable.img_placeholder_cedula)
                        .dontAnimate()
                        .into(mCedula);

                mTextVehicle.setText(item.getName());
                mTextVehicle.setVisibility(View.VISIBLE);

                // Type "Auto" with domain "ABC123" gives "Auto - ABC123". A null domain leaves
                // just "Auto".
                String type = item.getType() + (item.getDomain() != null ? " - " + item.getDomain() : "");

                Spannable spannable = new SpannableString(type);
                // Colors only the type part: for "Auto - ABC123" the span covers indexes 0 to 4,
                // leaving " - ABC123" in the default color.
                spannable.setSpan(new ForegroundColorSpan(itemView.getResources().getColor(R.color.colorAccent)),
                        0,
                        item.getType().length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                mTextTypeAndDomain.setText(spannable);
                mTextTypeAndDomain.setVisibility(View.VISIBLE);
                mTextPolicy.setVisibility(View.GONE);
                mTextCedula.setVisibility(View.GONE);
            }
        }
    }

    public interface OnClickItem {
        /**
         * The second argument is the tapped image's URL. post is the adapter position, which
         * DocumentsActivity uses to tell the user row from vehicle rows.
         */
        void onClickPhoto(ImageView image, String imageUrl, int post);

    }

}
