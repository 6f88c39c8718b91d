/*
 * Feeds a ViewPager with pages that each show one image, loaded through Glide from either a Uri or
 * a URL string wrapped in ItemAdapter. addUriFile and removeUriFile change the list, set the
 * PageIndicatorView count to the new size and call notifyDataSetChanged. Because getItemPosition
 * returns POSITION_NONE, that call makes the pager destroy and rebuild every page. Each page view
 * is its own key, so isViewFromObject compares identity and destroyItem removes that same view.
 * ItemAdapter implements Parcelable so its items can be written to and read from a Parcel.
 */
package com.dalvinor.automecanica.adapters;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private List<ItemAdapter> listUri;
    private PageIndicatorView mPageIndicator;

    public ImagePagerAdapter(PageIndicatorView pageIndicator) {
        this.listUri = new ArrayList<>();
        this.mPageIndicator = pageIndicator;
    }

    /**
     * The given list is kept by reference, so adds and removes here also change the caller's list.
     */
    public ImagePagerAdapter(List<ItemAdapter> listUri, PageIndicatorView pageIndicator) {
        this.listUri = listUri;
        this.mPageIndicator = pageIndicator;
    }

    /**
     * List.remove throws IndexOutOfBoundsException for a position outside the list, before the
     * indicator or the pager are touched.
     */
    public void removeUriFile(int position){
        this.listUri.remove(position);
        mPageIndicator.setCount(listUri.size());
        notifyDataSetChanged();
    }

    public void addUriFile(Uri uri){
        this.listUri.add(new ItemAdapter(uri));
        mPageIndicator.setCount(listUri.size());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listUri == null ? 0 : listUri.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final View imagePost = LayoutInflater.from(container.getContext()).inflate(R.layout.item_image_post, container, false);
        ImageView imageView = imagePost.findViewById(R.id.mImagePost);
        // isUrl picks the field to load: urls for items built from a string, uri for items built
        // from a Uri.
        Glide.with(container.getContext())
                .load(listUri.get(position).isUrl ? listUri.get(position).urls : listUri.get(position).uri)
                .dontAnimate()
                .into(imageView);
        container.addView(imagePost);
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

    public static class ItemAdapter implements Parcelable {

        private Uri uri;
        private String urls;
        private boolean isUrl;

        ItemAdapter(Uri uri) {
            this.uri = uri;
            isUrl = false;
        }

        public ItemAdapter(String url) {
            this.urls = url;
            isUrl = true;
        }

        /**
         * Reads the fields in the same order writeToParcel writes them: uri, urls, then the isUrl
         * byte. Changing one order without the other mixes up the fields.
         */
        protected ItemAdapter(Parcel in) {
            uri = in.readParcelable(Uri.class.getClassLoader());
            urls = in.readString();
            isUrl = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(uri, flags);
            dest.writeString(urls);
            dest.writeByte((byte) (isUrl ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ItemAdapter> CREATOR = new Creator<ItemAdapter>() {
            @Override
            public ItemAdapter createFromParcel(Parcel in) {
                return new ItemAdapter(in);
            }

            @Override
            public ItemAdapter[] newArray(int size) {
                return new ItemAdapter[size];
            }
        };
    }
}
