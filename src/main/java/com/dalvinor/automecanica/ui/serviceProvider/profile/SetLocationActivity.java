/*
 * Lets the stored provider choose an address and coordinates on a map, either by typing an address
 * or from the device's last known location. It returns the updated provider as JSON under
 * PROVIDER_KEY in the result intent. Typed text goes to the presenter's searchAddress, whose
 * matches fill the list; picking one moves mCurrentPosition and redraws the marker. The marker
 * icon comes from the presenter's createMarker, which is requested only once the map exists. For
 * that reason setLocations is called from onCreate and again from onMapReady. The
 * mAddressSelection flag keeps the text written by a pick from starting a new search.
 */
package com.dalvinor.automecanica.ui.serviceProvider.profile;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.AddressAdapter;
import com.dalvinor.automecanica.data.entity.UserProvider;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.ui.BaseActivity;
import com.dalvinor.automecanica.utils.Util;

import java.util.List;

public class SetLocationActivity extends BaseActivity implements SetLocationContract.View, OnMapReadyCallback {

    /**
     * Identifies this activity's location permission request when onRequestPermissionsResult is
     * called.
     */
    private static final int PERMISSION_REQUEST_CODE = 201;

    private Toolbar mToolbar;
    private EditText mSearch;
    private ImageView mClearField;
    private RecyclerView mRecyclerView;
    private FloatingActionButton mFabCurrentPosition;
    private TextView mTitle;
    private Button mConfirm;

    private GoogleMap mGoogleMap;
    /**
     * Position that the marker shows and that confirm saves; it comes from the stored provider,
     * the device location or a picked address.
     */
    private LatLng mCurrentPosition;
    private LatLng mProviderPosition;
    private SetLocationPresenter mPresenter;
    private AddressAdapter mAdapter;
    private UserProvider mProvider;
    private MarkerOptions mMarkerOptions;

    /**
     * Set just before a picked address is written into the search field, so the resulting text
     * change hides the list instead of searching; the next non-empty text change clears it.
     */
    private boolean mAddressSelection = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_location);

        mToolbar = findViewById(R.id.mToolbar);
        mTitle = findViewById(R.id.mTitle);
        mSearch = findViewById(R.id.etSearch);
        mClearField = findViewById(R.id.ivClearField);
        mRecyclerView = findViewById(R.id.rvAddress);
        mFabCurrentPosition = findViewById(R.id.fabCurrentLocation);
        mConfirm = findViewById(R.id.btConfirm);

        setUpToolbar(mToolbar, mTitle, "Dirección");

        startPresenter();

        // onMapReady runs once the map is ready; until then setLocations only records the
        // position, and the marker is requested from onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mMap);
        mapFragment.getMapAsync(this);

        mProvider = AppPreference.getUserProvider(this);
        // Without a stored provider there is nothing to edit or return, so the screen closes.
        if (mProvider == null) {
            finish();
            return;
        }

        // A saved address with both coordinates is shown as it is; otherwise the device's last
        // known location is looked up, after asking for permission if needed.
        if (mProvider.getAddress() != null && !mProvider.getAddress().isEmpty()
                && mProvider.getLatitude() != null && mProvider.getLongitude() != null) {
            // Set before the text watcher is added below, so it starts no search.
            mSearch.setText(mProvider.getAddress());
            setLocations(new LatLng(mProvider.getLatitude(), mProvider.getLongitude()));
            mClearField.setVisibility(View.VISIBLE);
        } else {
            checkPermission();
            mClearField.setVisibility(View.INVISIBLE);
        }

        SetLocationActivity activity = this;
        mClearField.setOnClickListener(v -> {
            // Clearing the field fires afterTextChanged with empty text, which hides the result
            // list.
            activity.mSearch.setText("");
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
                if (!s.toString().isEmpty()) {
                    // Each typed change starts a new search and hides Confirm until an address is
                    // picked; text written by a pick only resets the flag.
                    if (!activity.mAddressSelection) {
                        activity.mPresenter.searchAddress(s.toString());
                        activity.mRecyclerView.setVisibility(View.VISIBLE);
                        activity.mConfirm.setVisibility(View.GONE);
                    } else {
                        activity.mAddressSelection = false;
                        activity.mRecyclerView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    activity.mRecyclerView.setVisibility(View.INVISIBLE);
                }
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A picked address becomes the marker position, using its first address line as the field
        // text; the flag is set before setText so the watcher skips the search.
        mAdapter = new AddressAdapter(address -> {
            activity.mAddressSelection = true;
            activity.mSearch.setText(address.getAddressLine(0));
            activity.mCurrentPosition = new LatLng(address.getLatitude(), address.getLongitude());
            activity.mProviderPosition = activity.mCurrentPosition;

            // Draws only if the map and the marker icon already exist; otherwise the marker
            // appears when setMarker arrives.
            activity.showMarker();

            activity.mRecyclerView.setVisibility(View.GONE);

            Util.hideKeyboard(activity);
            activity.mConfirm.setVisibility(View.VISIBLE);
        });
        mRecyclerView.setAdapter(mAdapter);

        mConfirm.setAllCaps(false);
        mConfirm.setOnClickListener(v -> {
            // Nothing is saved until a position exists; the address text saved is whatever the
            // field holds at that moment.
            if (activity.mCurrentPosition == null) return;
            activity.mProvider.setAddress(activity.mSearch.getText().toString());
            activity.mProvider.setLatitude(activity.mCurrentPosition.latitude);
            activity.mProvider.setLongitude(activity.mCurrentPosition.longitude);

            Intent intent = new Intent();
            intent.putExtra("PROVIDER_KEY", new Gson().toJson(activity.mProvider));
            activity.setResult(RESULT_OK, intent);

            activity.finish();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home item is handled, but every item is reported as consumed.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void showLoading(Boolean visible) {

    }

    @Override
    public void startPresenter() {
        // The presenter keeps this activity as its view, so its results come back through
        // setLocations, showResult and setMarker.
        mPresenter = new SetLocationPresenter(this);
        mPresenter.startView(this);
    }

    @Override
    public void setLocations(LatLng currentLocation) {
        // null, as passed from onMapReady, keeps the position already set and only requests the
        // marker.
        if (currentLocation != null) {
            mCurrentPosition = currentLocation;
        }
        // The icon is built from the provider's picture URL; before the map is ready the request
        // is left to onMapReady.
        if (mGoogleMap != null) {
            mPresenter.createMarker(mProvider.getUrl());
        }
    }

    @Override
    public void showResult(List<Address> addresses) {
        mRecyclerView.setVisibility(View.VISIBLE);
        // Replaces the whole list with the latest search's matches.
        mAdapter.setListAddress(addresses);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setMarker(MarkerOptions markerOptions) {
        // Kept so that later picks can move the same options without rebuilding the icon.
        mMarkerOptions = markerOptions;

        showMarker();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // The built-in my-location layer stays off; the position is shown only by the custom
        // marker.
        mGoogleMap.setMyLocationEnabled(false);
        setLocations(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only a grant of the first requested permission, fine location, starts the lookup;
            // otherwise no position is set until an address is picked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPresenter.getCurrentLocation();
            }
        }
    }

    private void checkPermission() {
        // Both fine and coarse location must already be granted to skip the request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mPresenter.getCurrentLocation();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Draws nothing until the map, the marker options and a position exist (a result can be picked before);
     * then redraws a single marker and zooms to level 15.
     */
    private void showMarker() {
        if (mGoogleMap == null || mMarkerOptions == null || mCurrentPosition == null) return;
        mGoogleMap.clear();
        mMarkerOptions.position(mCurrentPosition);
        mGoogleMap.addMarker(mMarkerOptions);
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mCurrentPosition, 15f));
    }
}
