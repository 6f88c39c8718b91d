/*
 * PagerAdapter over an array of drawable ids, whose page count equals the array length, so an
 * empty array gives zero pages. Each page is inflated from item_pager_profile. A page is
 * identified by its own view object, which isViewFromObject compares by identity and destroyItem
 * removes from the container.
 */
package com.dalvinor.automecanica.ui.client.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.dalvinor.automecanica.R;

public class CustomAdapter extends PagerAdapter {

    private Context context;
    private Integer[] imagesArray;

    public CustomAdapter(Context context, Integer[] imagesArray) {
        this.context = context;
        this.imagesArray = imagesArray;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_pager_profile, container, false);
        ImageView imageView = view.findViewById(R.id.mImage);
        imageView.setImageResource(imagesArray[position]);
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return imagesArray.length;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The object returned by instantiateItem is the page view itself, so identity is the whole
        // test.
        return view == object;
    }
}
