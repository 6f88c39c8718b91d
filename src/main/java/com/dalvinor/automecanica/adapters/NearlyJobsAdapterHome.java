/*
 * Fills square image tiles from a mixed list whose entries are either posts or service providers,
 * with the title view hidden in every tile. Each entry's type decides which image is loaded and
 * whether a tap calls onClickPost or onClickWorkShop. Entries of any other type are left unbound.
 * An optional width, set through setWidth, sizes the card of each tile created afterwards.
 */
package com.dalvinor.automecanica.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.data.remote.requests.Image;
import com.dalvinor.automecanica.data.remote.response.PostResponse;

import java.util.List;

public class NearlyJobsAdapterHome extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Object> postResponseList;
    private ItemOnClick onClick;
    /**
     * Null means the card keeps the size given in the layout.
     */
    private Integer width;

    public NearlyJobsAdapterHome(List<Object> postResponseList, ItemOnClick onClick) {
        this.postResponseList = postResponseList;
        this.onClick = onClick;
    }

    /**
     * Only holders created after this call pick up the width, so it should be set before the list
     * is first laid out.
     */
    public void setWidth(Integer width) {
        this.width = width;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promotion_home, parent, false);
        if (width != null) {
            ViewGroup.LayoutParams params = view.findViewById(R.id.mCardView).getLayoutParams();
            // Height gets the same value, which makes the card square.
            params.width = width;
            params.height = width;
        }
        return new ViewHolder(view);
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

        public ViewHolder(View view) {
            super(view);
            ivPost = view.findViewById(R.id.mPhoto);
            // Hidden once per holder, since no bind path shows it again.
            view.findViewById(R.id.mTitle).setVisibility(View.GONE);
        }

        public void onBind(Object obj) {

            String urlImage = null;
            if (obj instanceof PostResponse) {
                PostResponse postResponse = (PostResponse) obj;
                List<Image> listImage = postResponse.getListImages();
                // getUserPostResponse() must be non-null for every post, even when the post has
                // images.
                String imageProfile = postResponse.getUserPostResponse().getPicture();
                if (listImage != null && !listImage.isEmpty()) {
                    urlImage = listImage.get(0).getPicture();
                } else if (imageProfile != null && !imageProfile.isEmpty()) {
                    ivPost.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.bg_card_gray));
                }

                // With no post image, urlImage stays null and the placeholder loads; if the post
                // also has a profile picture, the gray card background sits behind that
                // placeholder.
                Glide.with(itemView.getContext()).load(urlImage == null || urlImage.isEmpty() ? R.drawable.placeholder_lepo : urlImage).into(ivPost);
                itemView.setOnClickListener(v -> onClick.onClickPost(postResponse));

            } else if (obj instanceof ServiceProvider) {
                ServiceProvider provider = (ServiceProvider) obj;

                String urlImageProfile = provider.getPicture();
                Glide.with(itemView.getContext()).load(urlImageProfile == null || urlImageProfile.isEmpty() ? R.drawable.placeholder_lepo : urlImageProfile).into(ivPost);
                itemView.setOnClickListener(view -> onClick.onClickWorkShop(provider));
            }
        }
    }

    public interface ItemOnClick {
        void onClickPost(PostResponse postResponse);

        void onClickWorkShop(ServiceProvider provider);
    }
}
