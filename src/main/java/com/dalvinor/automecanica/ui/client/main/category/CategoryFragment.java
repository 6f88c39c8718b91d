/*
 * Shows the service providers of one category sorted by distance from a given place, or saved
 * requests when the category id is "9", with a search field and a radius seek bar that each start
 * a new fetch. The fragment creates a CategoryPresenter in onCreateView, asks it for data, and the
 * presenter calls back into the show methods on the main thread. onDestroyView disposes the
 * presenter's pending requests. Radius, category, place and search text go into the saved instance
 * state so a recreated fragment can rebuild itself without init.
 */
package com.dalvinor.automecanica.ui.client.main.category;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.CategoryAdapter;
import com.dalvinor.automecanica.adapters.EmptyAdapter;
import com.dalvinor.automecanica.adapters.PostedJobAdapter;
import com.dalvinor.automecanica.adapters.ServiceProviderAdapter;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.RequestService;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.general.rate.RateActivity;
import com.dalvinor.automecanica.ui.client.detailRequest.DetailRequestActivity;
import com.dalvinor.automecanica.utils.Util;

import java.util.Collections;
import java.util.List;

@Deprecated
public class CategoryFragment extends Fragment implements CategoryContract.View {

    public static final String PARCELABLE_ARRAY = "servicesProviderList";
    /**
     * Keys under which onSaveInstanceState stores the radius, category, place and search text that
     * onCreateView reads back.
     */
    public static final String SEARCH_KEY = "search";
    public static final String PARCELABLE_RADIUS = "radius";
    public static final String PARCELABLE_CATEGORY = "category";
    public static final String PARCELABLE_LOCATION = "location";
    private Category mCategory;
    private RecyclerView mList;
    private CategoryAdapter mCategoryAdapter;
    private ServiceProviderAdapter serviceProviderAdapter;
    private SweetAlertDialog mSweetAlertDialog;
    private ProgressBar mProgressBar;
    private ProgressBar mProgressBarBottom;
    private EditText mSearch;
    private ImageView mClearText;
    /**
     * Holds the last sorted list shown; if the fragment instance survives while its view is
     * rebuilt, onCreateView shows this list again instead of fetching.
     */
    private List<ServiceProvider> mServiceProviderList;
    private CategoryPresenter mPresenter;
    /**
     * Search radius passed to the presenter, 1 to 100 from the seek bar; 0 means not yet set and
     * becomes 100 in onCreateView.
     */
    private int progressSelectedRadius;
    private Location mLocationMap;
    private TextView mDistance;
    private AppCompatSeekBar mSeekDistance;
    private View view;
    /**
     * The first afterTextChanged after creation or init only sets this flag and hides the clear
     * icon, so restoring the saved search text does not start a second search; later changes do
     * search.
     */
    private Boolean mTextChanged = false;

    /**
     * Must be called before the fragment's view is created, since onCreateView reads mCategory
     * right away; a null or empty list makes the fragment fetch its own data. A fragment that the
     * system recreates gets the category and place back from its saved state.
     */
    public void init(Category category, Location mLocationMap, List<ServiceProvider> mServiceProviderList) {
        this.mCategory = category;
        this.mLocationMap = mLocationMap;
        this.mServiceProviderList = mServiceProviderList;
        mTextChanged = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A fragment recreated by the system has no init call, so category and place come back
        // from the bundle written in onSaveInstanceState.
        if (mCategory == null && savedInstanceState != null) {
            mCategory = savedInstanceState.getParcelable(PARCELABLE_CATEGORY);
            mLocationMap = savedInstanceState.getParcelable(PARCELABLE_LOCATION);
        }
        Log.d("VIEWPAGER", "onCreateView " + mCategory.getName());
        view = inflater.inflate(R.layout.fragment_category, container, false);
        // A new presenter per view; onDestroyView disposes its requests.
        mPresenter = new CategoryPresenter(this, getContext());
        mList = view.findViewById(R.id.mList);
        mDistance = view.findViewById(R.id.mDistance);
        mSeekDistance = view.findViewById(R.id.mSeekDistance);

        mProgressBar = view.findViewById(R.id.mProgressBar);
        mProgressBarBottom = view.findViewById(R.id.mProgressBarBottom);

        mSearch = view.findViewById(R.id.mSearch);
        mClearText = view.findViewById(R.id.mImageClear);
        mClearText.setVisibility(View.GONE);
        // Clearing the text fires afterTextChanged, which shows the icon and starts a search with
        // an empty keyword; the call below then replaces that request, since the presenter
        // disposes its previous search, with a null keyword, and the icon is hidden again.
        mClearText.setOnClickListener(view -> {
            if(getActivity() != null){
                Util.hideKeyboard(getActivity());
            }
            mSearch.getText().clear();
            mPresenter.getServiceProviders(mCategory, mLocationMap, progressSelectedRadius, 1, null);
            mClearText.setVisibility(View.GONE);
        });

        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A length is never negative, so only mTextChanged decides; once set, any edit,
                // even one that empties the field, starts a page-1 search with the current text.
                if(s.length() >= 0 && mTextChanged ) {
                    mClearText.setVisibility(View.VISIBLE);
                    mPresenter.getServiceProviders(mCategory, mLocationMap, progressSelectedRadius, 1, mSearch.getText().toString());
                }else{
                    mClearText.setVisibility(View.GONE);
                    mTextChanged = true;
                }
            }
        });

        // The radius defaults to 100 when the bundle lacks the key; setting the restored search
        // text here is the swallowed first text event described at mTextChanged.
        if (savedInstanceState != null) {
            progressSelectedRadius = savedInstanceState.getInt(PARCELABLE_RADIUS, 100);
            if (savedInstanceState.getString(SEARCH_KEY) != null) {
                mSearch.setText(savedInstanceState.getString(SEARCH_KEY));
            }
        }
        // Zero means neither init nor saved state gave a radius, so the widest setting is used.
        if (progressSelectedRadius == 0) {
            progressSelectedRadius = 100;
        }
        // The label starts at the current radius in miles shown in km, matching the starting
        // progress of radius - 1.
        float selectedDistance = ((float) 1.60934 * progressSelectedRadius);
        // Rounded to whole km: a radius of 100 gives 160.934, shown as "a 161" over "km".
        String formattedDistance = String.format("%.0f", selectedDistance);
        mDistance.setText( "a "+formattedDistance+"\nkm");
        // Progress 0 to 99 maps to radius 1 to 100 through radius = progress + 1.
        mSeekDistance.setMax(100-1);
        mSeekDistance.setProgress(progressSelectedRadius - 1);
        mSeekDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the drag; no request is made until the thumb is released.
                // Progress 49 means radius 50, about 80.467, shown as "a 80".
                float selectedDistance = (float) (1.60934 * (1 + progress * 1));
                String formattedDistance = String.format("%.0f", selectedDistance);
                mDistance.setText("a "+formattedDistance+"\nkm");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the radius is stored and the list reloaded: saved requests for
                // category "9", otherwise page 1 of providers with the current search text.
                progressSelectedRadius = (1 + seekBar.getProgress() * 1);
                if (mCategory.getId().equalsIgnoreCase("9")) {
                    mPresenter.getSavedRequest(mCategory, mLocationMap, progressSelectedRadius);
                }else{
                    mPresenter.getServiceProviders(mCategory, mLocationMap, progressSelectedRadius, 1, mSearch.getText().toString());
                }
            }
        });


        // A non-empty list passed to init, or kept from an earlier view, is shown without a
        // network call.
        if (mServiceProviderList == null || mServiceProviderList.isEmpty()) {
            // Category "9" lists saved requests instead of service providers
            if (mCategory != null && mCategory.getId().equalsIgnoreCase("9")) {
                // The presenter returns at once when the place is null or at latitude and
                // longitude 0, leaving the list empty.
                mPresenter.getSavedRequest(mCategory, mLocationMap, progressSelectedRadius);
            } else {
                mPresenter.getServiceProviders(mCategory, mLocationMap, progressSelectedRadius, 1, mSearch.getText().toString());
            }
        } else {
            showServiceProviders(mServiceProviderList, true);
        }
        return view;
    }


    @Override
    public void onDestroyView() {
        // Disposes the presenter's subscriptions so results still in flight are not delivered to
        // this view after it is torn down.
        mPresenter.destroyActivity();
        super.onDestroyView();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // mSearch is read here, so this relies on onCreateView having run.
        outState.putInt(PARCELABLE_RADIUS, progressSelectedRadius);
        outState.putParcelable(PARCELABLE_CATEGORY, mCategory);
        outState.putParcelable(PARCELABLE_LOCATION, mLocationMap);
        outState.putString(SEARCH_KEY, mSearch.getText().toString());
    }


    @Override
    public void showServiceProviders(List<com.dalvinor.automecanica.data.entity.ServiceProvider> mServiceProviderList, boolean clearList) {
        // Results that arrive after the fragment is detached are dropped.
        if (!isAdded()) return;

        // Sorts the given list in place, nearest first, by straight-line distance from
        // mLocationMap, which must be non-null here; a provider at 2 km comes before one at 5 km.
        Collections.sort(mServiceProviderList, (sp1, sp2) -> {
            Location locationProvider1 = new Location("");
            locationProvider1.setLatitude(sp1.getLatitude());
            locationProvider1.setLongitude(sp1.getLongitude());
            Location locationProvider2 = new Location("");
            locationProvider2.setLatitude(sp2.getLatitude());
            locationProvider2.setLongitude(sp2.getLongitude());
            return Float.compare(mLocationMap.distanceTo(locationProvider1), mLocationMap.distanceTo(locationProvider2));
        });
        // Kept so a rebuilt view can show it again, see onCreateView.
        this.mServiceProviderList = mServiceProviderList;
        // A new layout manager and adapter are set on each call, so the new results replace
        // whatever was shown.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mList.setLayoutManager(mLayoutManager);
        if (!mServiceProviderList.isEmpty()) {
            // Tapping a provider opens RateActivity with the provider under
            // "ARG_SERVICE_PROVIDER".
            serviceProviderAdapter = new ServiceProviderAdapter(mServiceProviderList, item -> {
                Intent intent = new Intent(getContext(), RateActivity.class);
                intent.putExtra("ARG_SERVICE_PROVIDER", item);
                startActivity(intent);
            });
            mList.setAdapter(serviceProviderAdapter);
        } else {
            // An empty result shows a single message row instead of a blank list.
            mList.setAdapter(new EmptyAdapter(getString(R.string.empty_provider)));
        }
    }

    @Override
    public void showSaveRequests(List<RequestService> requestServices) {
        if (!isAdded()) return;

        // Same nearest-first sort as for providers; this list is not stored in a field, so a
        // rebuilt view fetches it again.
        Collections.sort(requestServices, (sp1, sp2) -> {
            Location locationProvider1 = new Location("");
            locationProvider1.setLatitude(sp1.getLatitude());
            locationProvider1.setLongitude(sp1.getLongitude());
            Location locationProvider2 = new Location("");
            locationProvider2.setLatitude(sp2.getLatitude());
            locationProvider2.setLongitude(sp2.getLongitude());
            return Float.compare(mLocationMap.distanceTo(locationProvider1), mLocationMap.distanceTo(locationProvider2));
        });
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mList.setLayoutManager(mLayoutManager);
        if (!requestServices.isEmpty()) {
            // Started through the host activity with request code 10, so the result reaches the
            // activity's onActivityResult rather than this fragment's; ARG_HIDE_BUTTON is passed
            // as true.
            mList.setAdapter(new PostedJobAdapter(requestServices, item -> {
                Intent intent = new Intent(getActivity(), DetailRequestActivity.class);
                intent.putExtra("ARG_REQUEST_SERVICE", item);
                intent.putExtra("ARG_HIDE_BUTTON", true);
                getActivity().startActivityForResult(intent, 10);
            }));
        } else {
            mList.setAdapter(new EmptyAdapter(getString(R.string.empty_provider)));
        }
    }

    @Override
    public void showProgressBar(boolean visibility, boolean bottom) {
        // At most one bar is visible: the chosen one follows visibility and the other is always
        // hidden, so (false, false) hides both.
        if (bottom) {
            mProgressBarBottom.setVisibility(visibility ? View.VISIBLE : View.GONE);
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
            mProgressBarBottom.setVisibility(View.GONE);
        }
    }

    @Override
    public void showProgressDialog() {
        // A new dialog is built each time; hideProgressDialog dismisses only the most recent one.
        mSweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE)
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
        // A detached fragment has no context, so the error is not shown.
        if (getContext() == null) {
            return;
        }
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText(getString(R.string.alert_title_error));
        sweetAlertDialog.setContentText(message);
        sweetAlertDialog.show();
    }
}
