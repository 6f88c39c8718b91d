/*
 * Shows service categories as swipeable pages with custom tabs, plus an advertising banner that
 * opens its link when tapped. Creating the view builds the progress dialog and presenter, requests
 * the banner, and asks the host activity for categories. Once categories arrive through
 * showCategory, the pager and tabs are built from the values stored earlier by setValuesFragment
 * and setCategorySelectMap, so those setters must run first to take effect. Which host activity is
 * cast depends on whether a client user is stored in preferences. refreshList later pushes the
 * provider activity's current filter into the existing adapter.
 */
package com.dalvinor.automecanica.ui.client.main.list;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.material.tabs.TabLayout;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.CategoryAdapter;
import com.dalvinor.automecanica.data.entity.AdvertisingBanner;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.ui.client.main.MainActivity;
import com.dalvinor.automecanica.ui.serviceProvider.main.MainProviderActivity;
import com.dalvinor.automecanica.utils.BitmapUtils;

import java.util.List;

public class ListFragment extends Fragment implements ListContract.View {

    private EditText mSearch;
    private ImageView mAdBanner;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private List<Category> mCategories;
    private boolean hasCategory;
    private boolean isFromCluster;
    private SweetAlertDialog mSweetAlertDialog;
    private ListPresenter mPresenter;
    private List<ServiceProvider> mServiceProviderList;
    /**
     * Starts as a fresh Location so the adapter gets a non-null location if setValuesFragment is
     * never called.
     */
    private Location mLocationMap = new Location("");
    private Category mCurrentCategory;
    private int mFilterProvider;
    private UserClient user;
    private ImageView mClearText;

    public ListFragment() {
    }

    /**
     * Stores the values loadViewPagerAndTab hands to CategoryAdapter unchanged; calling this after
     * the pager is built does not rebuild it.
     */
    public void setValuesFragment(List<ServiceProvider> listProvider, Location centerMap, Category category,
                                  int filterProvider, boolean isFromCluster){
        this.mServiceProviderList = listProvider;
        this.mLocationMap = centerMap;
        this.mCurrentCategory = category;
        this.mFilterProvider = filterProvider;
        this.isFromCluster = isFromCluster;
    }
    /**
     * The value -1 means no tab is preselected. Any other value is used as a tab index, so it must
     * be below the category count: getTabAt returns null for an out-of-range index.
     */
    int categorySelectMap = -1;

    public void setCategorySelectMap(int position) {
        this.categorySelectMap = position;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list, container, false);
        user = AppPreference.getUser(getContext());
        // The dialog is built here, so showProgressDialog and hideProgressDialog only work after
        // the view has been created.
        mSweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(getString(R.string.app_name));
        mPresenter = new ListPresenter(this, getContext());
        mPresenter.getAdsBanner();
        mViewPager = root.findViewById(R.id.mViewPager);
        mAdBanner = root.findViewById(R.id.mAdBanner);
        mTabLayout = root.findViewById(R.id.mTabLayout);
        // A stored client user means the host is MainActivity; otherwise the cast requires
        // MainProviderActivity and fails with ClassCastException on any other host.
        if (user != null) {
            ((MainActivity) getActivity()).getCategories();
        } else {
            ((MainProviderActivity) getActivity()).getCategories();
        }
        return root;
    }

    @Override
    public void showCategory(List<Category> categories) {
        // Null or empty input is ignored, leaving any earlier pager and tabs as they were.
        if (categories == null || categories.isEmpty())
            return;
        mCategories = categories;
        hasCategory = true;
        loadViewPagerAndTab();
    }

    private void loadViewPagerAndTab() {
        int item = 0;
        // Clients, and providers with the PROVIDER filter, open on the second page (index 1); other
        // providers open on the first page.
        if (user != null || ((MainProviderActivity) getActivity()).getFilterProvider() == EquineServices.FilterProvider.PROVIDER)
            item = 1;
        // A new adapter is built on every call and replaces the previous one.
        CategoryAdapter categoryAdapter = new CategoryAdapter(isFromCluster, user, getChildFragmentManager(), mCategories, mLocationMap, mServiceProviderList, mCurrentCategory, mFilterProvider);
        mViewPager.setAdapter(categoryAdapter);
        // ViewPager clamps the index to its last page, so with a single page index 1 falls back to
        // 0.
        if (mCategories.size() > 0)
            mViewPager.setCurrentItem(item, false);

        // setupWithViewPager recreates one tab per adapter page; the loop below then replaces each
        // tab's view, assuming at least as many tabs as categories.
        mTabLayout.setupWithViewPager(mViewPager);
        for (int i = 0; i < mCategories.size(); i++)
            mTabLayout.getTabAt(i).setCustomView(getTabView(mCategories.get(i)));

        // Runs after the tabs are rebuilt, because setupWithViewPager discards any earlier
        // selection.
        if (categorySelectMap != -1)
            mTabLayout.getTabAt(categorySelectMap).select();
    }

    private View getTabView(Category category) {
        View tabView;
        if (category.getName().equalsIgnoreCase("Event")) {
            tabView = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
        } else {
            tabView = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
            TextView tab = (TextView) tabView.findViewById(R.id.tab);
            tab.setText(category.getName());
            ImageView icon = (ImageView) tabView.findViewById(R.id.icon);
            if (category.getName().equals(getString(R.string.todos))) {
                icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_lepo));
            } else {
                // The callback runs after this method has returned, so the icon appears some time
                // after the tab does.
                Glide.with(getContext()).load(category.getIcon()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // tintImage is called on the loaded bitmap before the bitmap is set on the
                        // icon.
                        BitmapUtils.tintImage(resource, getResources().getColor(R.color.textTab));
                        icon.setImageBitmap(resource);
                    }
                });
            }
        }
        return tabView;
    }

    @Override
    public void showAdvertising(AdvertisingBanner advertising) {
        FragmentActivity activity = getActivity();
        // No activity means the fragment is detached, so there is nothing to draw into.
        if (activity == null)
            return;
        // runOnUiThread runs at once on the UI thread and posts otherwise; the isAdded check
        // covers a fragment detached before the posted code runs.
        activity.runOnUiThread(() -> {
            if (!isAdded())
                return;
            mAdBanner.setVisibility(View.VISIBLE);
            Glide.with(getContext())
                    .load(advertising.getBanner())
                    .into(mAdBanner);

            // Each banner replaces the previous listener, so a tap opens the latest banner's link.
            mAdBanner.setOnClickListener(v -> {
                openWebsite(advertising.getLink());
            });
        });
    }

    private void openWebsite(String link) {
        // ACTION_VIEW lets whatever app handles the link's scheme open it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app can open this link; the tap does nothing.
        }
    }

    /*Generic views*/
    @Override
    public void showProgressDialog() {
        mSweetAlertDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        mSweetAlertDialog.dismiss();
    }

    @Override
    public void showErrorAlert(String message) {
        // Each error builds its own dialog, separate from the shared progress dialog.
        SweetAlertDialog mDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE);
        mDialog.setTitleText(getString(R.string.alert_title_error));
        mDialog.setContentText(message);
        mDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the presenter's timer once the fragment is destroyed; mPresenter is only set in
        // onCreateView.
        mPresenter.cancelTimer();
    }

    /**
     * Requires a MainProviderActivity host and an adapter already set by showCategory. The
     * existing adapter is updated instead of rebuilt, so the current page stays.
     */
    public void refreshList() {
        mFilterProvider = ((MainProviderActivity) getActivity()).getFilterProvider();
        CategoryAdapter categoryAdapter = (CategoryAdapter) mViewPager.getAdapter();
        categoryAdapter.setFilterProvider(mFilterProvider);
    }
}
