package com.dalvinor.automecanica.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalvinor.automecanica.ui.client.main.promotion.PromotionsFragment;
import com.dalvinor.automecanica.ui.client.main.promotion.myCoupons.MyCouponFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Two pages in fixed order: index 0 lists the discounts, index 1 the user's redeemed coupons.
 */
public class DiscountsPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> listFragments;

    /**
     * The fragments are created once here and reused, so DiscountFragment can reach the coupons
     * page through getItem(1).
     */
    public DiscountsPagerAdapter(FragmentManager fm) {
        super(fm);
        listFragments = new ArrayList<>();
        listFragments.add(new PromotionsFragment());
        listFragments.add(new MyCouponFragment());
    }

    @Override
    public Fragment getItem(int position) {
        return listFragments.get(position);
    }

    @Override
    public int getCount() {
        return listFragments.size();
    }

    /**
     * Keeps the instance the pager really shows (one restored by the FragmentManager after a
     * recreation, or the cached one), so getItem returns the attached page.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        listFragments.set(position, fragment);
        return fragment;
    }
}
