/*
 * Shows a list for one category near a map location, either service providers or saved requests,
 * depending on the filter value and the category name. The seek bar sets the distance and the
 * search field filters the results; both lead to getNewData, which picks the presenter call. The
 * presenter answers through showServiceProviders or showSaveRequests, which sort by distance from
 * the location before filling the RecyclerView. The category, location and filter survive
 * recreation through the saved state, but the provider list does not and is fetched again.
 */
package com.dalvinor.automecanica.ui.serviceProvider.main.category;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.general.rate.RateActivity;
import com.dalvinor.automecanica.ui.client.detailRequest.DetailRequestActivity;
import com.dalvinor.automecanica.ui.serviceProvider.detailRequest.DetailRequestProviderActivity;
import com.dalvinor.automecanica.utils.Util;

import java.util.Collections;
import java.util.List;

@Deprecated
public class CategoryProviderFragment extends Fragment implements CategoryProviderContract.View {
    /**
     * Bundle keys for the state kept across recreation; read in onCreateView and written in
     * onSaveInstanceState.
     */
    private static final String KEY_CATEGORY = "category", KEY_LOCATION = "location", KEY_FILTER = "filter";
    private CategoryAdapter mCategoryAdapter;
    private Category mCategory;
    private ServiceProviderAdapter serviceProviderAdapter;

    TextView mDistance;
    AppCompatSeekBar mSeekDistance;
    RecyclerView mList;
    ProgressBar mProgressBar;
    ProgressBar mProgressBarBottom;
    private SweetAlertDialog mSweetAlertDialog;
    /**
     * Compared with EquineServices.FilterProvider.PROVIDER to choose what gets loaded.
     */
    private int mFilterProvider;
    private CategoryProviderPresenter mPresenter;
    private EditText mSearch;
    private ImageView mClearText;
    private View view;
    /**
     * Reference point for both the distance sort and the requests.
     */
    private Location mLocationMap;
    /**
     * Set by init or by the last showServiceProviders; a non-empty list skips the first fetch.
     */
    private List<ServiceProvider> mServiceProviderList;
    /**
     * Null until the clear button is first used, and false only while that button clears the text,
     * which stops afterTextChanged from loading a second time.
     */
    private Boolean mTextChanged;

    /**
     * Must be called before the view is created. A non-empty list is shown directly instead of
     * being fetched. A fragment that the system recreates gets the rest back from its saved state.
     */
    public void init(Category category,
                     Location mLocationMap,
                     List<ServiceProvider> mServiceProviderList,
                     int mFilterProvider) {
        this.mCategory = category;
        this.mLocationMap = mLocationMap;
        this.mServiceProviderList = mServiceProviderList;
        this.mFilterProvider = mFilterProvider;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // State is restored only when init was not called on this instance, as when the system
        // recreates the fragment; the provider list is not saved, so it is loaded again.
        if (mCategory == null && savedInstanceState != null) {
            mCategory = savedInstanceState.getParcelable(KEY_CATEGORY);
            mLocationMap = savedInstanceState.getParcelable(KEY_LOCATION);
            mFilterProvider = savedInstanceState.getInt(KEY_FILTER);
        }

        view = inflater.inflate(R.layout.fragment_category, container, false);

        mPresenter = new CategoryProviderPresenter(this,
                getContext());

        mList = view.findViewById(R.id.mList);

        mDistance = view.findViewById(R.id.mDistance);
        mSeekDistance = view.findViewById(R.id.mSeekDistance);
        mProgressBar = view.findViewById(R.id.mProgressBar);
        mProgressBarBottom = view.findViewById(R.id.mProgressBarBottom);
        mSearch = view.findViewById(R.id.mSearch);
        mClearText = view.findViewById(R.id.mImageClear);

        // Initial label: 100 × 1.60934 ≈ 161, shown as "a 161\nkm".
        final float mContant = 100f * 1.60934f;

        String distanceTextFinal = String.format("%.0f", mContant);
        mDistance.setText("a " + distanceTextFinal + "\nkm");

        // Progress 0 to 99 maps to distance numbers 1 to 100; starting at 99 opens with the widest
        // range.
        mSeekDistance.setMax(99);

        mSeekDistance.setProgress(99);

        mSeekDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar mSeekBar, int progress, boolean fromUser) {
                // Distance number times 1.60934 gives km. For progress 99: 100 × 1.60934 ≈ 161 km.
                float distance1 = (mSeekBar.getProgress() * 1) + 1;
                // At progress 0 the number is 1 and the label reads "a 2 km", because 1.60934
                // rounds to 2.
                float numero_decimal = distance1 * 1.60934f;
                String distanceText = String.format("%.0f", numero_decimal);
                mDistance.setText("a " + distanceText + "\nkm");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Data loads only when the user releases the thumb, not on every step, so one drag
            // sends one request.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int distanceNumber = (seekBar.getProgress() * 1) + 1;
                getNewData(distanceNumber, "");
            }
        });

        // A list handed over by init is shown as it is; otherwise the first load uses the current
        // distance, 100 at the start, with an empty search.
        if (mServiceProviderList != null && !mServiceProviderList.isEmpty())
            showServiceProviders(mServiceProviderList);
        else
            getNewData((mSeekDistance.getProgress() * 1) + 1, "");

        mSearch = view.findViewById(R.id.mSearch);
        mClearText = view.findViewById(R.id.mImageClear);

        mClearText.setVisibility(View.GONE);
        mClearText.setOnClickListener(v -> {
            if (getActivity() != null)
                Util.hideKeyboard(getActivity());

            // mTextChanged is false while clear() runs, because clearing fires afterTextChanged at
            // once; the empty-text branch then skips its own load.
            mTextChanged = false;
            mSearch.getText().clear();
            mTextChanged = true;
            int distanceNumber = (mSeekDistance.getProgress() * 1) + 1;
            // Loads once through getNewData, so the filter decides which list is fetched.
            getNewData(distanceNumber, "");
            mClearText.setVisibility(View.GONE);
        });

        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                int distanceNumber = (mSeekDistance.getProgress() * 1) + 1;
                // Each edit that leaves text reloads with the full text; reaching empty text by
                // typing also reloads, because mTextChanged is then null or true.
                if (s.length() > 0) {
                    mClearText.setVisibility(View.VISIBLE);
                    getNewData(distanceNumber, s.toString());
                } else {
                    mClearText.setVisibility(View.GONE);
                    if (!Boolean.FALSE.equals(mTextChanged))
                        getNewData(distanceNumber, "");
                }
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_CATEGORY, mCategory);
        outState.putParcelable(KEY_LOCATION, mLocationMap);
        outState.putInt(KEY_FILTER, mFilterProvider);
    }

    @Override
    public void onDestroyView() {
        // Tells the presenter the view is going away before the fragment's own teardown runs.
        mPresenter.onDestroy();
        super.onDestroyView();
    }

    private void getNewData(int distanceNumber, String search) {
        // With the PROVIDER filter and a category not named "Event" (any case), or a null
        // category, service providers are loaded with filter 1 and the field's current text. An
        // "Event" category or any other filter loads saved requests with the given search.
        if (mFilterProvider == EquineServices.FilterProvider.PROVIDER) {
            if (mCategory != null && mCategory.getName().equalsIgnoreCase("Event"))
                mPresenter.getSavedRequest(mCategory, mLocationMap
                        , distanceNumber, search);
            else
                mPresenter.getServiceProviders(mCategory, mLocationMap
                        , distanceNumber, 1, mSearch.getText().toString());
        } else {
            mPresenter.getSavedRequest(mCategory, mLocationMap
                    , distanceNumber, search);
        }
    }

    @Override
    public void showServiceProviders(List<ServiceProvider> list) {
        // Results that arrive after the fragment is detached are dropped.
        if (!isAdded())
            return;

        // Sorts nearest first by metres from mLocationMap. The difference is cast to int, so
        // 1200.7 and 850.2 give 350 and the second comes first, and points less than a metre apart
        // count as equal.
        Collections.sort(list, (o1, o2) -> {
            Location location1 = new Location("");
            location1.setLatitude(o1.getLatitude());
            location1.setLongitude(o1.getLongitude());

            Location location2 = new Location("");
            location2.setLatitude(o2.getLatitude());
            location2.setLongitude(o2.getLongitude());
            return (int) (mLocationMap.distanceTo(location1) - mLocationMap.distanceTo(location2));
        });

        // Kept so a later onCreateView on this instance can show it without a new request.
        mServiceProviderList = list;

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mList.setLayoutManager(linearLayoutManager);
        if (!list.isEmpty()) {
            // Tapping a provider opens RateActivity with that provider as an extra.
            serviceProviderAdapter = new ServiceProviderAdapter(list,
                    sp -> {
                        Intent intent = new Intent(getContext(), RateActivity.class);
                        intent.putExtra("ARG_SERVICE_PROVIDER", sp);
                        startActivity(intent);
                    });

            mList.setAdapter(serviceProviderAdapter);
        } else {
            // An empty result shows a single message row instead of a blank list.
            mList.setAdapter(new EmptyAdapter(getString(R.string.empty_provider)));
        }


    }

    @Override
    public void showSaveRequests(List<RequestService> list) {
        if (!isAdded()) return;

        // Sorted nearest first in the same way as the provider list.
        Collections.sort(list, (o1, o2) -> {
            Location location1 = new Location("");
            location1.setLatitude(o1.getLatitude());
            location1.setLongitude(o1.getLongitude());

            Location location2 = new Location("");
            location2.setLatitude(o2.getLatitude());
            location2.setLongitude(o2.getLongitude());
            return (int) (mLocationMap.distanceTo(location1) - mLocationMap.distanceTo(location2));
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mList.setLayoutManager(linearLayoutManager);
        if (list != null && !list.isEmpty()) {
            mList.setAdapter(new PostedJobAdapter(list, requestService -> {
                // Requests in category "9" open DetailRequestActivity with its button hidden and
                // request code 10; all others open DetailRequestProviderActivity with code 100.
                // Both are started from the activity, so the result goes to the activity's
                // onActivityResult, not to this fragment.
                if (requestService.getCategory().getId().equalsIgnoreCase("9")) {
                    Intent intent = new Intent(getActivity(), DetailRequestActivity.class);
                    intent.putExtra("ARG_REQUEST_SERVICE", requestService);
                    intent.putExtra("ARG_HIDE_BUTTON", true);
                    getActivity().startActivityForResult(intent, 10);
                } else {
                    Intent intent = new Intent(getActivity(), DetailRequestProviderActivity.class);
                    intent.putExtra("ARG_REQUEST_SERVICE", requestService);
                    getActivity().startActivityForResult(intent, 100);
                }

            }));
        } else {
            mList.setAdapter(new EmptyAdapter(getString(R.string.empty_posted_job)));
        }
    }

    @Override
    public void showProgressBar(boolean enabled, boolean top) {
        // At most one bar is visible: when top is true, mProgressBarBottom follows enabled and
        // mProgressBar is hidden; otherwise the roles swap.
        if (top) {
            mProgressBarBottom.setVisibility(enabled ? View.VISIBLE : View.GONE);
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
            mProgressBarBottom.setVisibility(View.GONE);
        }
    }

    @Override
    public void showProgressDialog() {
        // Each call creates a new dialog and keeps only the newest, so hideProgressDialog
        // dismisses just that one.
        mSweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(getString(R.string.app_name));
        mSweetAlertDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        if (mSweetAlertDialog != null && mSweetAlertDialog.isShowing())
            mSweetAlertDialog.dismiss();
    }

    @Override
    public void showErrorAlert(String message) {
        // Each error gets its own dialog that is not kept in a field, so only the user can dismiss
        // it.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText(getString(R.string.alert_title_error));
        sweetAlertDialog.setContentText(message);
        sweetAlertDialog.show();
    }
}
