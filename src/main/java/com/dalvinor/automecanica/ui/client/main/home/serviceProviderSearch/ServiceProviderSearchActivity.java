/*
 * Search screen that lists service providers sorted by distance from the app's current location
 * and re-queries the presenter as the user types in the search box. Results replace the list, or
 * an empty-state adapter when there are none. Picking a provider opens the rating screen. When
 * that screen returns OK, this screen passes OK back to its caller and closes.
 */
package com.dalvinor.automecanica.ui.client.main.home.serviceProviderSearch;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvinor.automecanica.BaseEquineActivity;
import com.dalvinor.automecanica.EquineApplication;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.EmptyAdapter;
import com.dalvinor.automecanica.adapters.ServiceProviderListAdapter;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.general.rate.RateActivity;
import com.dalvinor.automecanica.ui.client.main.home.categoryList.CategoryListContract;
import com.dalvinor.automecanica.ui.client.main.home.categoryList.CategoryListPresenter;
import com.dalvinor.automecanica.utils.Util;

import java.util.Collections;
import java.util.List;

public class ServiceProviderSearchActivity extends BaseEquineActivity implements CategoryListContract.View {

    private Toolbar mToolbar;
    private CategoryListPresenter mPresenter; //Presenter nos manipula nuestro modelo
    private Location mLocationMap;
    private RecyclerView mList;
    private ProgressBar mProgressBar;
    private ServiceProviderListAdapter serviceProviderAdapter;
    private SweetAlertDialog mSweetAlertDialog;
    private List<ServiceProvider> mServiceProviderList;
    private EditText mSearch;
    private ImageView mClearText;
    /**
     * Every edit triggers a search, the first keystroke included.
     */
    private Boolean mTextChanged = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        setupToolbar();

        //Here we use the presenter to fetch the data that we want to show
        mPresenter = new CategoryListPresenter(this, this);

        // Read once here. Later searches and distance sorting all use this same snapshot.
        mLocationMap = EquineApplication.getInstance().getCurrentLocation();

        mList = findViewById(R.id.mList);
        mProgressBar = findViewById(R.id.mProgressBar);
        mSearch = findViewById(R.id.mSearch);
        mClearText = findViewById(R.id.mImageClear);

        mClearText.setVisibility(View.GONE);
        // Clearing the text fires the watcher, which starts a search with an empty keyword and
        // shows the icon. The call below cancels that search and reloads without a keyword, and
        // the icon is then hidden again.
        mClearText.setOnClickListener(view -> {
            Util.hideKeyboard(ServiceProviderSearchActivity.this);
            mSearch.getText().clear();
            mPresenter.getServiceProviders(null, mLocationMap, 48.2802, 1, null);
            mClearText.setVisibility(View.GONE);
        });

        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Once the flag is set, every edit searches, including one that leaves the box
                // empty, and each new search cancels the previous one.
                if (editable.length() >= 0 && mTextChanged) {
                    mClearText.setVisibility(View.VISIBLE);
                    mPresenter.getServiceProviders(null, mLocationMap, 48.2802, 1, mSearch.getText().toString());
                }
                else {
                    mClearText.setVisibility(View.GONE);
                    mTextChanged = true;
                }
            }
        });

        // Initial load with no keyword. It uses a different radius from the one used by later
        // searches.
        mPresenter.getServiceProviders(null, mLocationMap, 30.0, 1, null);
    }

    private void setupToolbar() {
        mToolbar = findViewById(R.id.mToolbar);

        TextView title = findViewById(R.id.mTitle);
        ImageView subtitle = findViewById(R.id.mSlogan);
        title.setVisibility(View.GONE);
        subtitle.setVisibility(View.VISIBLE);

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
    public void showServiceProviders(List<ServiceProvider> list, boolean b) {
        // Sorts in place, nearest first, by metres from mLocationMap. The float distances are
        // compared directly, so providers that differ by less than 1 m, for example 100.4 m and
        // 100.9 m, are still ordered by distance.
        Collections.sort(list, (serviceProvider, serviceProvider1) -> {
            Location locationA = new Location("");
            locationA.setLatitude(serviceProvider.getLatitude());
            locationA.setLongitude(serviceProvider.getLongitude());

            Location locationB = new Location("");
            locationB.setLatitude(serviceProvider1.getLatitude());
            locationB.setLongitude(serviceProvider1.getLongitude());

            return  Float.compare(mLocationMap.distanceTo(locationA), mLocationMap.distanceTo(locationB));
        });
        // Keeps a reference to the sorted list that the adapter is given.
        mServiceProviderList = list;
        if (!list.isEmpty()) {
            serviceProviderAdapter = new ServiceProviderListAdapter(list, serviceProvider -> {
                Intent intent = new Intent(ServiceProviderSearchActivity.this, RateActivity.class);
                intent.putExtra("ARG_SERVICE_PROVIDER", serviceProvider);
                // Request code 101 is matched in onActivityResult to close this screen after a
                // rating.
                startActivityForResult(intent, 101);
            });
            mList.setAdapter(serviceProviderAdapter);
        } else {
            EmptyAdapter emptyAdapter = new EmptyAdapter(getString(R.string.empty_provider));
            mList.setAdapter(emptyAdapter);
        }
    }

    @Override
    public void showNextNearlyJobs(List<ServiceProvider> nearlyJobs1) {

    }

    @Override
    public void showProgressBar(boolean isLoading, boolean loadMore) {
        // A single bar serves both the first load and load-more, so loadMore is ignored.
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProgressDialog() {
        // Each call creates a new dialog. hideProgressDialog only dismisses the most recent one.
        mSweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        mSweetAlertDialog.setTitleText(getString(R.string.app_name));
        mSweetAlertDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        if (mSweetAlertDialog != null) {
            if (mSweetAlertDialog.isShowing()) {
                mSweetAlertDialog.dismiss();
            }
        }
    }

    @Override
    public void showErrorAlert(String message) {
        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        dialog.setTitleText(getString(R.string.alert_title_error));
        dialog.setContentText(message);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled rating, leaves the search screen open.
        if (resultCode == RESULT_OK && requestCode == 101) {
            setResult(RESULT_OK, new Intent());
            ServiceProviderSearchActivity.this.finish();
        }
    }
}
