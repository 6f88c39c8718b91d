/*
 * Lists the service providers of the category passed in the intent, sorted by distance from the
 * device location read at creation. onCreate asks CategoryListPresenter for the first page, which
 * comes back through showServiceProviders. The scroll listener then requests further pages, which
 * come back through showNextNearlyJobs. mServiceProviderList collects every page and backs the
 * adapter, and noMorePages stops paging after a short or empty page.
 */
package com.dalvinor.automecanica.ui.client.main.home.categoryList;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvinor.automecanica.BaseEquineActivity;
import com.dalvinor.automecanica.EquineApplication;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.EmptyAdapter;
import com.dalvinor.automecanica.adapters.ServiceProviderListAdapter;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.general.rate.RateActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryListActivity extends BaseEquineActivity implements CategoryListContract.View{

    public static final String ARG_CATEGORY = "ARG_CATEGORY";
    private CategoryListPresenter mPresenter;
    private Category mCategory;
    private RecyclerView mList;
    private TextView mCountServiceProviders;
    private Toolbar mToolbar;
    private ProgressBar mProgressBar;
    private ProgressBar mProgressBarBottom;
    private SweetAlertDialog mSweetAlertDialog;
    private Location mLocationMap;
    /**
     * Collects every page received and is the list the adapter shows, so the count label reflects
     * all pages.
     */
    private ArrayList<ServiceProvider> mServiceProviderList = new ArrayList<>();
    private ServiceProviderListAdapter serviceProviderAdapter;
    /**
     * Set once a page has fewer than 10 items or is empty, and never reset.
     */
    private Boolean noMorePages = false;

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            // Lets the presenter release its work before the activity tears down.
            mPresenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category_list);
        mPresenter = new CategoryListPresenter(this, this);
        // Read once and used for the first request, for every next-page request and for the
        // distance sort.
        mLocationMap = EquineApplication.getInstance().getCurrentLocation();
        // The category must be present in the intent, because setupToolbar reads its name.
        mCategory = getIntent().getParcelableExtra(ARG_CATEGORY);

        setupToolbar();

        mCountServiceProviders = (TextView) findViewById(R.id.mCountServiceProviders);
        mList = (RecyclerView) findViewById(R.id.mList);
        mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        mProgressBarBottom = (ProgressBar) findViewById(R.id.mProgressBarBottom);

        // The same radius value is also passed by the scroll listener for every later page.
        mPresenter.getServiceProviders(mCategory, mLocationMap, 48.2802);
    }

    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.mToolbar);
        TextView titleTv = (TextView) findViewById(R.id.mTitle);
        ImageView sloganIv = (ImageView) findViewById(R.id.mSlogan);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(mCategory.getName());
        sloganIv.setVisibility(View.GONE);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void showServiceProviders(List<ServiceProvider> newServiceProviderList, boolean onScrollNewPage) {

        // Sorts only this batch in place, nearest first. The metre difference is cast to int, so
        // providers less than a metre apart compare equal: 120.7 minus 120.2 gives 0. Pages added
        // later through showNextNearlyJobs are appended without sorting.
        Collections.sort(newServiceProviderList, (serviceProvider1, serviceProvider2) -> {
            Location locProvider1 = new Location("");
            locProvider1.setLatitude(serviceProvider1.getLatitude());
            locProvider1.setLongitude(serviceProvider1.getLongitude());
            Location locProvider2 = new Location("");
            locProvider2.setLatitude(serviceProvider2.getLatitude());
            locProvider2.setLongitude(serviceProvider2.getLongitude());
            return Float.compare(mLocationMap.distanceTo(locProvider1), mLocationMap.distanceTo(locProvider2));
        });

        mServiceProviderList.addAll(newServiceProviderList);
        // Sets the layout manager only once, so repeat calls keep the existing one.
        if (mList.getLayoutManager() == null) {
            LinearLayoutManager mGridLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            mList.setLayoutManager(mGridLayoutManager);
        }

        if (!newServiceProviderList.isEmpty()) {
            // Shows the total collected so far, for example "(12)", not the size of this batch.
            String strSize = String.format("(%d)",mServiceProviderList.size());
            mCountServiceProviders.setText(strSize);
            // A row tap opens RateActivity with that provider under the "ARG_SERVICE_PROVIDER"
            // key.
            serviceProviderAdapter = new ServiceProviderListAdapter(mServiceProviderList,
                    serviceProvider -> {
                Intent intent = new Intent(CategoryListActivity.this, RateActivity.class);
                intent.putExtra("ARG_SERVICE_PROVIDER", serviceProvider);
                startActivity(intent);
            });

            mList.setAdapter(serviceProviderAdapter);

            mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    //current items
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                    int countItem = linearLayoutManager.getItemCount();
                    int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    boolean isLastItem = (lastVisibleItemPosition ==
                            mList.getAdapter().getItemCount() - 1);

                    // Asks for the next page only when paging has not stopped, there are at least
                    // 10 rows, the last row is visible and the bottom bar is GONE. A visible
                    // bottom bar means a lazy load is already showing.
                    if (!noMorePages && countItem >= 10 && isLastItem &&
                            mProgressBarBottom.getVisibility() == View.GONE) {
                        mPresenter.getNextPageServiceProviders(mCategory, mLocationMap, 48.2802);
                    }
                }
            });

        } else {
            // has a empty list
            mList.setAdapter(new EmptyAdapter(getString(R.string.empty_provider)));
        }
    }

    @Override
    public void showNextNearlyJobs(List<ServiceProvider> providers) {
        if (providers != null && !providers.isEmpty()) {
            // A page shorter than 10 is treated as the last one: for example, 7 items are appended
            // and paging stops.
            if (providers.size() < 10) {
                noMorePages = true;
            }
            // Items are appended only when the provider adapter is set, so after an empty first
            // page later results are dropped.
            if (mList.getAdapter() instanceof ServiceProviderListAdapter) {
                mServiceProviderList.addAll(providers);
                mList.getAdapter().notifyDataSetChanged();
                String strSize = String.format("(%d)",mServiceProviderList.size());
                mCountServiceProviders.setText(strSize);
            }

        } else { // the list is empty
            noMorePages = true;
        }

    }

    @Override
    public void showProgressBar(boolean isShow, boolean isLazyLoading) {
        // Shows at most one of the two bars: lazy loading uses the bottom bar and hides the main
        // one.
        if (isLazyLoading) {
            mProgressBarBottom.setVisibility(isShow ? View.VISIBLE : View.GONE);
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
            mProgressBarBottom.setVisibility(View.GONE);
        }

    }
    @Override
    public void showProgressDialog() {
        // Each call creates a new dialog and keeps only the latest in the field, so
        // hideProgressDialog dismisses only that one.
        mSweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(getString(R.string.app_name));
        mSweetAlertDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        if (mSweetAlertDialog != null && mSweetAlertDialog.isShowing()) {
            mSweetAlertDialog.dismiss();
        }
    }

    @Override
    public void showErrorAlert(String message) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText(getString(R.string.alert_title_error));
        sweetAlertDialog.setContentText(message);
        sweetAlertDialog.show();

    }
}
