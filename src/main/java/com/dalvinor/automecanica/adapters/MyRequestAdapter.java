/*
 * Pages through a list of Image records in a ViewPager, each page showing the record's picture
 * center-cropped through Glide. A tap on a page hands the whole list and that page's position to
 * OnClickItem when one is set. Each page view is its own key, and POSITION_NONE makes
 * notifyDataSetChanged rebuild every page, so captured positions are refreshed.
 */
package com.dalvinor.automecanica.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.remote.requests.Image;

import java.util.ArrayList;
import java.util.List;

public class MyRequestAdapter extends PagerAdapter {

    private List<Image> listUri;
    private OnClickItem onClickItem;

    /**
     * Returns the adapter's own list reference, not a copy.
     */
    public List<Image> getListUri() {
        return listUri;
    }

    public void setOnClickItem(OnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }

    public MyRequestAdapter(List<Image> listUri) {
        this.listUri = listUri;
    }

    @Override
    public int getCount() { return listUri == null ? 0 : listUri.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) { container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final View imagePost = LayoutInflater.from(container.getContext()).inflate(R.layout.item_image_post, container, false);
        ImageView imageView = imagePost.findViewById(R.id.mImagePost);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(container.getContext())
                .load(listUri.get(position).getPicture())
                .dontAnimate()
                .into(imageView);
        container.addView(imagePost);
        // The list is cast to ArrayList on each tap, so it must be an ArrayList or the cast
        // throws. Taps made before setOnClickItem is called are ignored.
        imagePost.setOnClickListener(view -> {
            if(onClickItem != null) {
                onClickItem.onPhotos((ArrayList<Image>) listUri, position);
            }
        });
        return imagePost;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public interface OnClickItem {
        void onPhotos(ArrayList<Image> photos, int pos);
    }
}
