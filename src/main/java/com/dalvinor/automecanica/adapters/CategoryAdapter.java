/*
 * Deprecated pager adapter that builds one page per category. It picks the client or provider
 * category fragment depending on whether a UserClient was passed. Only the page for the selected
 * category, and only when opened from a map cluster, receives the preloaded provider list; other
 * pages get null and load their own data. The provider filter goes to provider pages, and changing
 * it rebuilds every page.
 */
package com.dalvinor.automecanica.adapters;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.ui.client.main.category.CategoryFragment;
import com.dalvinor.automecanica.ui.serviceProvider.main.category.CategoryProviderFragment;

import java.util.List;

@Deprecated
public class CategoryAdapter extends FragmentStatePagerAdapter {

    private List<Category> mCategories;
    private Location mLocation;
    private List<ServiceProvider> mServiceProviderList;
    private Category mCategory;
    private boolean isFromCluster;
    private final boolean isUserClient;

    private int mFilterProvider;

    /**
     * isUserClient is fixed here from whether userClient is non-null, so later session changes do
     * not switch fragment types.
     */
    public CategoryAdapter(boolean isFromCluster , UserClient userClient, FragmentManager fm, List<Category> categories, Location location, List<ServiceProvider> providers, Category category, int filterProvider) {
        super(fm);
        this.isFromCluster = isFromCluster;
        mCategories = categories;
        mLocation = location;
        mServiceProviderList = providers;
        mCategory = category;
        this.isUserClient = userClient != null;
        mFilterProvider = filterProvider;
    }

    public void setFilterProvider(int filterProvider) {
        mFilterProvider = filterProvider;
        // notifyDataSetChanged, combined with getItemPosition returning POSITION_NONE, makes the
        // pager destroy and recreate each page, so new fragments receive the updated filter.
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if(isUserClient) {
            // Category ids are compared ignoring case. mCategory must be non-null, because getId
            // is called on it for every page.
            if (mCategory.getId().equalsIgnoreCase(mCategories.get(position).getId()) && isFromCluster) {
                fragment = new CategoryFragment();
                ((CategoryFragment) fragment).init(mCategories.get(position), mLocation, mServiceProviderList);
            } else {
                fragment = new CategoryFragment();
                ((CategoryFragment) fragment).init(mCategories.get(position), mLocation, null);
            }
        } else {
            if (mCategory.getId().equalsIgnoreCase(mCategories.get(position).getId()) && isFromCluster) {
                fragment = new CategoryProviderFragment();
                ((CategoryProviderFragment) fragment).init(mCategories.get(position), mLocation, mServiceProviderList,mFilterProvider);
            } else {
                fragment = new CategoryProviderFragment();
                ((CategoryProviderFragment) fragment).init(mCategories.get(position), mLocation, null,mFilterProvider);
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Marking every page stale on each data change gives up fragment reuse in exchange for
        // re-running init with current arguments.
        return POSITION_NONE;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Pages have no titles, so an attached tab layout gets no text from this adapter.
        return null;
    }
}
