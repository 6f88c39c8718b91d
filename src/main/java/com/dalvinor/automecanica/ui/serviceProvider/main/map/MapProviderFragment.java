/*
 * Shows nearby service providers or saved requests as clustered pins around the device location,
 * with category tabs and preview dialogs for a tapped pin. onActivityCreated creates the presenter
 * and checks GPS; initMap wires the floating buttons and initCluster loads the map, asks for
 * location permissions, stores the last known location and centres the camera on it. Once that
 * first animation ends, each camera-idle event calls getNewData, which turns the visible region
 * into a radius in miles and asks the presenter for providers or saved requests. The presenter's
 * results come back through showServiceProviders or showSaveRequests, which build marker bitmaps
 * and replace the cluster items. The fields mLocationMap, mCurrentCategory, lastFilter and
 * lastRadius are shared by these steps and decide whether a request is sent at all.
 */
package com.dalvinor.automecanica.ui.serviceProvider.main.map;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.dalvinor.automecanica.EquineApplication;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.RequestService;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.dialog.PreviewProviderDialog;
import com.dalvinor.automecanica.dialog.PreviewRequestDialog;
import com.dalvinor.automecanica.dialog.RedeemCouponDialog;
import com.dalvinor.automecanica.dialog.SuccessCouponDialog;
import com.dalvinor.automecanica.general.rate.RateActivity;
import com.dalvinor.automecanica.ui.client.detailRequest.DetailRequestActivity;
import com.dalvinor.automecanica.ui.client.insurance.InsuranceActivity;
import com.dalvinor.automecanica.ui.client.main.crane.CraneActivity;
import com.dalvinor.automecanica.ui.serviceProvider.detailRequest.DetailRequestProviderActivity;
import com.dalvinor.automecanica.ui.serviceProvider.main.MainProviderActivity;
import com.dalvinor.automecanica.utils.BitmapUtils;
import com.dalvinor.automecanica.utils.analytics.UtilFirebaseAnalytics;
import com.patloew.rxlocation.RxLocation;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MapProviderFragment extends Fragment implements ClusterManager.OnClusterClickListener<ProviderCluster>,
        GoogleMap.OnMarkerClickListener, MapProviderContract.View{

    /**
     * Inflated layout held in a field so it outlives view destruction; finding it non-null in
     * onCreateView is how a redisplay of the fragment is detected.
     */
    private View view;
    /**
     * Assigned only inside the getMapAsync callback, so every method that moves the camera or
     * reads the projection must run after the map is ready.
     */
    GoogleMap mGoogleMap;
    ClusterManager<ProviderCluster> mClusterManager;
    /**
     * Last device location from RxLocation; it is reset to null each time the cluster is set up,
     * and while it is null the idle listener and refreshMap send no requests.
     */
    Location mLocationMap;
    private MapProviderPresenter mPresenter;
    private TabLayout mTabLayout;
    private ProgressBar mLoadingView;
    private View mViewShadow;
    private SweetAlertDialog mSweetAlertDialog;
    /**
     * Holds either the full list from the last showServiceProviders call or the subset from a
     * tapped cluster; the host activity reads it through getServiceProviders.
     */
    private List<ServiceProvider> serviceProviders;
    private Category mCurrentCategory;
    private TabLayout.OnTabSelectedListener onTabSelectedListener;
    /**
     * Index into categories of the selected tab; it is set to 1 when the host's filter is PROVIDER
     * and to 0 otherwise.
     */
    private int positionTab = 1;
    private boolean noReload = false;
    private AlertDialog alertLocation = null;
    private LocationManager manager;
    /**
     * Request code for the location settings screen, so onActivityResult can recognise the return
     * from it.
     */
    private final int REQUEST_CODE_LOCATION = 559;
    private FloatingActionsMenu mFloatingActionMenu;
    private PreviewRequestDialog dialogPost;
    private PreviewProviderDialog dialogProvider;
    private TabLayout.Tab tabClinic;
    private List<Category> categories;
    /**
     * Filter value used for the last request; -1 never matches a real filter, so the first request
     * always counts as a change of filter.
     */
    private int lastFilter = -1;
    /**
     * Largest radius in miles requested so far under the current filter; getNewData drops any
     * request whose visible radius is smaller, so zooming in never fetches again.
     */
    private float lastRadius = 0;
    /**
     * Subscription to the one-shot location lookup, disposed with the view so a late fix does not
     * touch a destroyed map.
     */
    private Disposable mLocationDisposable;

    public MapProviderFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (alertLocation != null) {
            alertLocation.dismiss();
        }
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        if (mLocationDisposable != null) {
            mLocationDisposable.dispose();
        }
        // The radius in getNewData is clamped to at least 1 mile, so with lastRadius at 1 the
        // first request after the view comes back always passes, because 1 < 1 is false.
        lastRadius = 1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A retained view means the fragment is being shown again. noReload then makes the
        // location callback clear the pins and recentre without re-reporting the location.
        if (view != null) {
            noReload = true;
        }
        try {
            // If inflation fails, the error is only logged and the earlier view, or null, is what
            // gets returned.
            view = inflater.inflate(R.layout.fragment_map, container, false);
        } catch (InflateException e) {
            Log.e("ERROR_MAP", e.getMessage());
        }
        // Same reset as in onDestroyView, so the first load for a new view is never skipped by an
        // old, larger radius.
        lastRadius = 1;
        return view;
    }

    private boolean isGpsActivated() {
        // Stores the LocationManager in a field; onActivityResult uses it without a lookup, which
        // works because this check runs in onActivityCreated before the settings dialog can
        // appear.
        manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The token listener below uses mPresenter, which is assigned on the next line; the
        // success callback is delivered as a later main-thread callback, so the presenter exists
        // by then.
        getDeviceToken();
        mPresenter = new MapProviderPresenter(this, getActivity());
        // These four controls of the shared map layout stay hidden on this screen.
        view.findViewById(R.id.mPost).setVisibility(View.GONE);
        view.findViewById(R.id.mFloatingActionButtonDocuments).setVisibility(View.GONE);
        view.findViewById(R.id.mFloatingActionButtonSpanner).setVisibility(View.GONE);
        view.findViewById(R.id.mFloatingActionButtonCurrentVehicle).setVisibility(View.GONE);
        mTabLayout = (TabLayout) view.findViewById(R.id.mTabLayout);
        mLoadingView = (ProgressBar) view.findViewById(R.id.mLoadingPins);
        mFloatingActionMenu = (FloatingActionsMenu) view.findViewById(R.id.mFloatingActionMenu);
        mViewShadow = view.findViewById(R.id.mViewShadow);
        mViewShadow.setOnClickListener(v -> mFloatingActionMenu.collapse());
        // Placeholder category with id "0" that getNewData uses until showCategory supplies the
        // real list; it is kept when the view is recreated because the fragment instance survives.
        if (mCurrentCategory == null) {
            mCurrentCategory = new Category().setName("All").setId("0");
        }
        // Asks the host activity to load the categories; showCategory is the public method that
        // builds the tabs once a list is available.
        if (getActivity() instanceof MainProviderActivity) {
            ((MainProviderActivity) getActivity()).getCategories();
        }
        // Without GPS the map is not started; the dialog can open the settings, and
        // onActivityResult starts the map only if GPS is on when the user comes back.
        if (!isGpsActivated()) {
            buildAlertMessageNoGps(getContext());
        } else {
            initMap();
        }


    }

    public void getDeviceToken() {
        // The new token is saved in preferences and then sent to the server through the presenter;
        // the listener is bound to the activity, so it is removed when the activity stops.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(getActivity(), instanceIdResult -> {
                    String newToken = instanceIdResult.getToken();
                    AppPreference.setDeviceToken(getContext(), newToken);
                    Log.e("newToken", "device token received");
                    mPresenter.registerDeviceToken(newToken);
                });
    }

    private void buildAlertMessageNoGps(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog cannot be cancelled from outside, so the user must pick a button; "Si" opens
        // location settings with REQUEST_CODE_LOCATION so that the result comes back to this
        // fragment.
        builder.setMessage(getString(R.string.error_gps_disabled))
                .setCancelable(false)
                .setPositiveButton("Si", (dialog, id) ->
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_LOCATION))
                .setNegativeButton("No", (dialog, id) -> dialog.cancel());
        alertLocation = builder.create();
        alertLocation.show();

    }

    private void initMap() {


        // The shadow view follows the menu's state; tapping it collapses the menu, as set up in
        // onActivityCreated.
        mFloatingActionMenu.setOnFloatingActionsMenuUpdateListener(
                new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
                    @Override
                    public void onMenuExpanded() {
                        mViewShadow.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onMenuCollapsed() {
                        mViewShadow.setVisibility(View.GONE);
                    }
                });

        // Recentres on the stored device location and keeps the zoom at 12 or more; with no
        // location yet, setCameraPositionWithSameZoom runs initMap again instead.
        view.findViewById(R.id.mFloatingActionButtonMyLocation).setOnClickListener(view -> setCameraPositionWithSameZoom(mLocationMap));
        view.findViewById(R.id.mFloatingActionButtonInsurance).setLabelFor(R.id.mFloatingActionButtonInsurance);
        view.findViewById(R.id.mFloatingActionButtonInsurance).setOnClickListener(view -> startActivity(new Intent(getContext(), InsuranceActivity.class)));
        view.findViewById(R.id.mFloatingActionButtonTow).setOnClickListener(view -> startActivity(new Intent(getContext(), CraneActivity.class)));
        // The redeem dialog goes on the parent fragment manager, while the success dialog it opens
        // goes on this fragment's child manager.
        view.findViewById(R.id.mFloatingActionButtonRedeem).setOnClickListener(view -> {
            RedeemCouponDialog redeemCouponDialog = new RedeemCouponDialog();
            redeemCouponDialog.setmCallBack(() -> new SuccessCouponDialog().show(getChildFragmentManager(), "Success Coupon Dialog"));
            redeemCouponDialog.show(getFragmentManager(), "Redeem Coupon");
        });
        initCluster();
    }

    private void initCluster() {
        // The map is a child fragment declared in the layout; its ready callback is where all map,
        // cluster and location setup happens.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.mMap);
        mapFragment.getMapAsync(googleMap -> {
            mGoogleMap = googleMap;
            // The fragment takes marker clicks itself and passes them on to the cluster manager in
            // onMarkerClick, so the cluster click listener set below still fires.
            mGoogleMap.setOnMarkerClickListener(MapProviderFragment.this);
            mClusterManager = new ClusterManager<>(getContext(), mGoogleMap);
            // The manager was just assigned, so this only clears it and does not fall back into
            // initCluster.
            clearCluster();
            ProviderRenderer providerRenderer = new ProviderRenderer(getActivity(), mGoogleMap, mClusterManager);
            mClusterManager.setRenderer(providerRenderer);
            mClusterManager.setOnClusterClickListener(MapProviderFragment.this);
            // Cleared so the idle listener sends no stale request before the new location arrives.
            mLocationMap = null;

            setMarginTopMyLocationButton(mapFragment);
            // If permission is denied, or the fragment is detached by the time the answer comes,
            // no location is read and no pins are ever loaded.
            new RxPermissions(getActivity())
                    .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(isGranded -> {
                        if (isGranded && isAdded()) {
                            mGoogleMap.setMyLocationEnabled(true);
                            // The built-in button is turned off because the floating "my location"
                            // button plays that role.
                            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
                            // lastLocation gives the cached fix at most once; when the device has
                            // none, nothing is centred and no data is loaded.
                            mLocationDisposable = new RxLocation(getActivity()).location()
                                    .lastLocation()
                                    .subscribe(location -> {
                                        mLocationMap = location;
                                        // When the view was recreated, the pins are cleared and
                                        // the new map is centred again without re-reporting the
                                        // location or advertising.
                                        if (noReload) {
                                            clearCluster();
                                            setCameraPosition(location);
                                            return;
                                        }
                                        // The location is stored app-wide and passed to the host
                                        // for advertising; centring the camera afterwards is what
                                        // starts the first data load through the idle listener.
                                        EquineApplication.getInstance().setCurrentLocation(location);
                                        ((MainProviderActivity) getActivity()).getAdvertising(location);
                                        setCameraPosition(location);
                                    });
                        }
                    });
        });
    }

    private void setMarginTopMyLocationButton(SupportMapFragment mapFragment) {
        // built-in map control looked up by its view id
        View myLocationButton = mapFragment.getView().findViewById(2);
        // Applies only when the control is found inside a RelativeLayout; it is moved to the
        // bottom edge with 10 dp right and 30 dp bottom margins in pixels, for example 20 px and
        // 60 px at density 2.0.
        if (myLocationButton != null && myLocationButton.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) myLocationButton.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.setMargins(0, 0, (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10.0f, getResources().getDisplayMetrics())
                    , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0f, getResources().getDisplayMetrics()));
        }
    }

    /**
     * Loads data for the location without flagging a radius refresh; this is the path used by
     * camera-idle events.
     */
    final void getNearServiceProviders(Location location) {
        getNewData(location, false);
    }

    private void setCameraPosition(Location location) {
        if (location != null) {
            // Always centres at zoom 12 over 1000 ms, whatever the current zoom.
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(12.0f)
                    .build();
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    // The idle listener is installed only once the animation finishes, and it
                    // replaces any earlier one. Each later pan or zoom then requests data around
                    // the stored device location, not the camera target, so only the visible
                    // radius changes. Because the map's idle listener belongs to this fragment,
                    // onCameraIdle is forwarded so the cluster manager re-clusters.
                    mGoogleMap.setOnCameraIdleListener(() -> {
                        Log.i("new_location", mGoogleMap.getCameraPosition().target.latitude + ", " + mGoogleMap.getCameraPosition().target.longitude);
                        if (mLocationMap != null) {
                            getNearServiceProviders(mLocationMap);
                            mClusterManager.onCameraIdle();
                        }

                    });

                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            // A null location leads to a full initMap, which rewires the buttons and reloads the
            // map and location.
            initMap();
        }

    }

    private void setCameraPositionWithSameZoom(Location location) {
        if (location != null) {
            // Keeps the zoom the user chose but never goes below 12: a zoom of 8 becomes 12, and a
            // zoom of 15 stays 15.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    new LatLng(location.getLatitude(), location.getLongitude()),
                    mGoogleMap.getCameraPosition().zoom < 12 ? 12 : mGoogleMap.getCameraPosition().zoom);
            mGoogleMap.animateCamera(cameraUpdate, 1000, null);
        } else {
            initMap();
        }
    }

    @Override
    public boolean onClusterClick(Cluster<ProviderCluster> cluster) {
        // Builds bounds that hold every item in the cluster; newLatLngBounds throws when the map
        // has not been laid out yet, which is why the camera call is wrapped in a try.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (ClusterItem item : cluster.getItems()) {
            builder.include(item.getPosition());
        }
        final LatLngBounds bounds = builder.build();
        try {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The zoom read here is the value from before the animation just started. List mode opens
        // when every item has exactly the same coordinates, or when the zoom is already 21 or more
        // with at least two items.
        if (allInSamePlace(cluster) || (mGoogleMap.getCameraPosition().zoom >= 19 && allInSamePlace(cluster)) ||
                (mGoogleMap.getCameraPosition().zoom >= 21 && cluster.getItems().size() >= 2)) {
            // Replaces the provider list with this cluster's providers; items without a provider,
            // such as request pins, are left out, and the host shows the result through
            // getServiceProviders.
            serviceProviders = new ArrayList<>();
            for (ProviderCluster providerCluster : cluster.getItems()) {
                if (providerCluster.getmServiceProvider() != null) serviceProviders.add(providerCluster.getmServiceProvider());
            }
            ((MainProviderActivity) getActivity()).showListMode(true);

        }
        // Returning true marks the click as handled.
        return true;
    }


    @Override
    public void clearCluster() {
        // With no manager yet, this builds one through initCluster, which asks for the map again.
        if (mClusterManager != null) {
            mClusterManager.clearItems();
            // Adding an empty list and re-clustering makes the renderer redraw with no items, so
            // the pins on screen disappear.
            mClusterManager.addItems(new ArrayList<ProviderCluster>());
            mClusterManager.cluster();
        } else {
            initCluster();
        }
    }

    /**
     * Compares coordinates with exact double equality: two items at (10.5, -66.9) return true, but
     * a third at (10.5000001, -66.9) returns false. A cluster with fewer than two items always
     * returns false.
     */
    private boolean allInSamePlace(Cluster<ProviderCluster> cluster) {
        if (cluster.getItems().size() >= 2) {
            LatLng compareWith = null;
            for (ProviderCluster item : cluster.getItems()) {
                if (compareWith == null) {
                    compareWith = item.getPosition();
                    continue;
                } else if (compareWith.latitude == item.getPosition().latitude && compareWith.longitude == item.getPosition().longitude) {
                    compareWith = item.getPosition();
                } else {
                    return false;
                }

            }
            return true;
        }
        return false;
    }

    @Override
    public void showServiceProviders(List<ServiceProvider> shopList) {
        // Results arrive asynchronously, so they are ignored once the fragment is detached.
        if (!isAdded()) return;
        // An empty list clears the pins and loaders right away and then still runs the pipeline,
        // which yields an empty list and clears the items once more.
        if (shopList.isEmpty()) {
            stopPinLoading();
            clearCluster();
            hideProgressDialog();
        }
        this.serviceProviders = shopList;
        // One marker view is inflated and passed to every getCustomMarker call as the template for
        // each bitmap.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View markerView = inflater.inflate(R.layout.marker_equine, null);
        // Each provider becomes a ProviderCluster with its marker bitmap. flatMap can emit them in
        // a different order from shopList, and toList waits for all of them. One failure fails the
        // whole batch, so the old pins stay and onErrorShopMarker runs. The work is subscribed on
        // a new thread and delivered on the main thread, where the cluster manager and views are
        // touched. The subscription lives in the presenter's map disposable.
        mPresenter.getMapDisposable().add(Observable.just(shopList)
                .flatMapIterable(value -> value)
                .flatMap(serviceProvider -> mPresenter.getCustomMarker(markerView, serviceProvider)
                        .map(bitmap -> new ProviderCluster(bitmap, serviceProvider)))
                .toList()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    mClusterManager.clearItems();
                    mClusterManager.addItems(list);
                    mClusterManager.cluster();
                    stopPinLoading();
                    hideProgressDialog();
                }, this::onErrorShopMarker));
    }

    @Override
    public void showSaveRequests(List<RequestService> requestServices) {
        if (!isAdded()) return;
        if (requestServices.isEmpty()) {
            stopPinLoading();
            clearCluster();
        }
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View markerView = inflater.inflate(R.layout.marker_equine, null);
        // Unlike showServiceProviders, this chain sets no schedulers, so it runs on whatever
        // threads getCustomMarker's observables use. It leaves serviceProviders and the progress
        // dialog untouched.
        mPresenter.addSubscription(Observable.just(requestServices)
                .flatMapIterable(value -> value)
                .flatMap(requestService -> mPresenter.getCustomMarker(markerView, requestService)
                        .map(bitmap -> new ProviderCluster(bitmap, requestService)))
                .toList()
                .subscribe(clusters -> {
                    mClusterManager.clearItems();
                    mClusterManager.addItems(clusters);
                    mClusterManager.cluster();
                    stopPinLoading();
                }, this::onErrorShopMarker));
    }

    /**
     * Logs even when detached, but touches the views and shows the generic error only while the
     * fragment is attached.
     */
    private void onErrorShopMarker(Throwable throwable) {
        Log.e("ERROR_MAP", "marker loading failed", throwable);
        if (!isAdded()) return;
        stopPinLoading();
        hideProgressDialog();
        showErrorAlert(getString(R.string.error_generic));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Forwarded first so the cluster manager sees every click. A RequestService tag opens the
        // request preview and any other non-null tag is cast to ServiceProvider; untagged markers
        // get no preview. Returning true stops the map's default camera move and info window.
        mClusterManager.onMarkerClick(marker);
        if (marker.getTag() != null) {
            if (marker.getTag() instanceof RequestService) {
                openPostedJobPreview(((RequestService) marker.getTag()));

            } else {
                openServiceProviderPReview((ServiceProvider) marker.getTag());
            }
        }
        return true;
    }

    public List<ServiceProvider> getServiceProviders() {
        // Never returns null: before any load it returns a new empty list.
        return this.serviceProviders != null ? this.serviceProviders : new ArrayList<>();
    }

    private void openPostedJobPreview(RequestService requestService) {
        // Each tap builds a new dialog and keeps it in dialogPost, so isPreviewShowing and
        // onDestroy see the latest one.
        dialogPost = new PreviewRequestDialog(getActivity(), new PreviewRequestDialog.CallbackDialog() {
            @Override
            public void onGo(Dialog dialog, RequestService requestService) {
                // Only with a non-empty mobile number does it record the contact, open the dialer
                // with the number filled in and log the "llamar" event; ACTION_DIAL does not place
                // the call itself.
                if (requestService.getUserClient().getMobile() != null && !requestService.getUserClient().getMobile().isEmpty()) {
                    mPresenter.postProviderContact(String.valueOf(requestService.getUserClient().getId()));
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + requestService.getUserClient().getMobile()));
                    startActivity(intent);
                    UtilFirebaseAnalytics analytics = new UtilFirebaseAnalytics(getContext());
                    analytics.sendUserInfo("llamar", requestService);
                }
            }

            @Override
            public void onInfo(Dialog dialog, RequestService requestService) {
                UtilFirebaseAnalytics analytics = new UtilFirebaseAnalytics(getContext());
                analytics.sendUserInfo("info", requestService);
                // OPEN REQUEST DETAIL SCREEN
                if (requestService.getCategory().getId().equalsIgnoreCase("9")) {

                    Intent intent = new Intent(getActivity(), DetailRequestActivity.class);
                    intent.putExtra("ARG_REQUEST_SERVICE", (Parcelable) requestService);
                    intent.putExtra("ARG_HIDE_BUTTON", true);
                    getActivity().startActivityForResult(intent, 10);
                } else {
                    Intent intent = new Intent(getActivity(), DetailRequestProviderActivity.class);
                    intent.putExtra("ARG_REQUEST_SERVICE", (Parcelable) requestService);

                    getActivity().startActivityForResult(intent, 100);

                }
            }

            @Override
            public void onHowToArrive(Dialog dialog, RequestService requestService) {
                // The coordinates go into the destination of a maps URL, and ACTION_VIEW lets any
                // installed handler open the route.
                String latitude = "" + requestService.getLatitude();
                String longitude = "" + requestService.getLongitude();

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + latitude + "," + longitude));
                startActivity(intent);
            }
        });
        dialogPost.setRequestService(requestService);
        dialogPost.show();
    }

    @Override
    public void stopPinLoading() {
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void startPinLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its owner is destroyed leaks its window, so both previews
        // and the progress dialog are dismissed here.
        if (dialogPost != null && dialogPost.isShowing()) {
            dialogPost.dismiss();
        }
        if (dialogProvider != null && dialogProvider.isShowing()) {
            dialogProvider.dismiss();
        }
        if (mSweetAlertDialog != null) {
            mSweetAlertDialog.dismiss();
            mSweetAlertDialog = null;
        }
    }

    /**
     * True while either preview dialog is on screen.
     */
    public boolean isPreviewShowing() {
        return (dialogProvider != null && dialogProvider.isShowing()) ||
                (dialogPost != null && dialogPost.isShowing());
    }

    private void openServiceProviderPReview(ServiceProvider serviceProvider) {
        dialogProvider = new PreviewProviderDialog(getActivity(), new PreviewProviderDialog.CallbackDialog() {
            @Override
            public void onGo(Dialog dialog, ServiceProvider serviceProvider) {

                // Same rule as the request preview: with no phone number, nothing is recorded,
                // dialled or logged. The contact is keyed by the provider's id.
                if (serviceProvider.getPhoneNumber() != null && !serviceProvider.getPhoneNumber().isEmpty()) {

                    mPresenter.postProviderContact(serviceProvider.getId());
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + serviceProvider.getPhoneNumber()));
                    startActivity(intent);
                    UtilFirebaseAnalytics analytics = new UtilFirebaseAnalytics(getContext());
                    analytics.sendUserInfo("llamar", serviceProvider);
                }
            }

            // Both turn-related callbacks do nothing on this screen.
            @Override
            public void onRequestTurn(Dialog dialog, ServiceProvider serviceProvider) {

            }

            @Override
            public void openTurnActivity() {
            }

            @Override
            public void onInfo(Dialog dialog, ServiceProvider serviceProvider) {
                // Opens the rating screen with the provider and a marker extra that names this map
                // as the caller, then logs the "info" event.
                Intent intent = new Intent(getContext(), RateActivity.class);
                intent.putExtra("BEFORE_ACTIVITY_MAP", "BEFORE_ACTIVITY_MAP");
                intent.putExtra("ARG_SERVICE_PROVIDER", (Parcelable) serviceProvider);
                startActivity(intent);

                UtilFirebaseAnalytics analytics = new UtilFirebaseAnalytics(getContext());
                analytics.sendUserInfo("info", serviceProvider);
            }

            @Override
            public void onHowToArrive(Dialog dialog, ServiceProvider serviceProvider) {
                String latitude = "" + serviceProvider.getLatitude();
                String longitude = "" + serviceProvider.getLongitude();

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + latitude + "," + longitude));
                startActivity(intent);
            }
        });
        dialogProvider.setServiceProvider(serviceProvider);

        dialogProvider.show();
    }


    @Override
    public void showProgressDialog() {
        // Created once and reused: hideProgressDialog only hides it, and onDestroy is where it is
        // dismissed and dropped.
        if (mSweetAlertDialog == null) {
            mSweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText(getString(R.string.app_name));
        }
        mSweetAlertDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        if (mSweetAlertDialog != null && mSweetAlertDialog.isShowing()) mSweetAlertDialog.hide();
    }

    @Override
    public void showErrorAlert(String message) {
        // Each call builds a new, untracked error dialog, so repeated errors stack up dialogs.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText(getString(R.string.alert_title_error));
        sweetAlertDialog.setContentText(message);
        sweetAlertDialog.show();
    }


    public void showCategory(List<Category> categories) {
        if (!isAdded()) return;

        // The old listener is removed before the tabs are rebuilt, so removing, adding and
        // selecting tabs here does not start data loads.
        if (onTabSelectedListener != null) mTabLayout.removeOnTabSelectedListener(onTabSelectedListener);
        if (categories != null && !categories.isEmpty()) {
            // With the PROVIDER filter, tab 1 is chosen and the list needs at least two
            // categories; with any other filter, tab 0 is chosen.
            int pos = ((MainProviderActivity) getActivity()).getFilterProvider();
            if (pos == EquineServices.FilterProvider.PROVIDER)
                positionTab = 1;
            else
                positionTab = 0;

            mCurrentCategory = categories.get(positionTab);
            this.categories = categories;
            mTabLayout.removeAllTabs();
            for (Category category : categories) {
                // A category named "Event" gets the custom tab view with no text or icon filled
                // in, and that tab is kept in tabClinic.
                if (category.getName().equalsIgnoreCase("Event")) {
                    final View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
                    tabClinic = mTabLayout.newTab().setCustomView(view);
                    mTabLayout.addTab(tabClinic);
                } else {

                    final View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
                    TextView mTextView = (TextView) view.findViewById(R.id.tab);
                    mTextView.setText(category.getName());
                    final ImageView icon = (ImageView) view.findViewById(R.id.icon);
                    if (category.getName().equals(getString(R.string.todos))) {
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_lepo));

                    } else {
                        Glide.with(getContext()).load(category.getIcon()).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                BitmapUtils.tintImage(resource, getResources().getColor(R.color.textTab));
                                icon.setImageBitmap(resource);
                            }
                        });
                    }
                    mTabLayout.addTab(mTabLayout.newTab().setCustomView(view));
                }
            }
            if (pos == EquineServices.FilterProvider.PROVIDER)
                positionTab = 1;
            else
                positionTab = 0;
            mCurrentCategory = categories.get(positionTab);
            // The tab is selected before the new listener is attached, so this first selection
            // does not trigger a load.
            mTabLayout.getTabAt(positionTab).select();
            onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    positionTab = tab.getPosition();
                    mCurrentCategory = categories.get(positionTab);
                    // Switching tabs reloads with refreshRadius true, but only when GPS is on and
                    // a location is known.
                    if (isGpsActivated() && mLocationMap != null) getNewData(mLocationMap, true);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            };
            mTabLayout.addOnTabSelectedListener(onTabSelectedListener);
        }
    }

    private void getNewData(Location location, boolean refreshRadius) {
        Integer despachoFilter = null;
        if (getActivity() instanceof MainProviderActivity) {
            despachoFilter = ((MainProviderActivity) getActivity()).getFilterProvider();
        }

        // A change of filter resets lastRadius to 0, so the next request is sent whatever the
        // visible radius is.
        if (lastFilter != despachoFilter) {
            lastFilter = despachoFilter;
            lastRadius = 0;
        }

        // The radius is the distance from the device location to the north-east corner of the
        // visible region, turned from metres to miles and clamped to at least 1. For example,
        // 8046.72 m gives 5 miles and 800 m gives 1. With lastRadius at 5, a radius of 3 is
        // dropped and 7 is sent and stored; refreshRadius does not bypass this check.
        LatLng farRight = mGoogleMap.getProjection().getVisibleRegion().latLngBounds.northeast;
        LatLng farCenter = new LatLng(location.getLatitude(), location.getLongitude());
        float[] farRadius = new float[1];
        Location.distanceBetween(farRight.latitude, farRight.longitude, farCenter.latitude, farCenter.longitude, farRadius);
        float currentRadiusInMiles = Math.max((farRadius[0] / 1609.344f), 1);
        if (currentRadiusInMiles < lastRadius) {
            return;
        }

        lastRadius = currentRadiusInMiles;
        // With the PROVIDER filter, providers are fetched unless the category id is "9", which
        // fetches saved requests; a null category also fetches providers. Any other filter always
        // fetches saved requests.
        if (despachoFilter != null && despachoFilter == EquineServices.FilterProvider.PROVIDER) {
            if (mCurrentCategory == null || !mCurrentCategory.getId().equalsIgnoreCase("9")) {
                mPresenter.getServiceProviders(mCurrentCategory, location, lastRadius, refreshRadius);
            } else {
                mPresenter.getSavedRequest(mCurrentCategory, location, lastRadius, refreshRadius);
            }
        } else {
            mPresenter.getSavedRequest(mCurrentCategory, location, lastRadius, refreshRadius);
        }
    }

    public Location getmLocationMap() {
        return mLocationMap;
    }

    public Category getmCurrentCategory() {
        return mCurrentCategory;
    }

    public void refreshMap() {
        // Does nothing until a device location is known.
        if (mLocationMap == null) return;
        getNewData(mLocationMap, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs on return from location settings; if GPS is still off, nothing happens and the
        // dialog is not shown again.
        if (requestCode == REQUEST_CODE_LOCATION) {
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                initMap();
            }
        }
    }
}
