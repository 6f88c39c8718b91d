/*
 * Shows posts as rows with the first image, the title and the description, separated by a divider
 * that is hidden under the last row. New pages are appended with addList. A tap reports the post
 * through the ItemOnClick interface declared by NearlyJobsAdapterHome, so one listener type serves
 * both adapters.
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
import com.dalvinor.automecanica.data.remote.requests.Image;
import com.dalvinor.automecanica.data.remote.response.PostResponse;

import java.util.List;

public class NearbyJobsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PostResponse> postResponseList;
    private NearlyJobsAdapterHome.ItemOnClick onClick;

    public NearbyJobsAdapter(List<PostResponse> postResponseList, NearlyJobsAdapterHome.ItemOnClick onClick) {
        this.postResponseList = postResponseList;
        this.onClick = onClick;
    }

    /**
     * Appends to the list passed to the constructor, which must therefore be mutable; a full data
     * change rebinds the row that was last before the append, so its divider reappears.
     */
    public void addList (List<PostResponse> list){
        this.postResponseList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nearby_jobs, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).onBind(postResponseList.get(position));
    }

    @Override
    public int getItemCount() {
        return postResponseList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivPost;
        private TextView tvName, tvDescription;
        private View mLineView;

        public ViewHolder(View view) {
            super(view);
            ivPost = view.findViewById(R.id.ivPost);
            tvName = view.findViewById(R.id.tvName);
            tvDescription = view.findViewById(R.id.tvDescription);
            mLineView = view.findViewById(R.id.mLineView);
        }

        public void onBind(PostResponse postResponse) {
            List<Image> listImage = postResponse.getListImages();

            // Falls back to the placeholder resource id when the post has no images; Glide accepts
            // either a URL string or a resource id, hence the Object type.
            Object imageUrl = listImage != null && !listImage.isEmpty() ? listImage.get(0).getPicture() : Integer.valueOf(R.drawable.placeholder_lepo);
            Glide.with(itemView.getContext()).load(imageUrl).into(ivPost);
            tvName.setText(postResponse.getTitle());
            tvDescription.setText(postResponse.getDescription());
            itemView.setOnClickListener(view -> {
                onClick.onClickPost(postResponse);
            });

            // no divider under the last item
            mLineView.setVisibility(View.VISIBLE);
            // Visibility is reset first because a recycled row keeps the state from its previous
            // item; the check uses the holder's current adapter position.
            if (postResponseList.size() - 1 == getAdapterPosition()){
                mLineView.setVisibility(View.GONE);
            }

        }
    }
}
