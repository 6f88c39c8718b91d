/*
 * Shows nearby service providers, or saved service requests, as clustered markers on a map,
 * together with a category tab bar, an advertising banner and a floating menu of shortcuts. When
 * the view is created, GPS is checked first. initMap then obtains the map asynchronously, builds a
 * ClusterManager and, once location permission is held, requestLocation reads the last known
 * location and animates the camera there. After that animation, every camera-idle event calls
 * getNewData, which derives a search radius from the visible region and asks MapClientPresenter
 * for data. The presenter answers through showServiceProviders or showSaveRequests, which render
 * marker bitmaps and replace the cluster contents, while marker taps open preview dialogs that
 * dial, navigate or open rating screens.
 */
package com.dalvinor.automecanica.ui.client.main.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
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
import com.dalvinor.automecanica.data.entity.AdvertisingBanner;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.RequestService;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.entity.Vehicle;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.dialog.PreviewProviderDialog;
import com.dalvinor.automecanica.dialog.PreviewRequestDialog;
import com.dalvinor.automecanica.dialog.RequestLocationPermissionDialog;
import com.dalvinor.automecanica.general.rate.RateActivity;
import com.dalvinor.automecanica.ui.client.createRequest.CreateRequestActivity;
import com.dalvinor.automecanica.ui.client.documents.DocumentsActivity;
import com.dalvinor.automecanica.ui.client.insurance.InsuranceActivity;
import com.dalvinor.automecanica.ui.client.main.MainActivity;
import com.dalvinor.automecanica.ui.client.main.crane.CraneActivity;
import com.dalvinor.automecanica.ui.client.main.map.currentVehicle.CurrentVehicleDialog;
import com.dalvinor.automecanica.ui.client.main.requestTurn.RequestTurnActivity;
import com.dalvinor.automecanica.utils.BitmapUtils;
import com.dalvinor.automecanica.utils.analytics.UtilFirebaseAnalytics;
import com.patloew.rxlocation.RxLocation;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the MapClientContract view for MapClientPresenter, and also receives cluster clicks,
 * raw marker clicks and the vehicle chosen in CurrentVehicleDialog.
 */
@Deprecated
public class MapClientFragment extends Fragment implements ClusterManager.OnClusterClickListener<ClientCluster>,
        GoogleMap.OnMarkerClickListener, MapClientContract.View, CurrentVehicleDialog.CurrentVehicleInterface {

    /**
     * Intent extra key under which openTurnActivity passes the selected provider to
     * RequestTurnActivity.
     */
    public static final String PROVIDER = "PROVIDER";
    /**
     * Stays null until the getMapAsync callback in initMap runs; getNewData checks for this, while
     * the camera methods assume the map is already set.
     */
    GoogleMap mGoogleMap;
    /**
     * Created in the same callback as the map; clearCluster tolerates null, but the show methods
     * and onMarkerClick use it directly.
     */
    ClusterManager<ClientCluster> mClusterManager;
    /**
     * The last device location from RxLocation, not the camera target; it is the centre of every
     * fetch, and tab changes are ignored while it is null.
     */
    Location mLocationMap;
    private MapClientPresenter mPresenter;
    private View mViewShadow;
    private FloatingActionsMenu mFloatingActionMenu;
    private FloatingActionButton mFloatingActionButtonCurrentVehicle;
    /**
     * Holds either the latest providers from showServiceProviders or, after a tap on a co-located
     * cluster, the providers of that cluster's items.
     */
    private List<ServiceProvider> serviceProviders;
    /**
     * Kept in tab order, so a tab's position is also its index here; tabLayoutFunction and
     * CreateRequestActivity both rely on this list.
     */
    private List<Category> categories;
    /**
     * Kept across onCreateView calls so that a second call can tell that the fragment is returning
     * with an existing view.
     */
    private View view;
    /**
     * Progress dialog shown when a camera animation ends; hideProgressDialog hides it so it can be
     * reused, and onStop dismisses it.
     */
    private SweetAlertDialog mSweetAlertDialog;
    private TabLayout mTabLayout;
    private ImageView mAdBanner;
    /**
     * Category sent with every fetch; the id of this category also decides between providers and
     * saved requests in getNewData.
     */
    private Category mCurrentCategory;
    private ProgressBar mLoadingView;
    /**
     * Index of the tab that showCategory selects after building tabs, so the category list must
     * hold more than this many entries; it starts at the second tab.
     */
    private int positionTab = 1;
    private RequestLocationPermissionDialog mRequestLocationPermissionDialog;
    private boolean noReload = false;
    /**
     * No-GPS dialog, dismissed in onDestroyView so it does not outlive the view.
     */
    private AlertDialog alertLocation = null;
    /**
     * Assigned only inside isGpsActivated; onActivityResult reads it and relies on onCreateView
     * having called isGpsActivated earlier.
     */
    private LocationManager manager;
    private CurrentVehicleDialog currentVehicleDialog;
    /**
     * The vehicle picked in the dialog, held until the presenter confirms through
     * successChangeCurrentVehicle, which then stores it on the user.
     */
    private Vehicle currentVehicle;
    /**
     * Request code for the location settings screen; onActivityResult matches it to retry initMap.
     */
    private final int REQUEST_CODE_LOCATION = 559;

    /**
     * Delays the permission dialog; its pending callback is removed in onDestroy.
     */
    private Handler mHandler = new Handler();
    /**
     * Held in a field so that onDestroy can remove exactly this pending callback.
     */
    final Runnable runnableRequestLocationPermission = new Runnable() {
        @Override
        public void run() {
            mRequestLocationPermissionDialog.show();
        }
    };

    /**
     * Most recent request preview; onDestroy dismisses it when it is still showing.
     */
    private PreviewRequestDialog dialogPost;
    private PreviewProviderDialog dialogProvider;

    /**
     * Search radius
     */
    private float lastRadius = 0f;

    /**
     * Fragments are re-created by the framework through a public no-argument constructor.
     */
    public MapClientFragment() {
    }

    /**
     * Asks the presenter to clear the subscriptions that requestLocation and the show methods
     * registered, so their callbacks stop after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (alertLocation != null)
            alertLocation.dismiss();
        mPresenter.clearSubscription();
    }

    /**
     * Dismisses the progress dialog so that it does not stay on screen while the fragment is
     * stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mSweetAlertDialog != null)
            mSweetAlertDialog.dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // A view that already exists means the fragment is coming back from the back stack.
        // noReload then lets requestLocation store the new location and recentre the camera
        // without fetching advertising again.
        if (view != null) {
            noReload = true;
        }
        try {
            view = inflater.inflate(R.layout.fragment_map, container, false);
            // The presenter must exist before setCurrentVehicleImage below, which reads the
            // current vehicle from mPresenter.getUser().
            mPresenter = new MapClientPresenter(this, getActivity());
            mSweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText(getString(R.string.app_name));
            mTabLayout = view.findViewById(R.id.mTabLayout);
            mAdBanner = view.findViewById(R.id.mAdBanner);
            mLoadingView = view.findViewById(R.id.mLoadingPins);
            mFloatingActionMenu = view.findViewById(R.id.mFloatingActionMenu);
            mFloatingActionButtonCurrentVehicle = view.findViewById(R.id.mFloatingActionButtonCurrentVehicle);
            mViewShadow = view.findViewById(R.id.mViewShadow);
            mViewShadow.setOnClickListener(v -> mFloatingActionMenu.collapse());
            // The default is set only once; a returning view keeps the category of the tab that
            // was last selected.
            if (mCurrentCategory == null)
                mCurrentCategory = new Category().setName("Todos").setId("0");

            setCurrentVehicleImage(mPresenter.getUser().getCurrentVehicle());
            setClicksFloatingMenu();

            // Without GPS the map is not set up at all; the dialog's Yes button opens location
            // settings, and onActivityResult calls initMap on return if GPS is then on.
            if (!isGpsActivated()) {
                buildAlertMessageNoGps(getContext());
            } else {
                initMap();
            }
        } catch (InflateException e) {
            Log.e("ERROR_MAP", e.getMessage());
        }

        // The banner is requested whether or not the map was set up.
        mPresenter.getAdsBanner();
        return view;
    }

    /**
     * Wires the menu's expand and collapse to the shadow overlay, whose tap collapses the menu,
     * and connects each action button to its screen; the my-location button recentres on the
     * application's current location, keeping the zoom. It must run after inflation, since it
     * looks views up in view.
     */
    private void setClicksFloatingMenu() {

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

        // Set click for FABs
        view.findViewById(R.id.mFloatingActionButtonMyLocation)
                .setOnClickListener(v -> setCameraPositionWithSameZoom(EquineApplication.getInstance().getCurrentLocation()));
        view.findViewById(R.id.mFloatingActionButtonDocuments).setOnClickListener(v ->
                startActivity(new Intent(getContext(), DocumentsActivity.class)));
        view.findViewById(R.id.mFloatingActionButtonInsurance).setOnClickListener(v ->
                startActivity(new Intent(getContext(), InsuranceActivity.class)));
        view.findViewById(R.id.mFloatingActionButtonTow).setOnClickListener(v -> {
            startActivity(new Intent(getContext(), CraneActivity.class));
        });
        // Passes the category list received by showCategory under the extra name listCategories.
        view.findViewById(R.id.mFloatingActionButtonSpanner).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), CreateRequestActivity.class);
            intent.putParcelableArrayListExtra("listCategories", (ArrayList<? extends Parcelable>) categories);
            startActivity(intent);
        });
        // The redeem button is always hidden on this screen.
        view.findViewById(R.id.mFloatingActionButtonRedeem).setVisibility(View.GONE);
        // The vehicle list is loaded by the presenter, and the answer comes back in showVehicles.
        mFloatingActionButtonCurrentVehicle.setOnClickListener(v -> mPresenter.getVehicles());
    }

    /**
     * Besides reporting whether the GPS provider is enabled, caches the LocationManager that
     * onActivityResult later uses.
     */
    private boolean isGpsActivated() {
        manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Requests the device token and asks the host MainActivity for categories; the cast means this
     * fragment only works inside MainActivity.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDeviceToken();
        ((MainActivity) getActivity()).getCategories();
    }

    /**
     * The dialog cannot be cancelled from outside, so the user must answer; Yes starts location
     * settings for a result under REQUEST_CODE_LOCATION, and No leaves the map uninitialised.
     */
    private void buildAlertMessageNoGps(Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getString(R.string.error_gps_disabled))
                .setCancelable(false)
                .setPositiveButton("Sí", (dialog, id) ->
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_LOCATION))
                .setNegativeButton("No", (dialog, id) -> dialog.cancel());
        alertLocation = builder.create();
        alertLocation.show();
    }

    /**
     * Null selects the default icon; a type equal to the spinner_car string selects the car icon,
     * and any other type selects the motorcycle icon.
     */
    private void setCurrentVehicleImage(Vehicle vehicle) {
        if (vehicle == null) {
            mFloatingActionButtonCurrentVehicle.setIconDrawable(getContext().getResources().getDrawable(R.drawable.ic_lepo_white));
        } else {
            Drawable drawable = vehicle.getType().equals(getString(R.string.spinner_car))
                    ? getContext().getResources().getDrawable(R.drawable.ic_menu_my_vehicles)
                    : getContext().getResources().getDrawable(R.drawable.ic_motorcycle);
            mFloatingActionButtonCurrentVehicle.setIconDrawable(drawable);
        }
    }

    /**
     * Looks up the child SupportMapFragment and configures the map once it is ready. The map's
     * marker listener is this fragment, which forwards each tap to the cluster manager in
     * onMarkerClick.
     */
    private void initMap() {
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mMap);
        supportMapFragment.getMapAsync(googleMap -> {
            mGoogleMap = googleMap;
            mGoogleMap.setOnMarkerClickListener(this);
            mClusterManager = new ClusterManager<>(getContext(), googleMap);
            // Runs now that mClusterManager exists, so the manager starts from an empty,
            // re-clustered state.
            clearCluster();

            ClientRenderer renderer = new ClientRenderer(getActivity(), mGoogleMap, mClusterManager);
            mClusterManager.setRenderer(renderer);
            mClusterManager.setOnClusterClickListener(this);

            setMarginTopMyLocationButton(supportMapFragment);

            // A new permission is requested only when neither location permission is held, and
            // location is requested directly when either one is held.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                mRequestLocationPermissionDialog = new RequestLocationPermissionDialog(getContext(), new RequestLocationPermissionDialog.CallbackDialog() {
                    @Override
                    public void allowLocationPermission() {
                        requestLocation();
                    }
                });
                // The app's own dialog appears 500 ms later through the handler; its allow
                // callback goes to requestLocation, which performs the runtime permission request.
                mHandler.postDelayed(runnableRequestLocationPermission, 500);
            } else if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                requestLocation();
            }
        });
    }

    /**
     * Requests both location permissions through RxPermissions, whose single boolean is true only
     * when every requested permission is granted; the extra coarse check lets coarse-only access
     * through. It then shows the location dot, hides the built-in button in favour of the floating
     * one, and takes one last-known location. If permission is refused, nothing further happens
     * and the camera stays where it is.
     */
    final void requestLocation() {
        mPresenter.addSubscription(new RxPermissions(getActivity())
                .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(granted -> {
                    if (granted || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        mGoogleMap.setMyLocationEnabled(true);
                        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);

                        mPresenter.addSubscription(new RxLocation(getActivity())
                                .location()
                                .lastLocation()
                                .subscribe(location -> {
                                    this.mLocationMap = location;
                                    // With noReload set, mLocationMap is updated and the camera
                                    // is moved once. The shared current location and the
                                    // advertising fetch are skipped.
                                    if (noReload) {
                                        noReload = false;
                                        setCameraPosition(location);
                                        return;
                                    }

                                    // On the full path the location becomes the application-wide
                                    // current location used by the my-location button,
                                    // MainActivity is asked for advertising near it, and only then
                                    // does the camera move.
                                    EquineApplication.getInstance().setCurrentLocation(location);
                                    ((MainActivity) getActivity()).getAdvertising(location);
                                    setCameraPosition(location);

                                }));
                    }
                }));

    }

    /**
     * May be called from a non-UI thread, so work is posted to the UI thread, and isAdded is
     * checked again because the fragment can detach before the posted block runs.
     */
    @Override
    public void showAdvertising(AdvertisingBanner ad) {
        if (isDetached() || getActivity() == null)
            return;
        getActivity().runOnUiThread(() -> {
            if (!isAdded())
                return;

            mAdBanner.setVisibility(View.VISIBLE);
            Glide.with(getContext())
                    .load(ad.getBanner())
                    .into(mAdBanner);
            // Tapping the banner opens the ad's link through openWebsite.
            mAdBanner.setOnClickListener(v -> openWebsite(ad.getLink()));
        });
    }

    /**
     * Sends an ACTION_VIEW intent for the parsed URL.
     */
    private void openWebsite(String url) {
        Intent openRef = new Intent(Intent.ACTION_VIEW);
        openRef.setData(Uri.parse(url));
        try {
            startActivity(openRef);
        } catch (ActivityNotFoundException e) {
            // No app can open this link; the tap does nothing.
        }
    }

    /**
     * Changes the built-in button's layout only when its parameters are RelativeLayout ones.
     * Margins of 10 dp on the right and 30 dp at the bottom are converted to pixels; at a density
     * of 2.0 that is 20 px and 60 px.
     */
    private void setMarginTopMyLocationButton(SupportMapFragment supportMapFragment) {
        // the map's built-in my-location button
        View locationButton = supportMapFragment.getView().findViewById(2);
        if (locationButton != null && locationButton.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    locationButton.getLayoutParams();
            // move it to the bottom
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.setMargins(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                    getResources().getDisplayMetrics()));
        }
    }

    /**
     * Ignores a null location, then fetches with canClear false, so a fetch happens only when the
     * radius has not shrunk.
     */
    final void getNearServiceProviders(Location location) {

        if (location == null) {
            return;
        }

        getNewData(location, false);
    }

    /**
     * Animates to zoom 12 over 1000 ms. When the animation finishes, it shows the progress dialog
     * and installs the camera-idle listener, which replaces any earlier one. From then on each
     * idle fetches around mLocationMap, not the camera target, so panning away grows the radius
     * measured in getNewData and can trigger a fetch. If the animation is cancelled, no listener
     * is installed. A null location restarts initMap.
     */
    private void setCameraPosition(Location location) {
        if (location != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(12).build();
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, new
                    GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            showProgressDialog();
                            mGoogleMap.setOnCameraIdleListener(() -> {
                                Log.i("new_location", mGoogleMap.getCameraPosition().target.latitude + ", " + mGoogleMap.getCameraPosition().target.longitude);
                                if (mLocationMap != null) {
                                    getNearServiceProviders(mLocationMap);
                                    // Lets the cluster manager re-cluster for the new zoom level.
                                    mClusterManager.onCameraIdle();
                                }
                            });
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        } else {
            initMap();
        }

    }

    /**
     * Keeps the current zoom but raises it to at least 12: zoom 15 stays 15, zoom 9 becomes 12.
     * Unlike setCameraPosition, it installs no idle listener.
     */
    private void setCameraPositionWithSameZoom(Location location) {
        if (location != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude()))
                    .zoom(mGoogleMap.getCameraPosition().zoom < 12 ? 12 : mGoogleMap.getCameraPosition().zoom)
                    .build();
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, null);
        } else {
            initMap();
        }

    }

    /**
     * Zooms to the bounds of the tapped cluster's items with 100 px padding; any exception from
     * the camera update is only printed. When every item shares one position, or at zoom 21 or
     * more with two or more items, serviceProviders is replaced by the items' providers. Returning
     * true consumes the click.
     */
    @Override
    public boolean onClusterClick(Cluster<ClientCluster> cluster) {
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
        if (allInSamePlace(cluster)
                || (mGoogleMap.getCameraPosition().zoom >= 19 && allInSamePlace(cluster))
                || (mGoogleMap.getCameraPosition().zoom >= 21 && cluster.getItems().size() >= 2)) {
            serviceProviders = new ArrayList<>();
            for (ClientCluster clusterItem : cluster.getItems()) {
                serviceProviders.add(clusterItem.getmServiceProvider());
            }
        }
        return true;
    }

    /**
     * Does nothing before the map exists; otherwise it empties the manager and re-clusters so that
     * the rendered markers disappear.
     */
    @Override
    public void clearCluster() {
        if (mClusterManager == null)
            return;
        mClusterManager.clearItems();
        mClusterManager.addItems(new ArrayList<>());
        mClusterManager.cluster();
    }

    /**
     * Fewer than two items gives false. Otherwise every item is compared with the first by exact
     * latitude and longitude: three items at (1.0, 2.0) give true, but one at (1.0, 2.00001) gives
     * false.
     */
    private boolean allInSamePlace(Cluster<ClientCluster> cluster) {
        if (cluster.getItems().size() >= 2) {
            LatLng position = null;
            for (ClusterItem item : cluster.getItems()) {
                if (position == null) {
                    position = item.getPosition();
                    continue;
                } else if (!(position.latitude == item.getPosition().latitude && position.longitude == item.getPosition().longitude)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * An empty list clears the cluster at once, and the stream below then yields an empty marker
     * list that clears it again. One inflated marker layout is reused for every provider's bitmap.
     * The cluster is replaced only after all bitmaps are built, so on any error onErrorShopMarker
     * runs and the previous markers remain.
     */
    @Override
    public void showServiceProviders(List<ServiceProvider> serviceProviders) {
        if (!isAdded())
            return;
        if (serviceProviders.isEmpty()) {
            stopPinLoading();
            clearCluster();
        }
        this.serviceProviders = serviceProviders;

        @SuppressLint("InflateParams")
        View v = ((LayoutInflater) getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.marker_equine, null);

        mPresenter.addSubscription(Observable.just(serviceProviders)
                .flatMapIterable(list -> list)
                .flatMap(serviceProvider ->
                        mPresenter.getCustomMarker(v, serviceProvider)
                                .map(bitmap -> new ClientCluster(bitmap, serviceProvider))
                ).toList()
                .subscribe(markers -> {
                    mClusterManager.clearItems();
                    mClusterManager.addItems(markers);
                    mClusterManager.cluster();
                    stopPinLoading();
                }, this::onErrorShopMarker));
    }

    /**
     * Works like showServiceProviders but leaves serviceProviders untouched, so
     * getServiceProviders still returns the last provider list while requests are on the map.
     */
    @Override
    public void showSaveRequests(List<RequestService> requestServices) {
        if (!isAdded())
            return;
        if (requestServices.isEmpty()) {
            stopPinLoading();
            clearCluster();
        }

        @SuppressLint("InflateParams") View v = ((LayoutInflater) getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.marker_equine, null);

        mPresenter.addSubscription(Observable.just(requestServices)
                .flatMapIterable(list -> list)
                .flatMap(requestService ->
                        mPresenter.getCustomMarker(v, requestService)
                                .map(bitmap -> new ClientCluster(bitmap, requestService))
                ).toList()
                .subscribe(markers -> {
                    mClusterManager.clearItems();
                    mClusterManager.addItems(markers);
                    mClusterManager.cluster();
                    stopPinLoading();
                }, this::onErrorShopMarker));
    }

    @Override
    public void stopPinLoading() {
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void startPinLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * A non-empty list opens the picker with this fragment as its callback. An empty list shows a
     * message, resets the icon and clears the stored current vehicle, writing preferences only
     * when one was set.
     */
    @Override
    public void showVehicles(ArrayList<Vehicle> vehicles) {
        if (vehicles.size() > 0){
            currentVehicleDialog = new CurrentVehicleDialog();
            currentVehicleDialog.init(this, vehicles);
            currentVehicleDialog.show(getActivity().getSupportFragmentManager(), null);
        }else{
            Toast.makeText(getContext(), getString(R.string.empty_vehicles), Toast.LENGTH_LONG).show();
            setCurrentVehicleImage(null);
            UserClient user = mPresenter.getUser();
            if (user.getCurrentVehicle()!= null){
                user.setCurrentVehicle(null);
                AppPreference.setUser(getContext(), user);
            }

        }
    }

    /**
     * Runs after the presenter confirms the change. It dismisses the dialog opened in showVehicles
     * and refetches the selected tab with canClear, which requires categories to be loaded. It
     * then picks the message by whether a vehicle was chosen and stores the vehicle on the saved
     * user.
     */
    @Override
    public void successChangeCurrentVehicle() {
        currentVehicleDialog.dismiss();
        tabLayoutFunction(mTabLayout.getSelectedTabPosition());
        Toast.makeText(getContext(), getString(currentVehicle !=null ? R.string.veh_culo_actual_exito : R.string.veh_culo_actual_exito_void), Toast.LENGTH_LONG).show();
        setCurrentVehicleImage(currentVehicle);
        UserClient user = mPresenter.getUser();
        user.setCurrentVehicle(currentVehicle);
        AppPreference.setUser(getContext(), user);
    }

    /**
     * The success listener is tied to the activity, so it is not called after that activity stops;
     * the token is saved locally before it is registered through the presenter.
     */
    public void getDeviceToken() {

        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(getActivity(), instanceIdResult -> {
            String newToken = instanceIdResult.getToken();
            AppPreference.setDeviceToken(getContext(), newToken);

            Log.e("newToken", "device token received");
            mPresenter.registerDeviceToken(newToken);

        });
    }

    /**
     * Forwards the tap to the cluster manager first, because the map sends marker clicks here
     * rather than to the manager. A RequestService tag opens the request preview, any other
     * non-null tag is treated as a ServiceProvider, and a null tag opens nothing. Returning true
     * stops the map's default info window and camera move.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        mClusterManager.onMarkerClick(marker);

        if (marker.getTag() != null) {
            if (marker.getTag() instanceof RequestService) {
                openPostedJobPreview((RequestService) marker.getTag());
            } else {
                openServiceProviderPReview((ServiceProvider) marker.getTag());
            }
        }

        return true;
    }

    /**
     * onGo opens the dialer, without placing a call, only when the client's mobile is non-empty,
     * and logs a contact with the client's id. onInfo starts RateActivity from the activity with
     * request code 10, so that result goes to the activity. onHowToArrive builds a maps URL; for
     * latitude 4.6 and longitude -74.08 it ends in daddr=4.6,-74.08.
     */
    private void openPostedJobPreview(RequestService serviceProvider) {

        PreviewRequestDialog.CallbackDialog callback = new PreviewRequestDialog.CallbackDialog() {
            @Override
            public void onGo(Dialog dialog, RequestService serviceProvider) {
                if (serviceProvider.getUserClient().getMobile() != null && !serviceProvider.getUserClient().getMobile().isEmpty()) {
                    mPresenter.postProviderContact(String.valueOf(serviceProvider.getUserClient().getId()));
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + serviceProvider.getUserClient().getMobile()));
                    startActivity(intent);
                    new UtilFirebaseAnalytics(getContext()).sendUserInfo("llamar", serviceProvider);
                }
            }

            @Override
            public void onInfo(Dialog dialog, RequestService serviceProvider) {
                Intent intent = new Intent(getContext(), RateActivity.class);
                intent.putExtra("ARG_REQUEST_SERVICE", serviceProvider);
                getActivity().startActivityForResult(intent, 10);
                new UtilFirebaseAnalytics(getContext()).sendUserInfo("info", serviceProvider);
            }

            @Override
            public void onHowToArrive(Dialog dialog, RequestService serviceProvider) {
                String lat = "" + serviceProvider.getLatitude();
                String longitude = "" + serviceProvider.getLongitude();
                mPresenter.postProviderContact(String.valueOf(serviceProvider.getUserClient().getId()));
                Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + lat + "," + longitude));
                startActivity(navigation);

            }
        };

        dialogPost = new PreviewRequestDialog(getActivity(), callback);
        dialogPost.setRequestService(serviceProvider);
        dialogPost.show();
    }

    /**
     * The dialog is stored on MainActivity.previewProviderDialog so the activity can reach it.
     * onInfo starts RateActivity from the activity with code 101, and openTurnActivity starts
     * RequestTurnActivity from this fragment with the outer provider. onRequestTurn does nothing.
     */
    private void openServiceProviderPReview(ServiceProvider serviceProvider) {
        if (serviceProvider == null) {
            return;
        }
        PreviewProviderDialog.CallbackDialog callback = new PreviewProviderDialog.CallbackDialog() {
            @Override
            public void onGo(Dialog dialog, ServiceProvider serviceProvider) {
                if (serviceProvider.getPhoneNumber() != null && !serviceProvider.getPhoneNumber().isEmpty()) {
                    mPresenter.postProviderContact(serviceProvider.getId());
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + serviceProvider.getPhoneNumber()));
                    startActivity(intent);
                    new UtilFirebaseAnalytics(getContext()).sendUserInfo("llamar", serviceProvider);

                }
            }

            @Override
            public void onInfo(Dialog dialog, ServiceProvider serviceProvider) {
                Intent intent = new Intent(getContext(), RateActivity.class);
                intent.putExtra("BEFORE_ACTIVITY_MAP", "BEFORE_ACTIVITY_MAP");
                intent.putExtra("ARG_SERVICE_PROVIDER", serviceProvider);
                getActivity().startActivityForResult(intent, 101);
                new UtilFirebaseAnalytics(getContext()).sendUserInfo("info", serviceProvider);
            }

            @Override
            public void onHowToArrive(Dialog dialog, ServiceProvider serviceProvider) {
                String lat = "" + serviceProvider.getLatitude();
                String longitude = "" + serviceProvider.getLongitude();
                Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + lat + "," + longitude));
                mPresenter.postProviderContact(serviceProvider.getId());
                startActivity(i);
            }

            @Override
            public void openTurnActivity() {
                Intent intent = new Intent(getActivity(), RequestTurnActivity.class);
                intent.putExtra(PROVIDER, serviceProvider);
                startActivityForResult(intent, RequestTurnActivity.REQUEST_CODE);
            }

            @Override
            public void onRequestTurn(Dialog dialog, ServiceProvider serviceProvider) {
            }
        };
        ((MainActivity) getActivity()).previewProviderDialog = new PreviewProviderDialog(getContext(), callback);
        ((MainActivity) getActivity()).previewProviderDialog.setServiceProvider(serviceProvider);
        ((MainActivity) getActivity()).previewProviderDialog.show();
    }

    /**
     * True when either kind of preview dialog exists and is showing.
     */
    public boolean isPreviewShowing() {
        return (dialogProvider != null && dialogProvider.isShowing())
                || (dialogPost != null && dialogPost.isShowing());
    }

    /**
     * Never returns null; before any data arrives it returns a new empty list.
     */
    public List<ServiceProvider> getServiceProviders() {
        return serviceProviders != null ? serviceProviders : new ArrayList<>();
    }

    @Override
    public void showProgressDialog() {
        // Assumes onCreateView has created the dialog.
        mSweetAlertDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        if (mSweetAlertDialog != null && mSweetAlertDialog.isShowing()) {
            mSweetAlertDialog.hide();
        }
    }

    /**
     * Builds a new error dialog on every call; the local variable shadows the field, so the
     * progress dialog is not touched.
     */
    @Override
    public void showErrorAlert(String message) {
        SweetAlertDialog mSweetAlertDialog = new SweetAlertDialog(getContext(),
                SweetAlertDialog.ERROR_TYPE);
        mSweetAlertDialog.setTitleText(getString(R.string.alert_title_error));
        mSweetAlertDialog.setContentText(message);
        mSweetAlertDialog.show();
    }

    /**
     * Ignores null or empty lists. Tabs are appended in list order: a category named Event, in any
     * case, gets a plain text tab, and the others get a custom view with an icon. The tab at
     * positionTab is selected before the listener is added, so that first selection does not
     * trigger a fetch. Later selections fetch only when GPS is on and a location is known.
     */
    public void showCategory(List<Category> categories) {

        if (!isAdded())
            return;

        if (categories == null || categories.isEmpty()) {
            return;
        }
        this.categories = categories;

        for (Category category : categories) {
            if (category.getName().equalsIgnoreCase("Event")) {
                mTabLayout.addTab(mTabLayout.newTab()
                        .setText(category.getName()));
            } else {
                final View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
                TextView tab = view.findViewById(R.id.tab);
                tab.setText(category.getName());
                final ImageView icon = view.findViewById(R.id.icon);

                // The all-categories tab uses a bundled icon; the others load their icon as a
                // bitmap, tint it with the dark primary colour and then show it.
                if (category.getName().equals(getString(R.string.todos))) {
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_lepo));
                } else {
                    Glide.with(getContext()).load(category.getIcon()).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bmp, GlideAnimation<? super Bitmap> glideAnimation) {
                            BitmapUtils.tintImage(bmp, getResources().getColor(R.color.colorPrimaryDark));
                            icon.setImageBitmap(bmp);
                        }
                    });
                }
                mTabLayout.addTab(
                        mTabLayout.newTab().setCustomView(view));
            }
        }
        mTabLayout.getTabAt(positionTab).select();

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                if (isGpsActivated() && mLocationMap != null) {
                    tabLayoutFunction(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Uses the tab position as the index into categories, fetches with canClear so the radius
     * check is bypassed, and reports the position to MainActivity.
     */
    private void tabLayoutFunction(int position) {
        positionTab = position;
        mCurrentCategory = categories.get(positionTab);
        getNewData(mLocationMap, true);
        ((MainActivity) getActivity()).setTabPositionMapSelected(position);
    }

    /**
     * Derives the search radius and chooses which presenter call to make.
     */
    private void getNewData(Location location, boolean canClear) {
        // The map arrives asynchronously, so calls made before getMapAsync completes are dropped,
        // as are calls made before any location is received.
        if (mGoogleMap == null || location == null) {
            return;
        }

        final LatLng northeast = mGoogleMap.getProjection().getVisibleRegion().latLngBounds.northeast;
        final LatLng center = new LatLng(location.getLatitude(), location.getLongitude());
        float[] result = new float[1];
        Location.distanceBetween(northeast.latitude, northeast.longitude, center.latitude, center.longitude, result);

        // The distance is in metres, and 1609.344 metres make a mile, so the radius is in miles
        // with a floor of 1: a corner 8046.72 m away gives 5.0, while 800 m gives 0.497, raised to
        // 1.
        float RADIUS = Math.max((result[0] / 1609.344f), 1);

        // A fetch happens on a category change, or when the radius is at least as large as the
        // last one requested. Zooming in or keeping the same zoom with a smaller view never
        // refetches without a category change.
        if (RADIUS >= lastRadius || canClear) {
            // Example: with lastRadius at 5, a new radius of 3 fetches nothing unless canClear is
            // set, while 6 fetches and stores 6.
            lastRadius = RADIUS;
            // A category whose id equals "9" loads saved requests; any other category, or none,
            // loads providers.
            if (mCurrentCategory != null && mCurrentCategory.getId().equalsIgnoreCase("9")) {
                mPresenter.getSavedRequest(mCurrentCategory, location, lastRadius, canClear);
            } else {
                mPresenter.getServiceProviders(mCurrentCategory, location, lastRadius, canClear);
            }
        }
    }

    /**
     * Removes the pending permission-dialog callback so it cannot run after destruction, and asks
     * the presenter to cancel its timer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(runnableRequestLocationPermission);

        // The request preview is dismissed when it exists and is showing.
        if (dialogPost != null && dialogPost.isShowing()) {
            dialogPost.dismiss();
        }
        mPresenter.cancelTimer();
    }

    public Location getmLocationMap() {
        return mLocationMap;
    }

    public Category getmCurrentCategory() {
        return mCurrentCategory;
    }

    /**
     * Code 101 with RESULT_OK asks MainActivity to open the user's turn. Returning from location
     * settings retries initMap only when GPS is now enabled; otherwise nothing happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            ((MainActivity) getActivity()).openMyTurn();
        } else if (requestCode == REQUEST_CODE_LOCATION && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            initMap();
        }
    }

    /**
     * Logs the failure and hides the loading indicator, leaving the existing cluster unchanged.
     */
    private void onErrorShopMarker(Throwable throwable) {
        Log.e("ERROR_MAP", "marker creation failed", throwable);
        stopPinLoading();
    }

    /**
     * Sends the vehicle's id, or null to clear it, to the presenter, and remembers the vehicle for
     * successChangeCurrentVehicle.
     */
    @Override
    public void onChangeCurrentVehicle(Vehicle vehicle) {
        mPresenter.changeCurrentVehicle(vehicle != null ? vehicle.getId() : null);
        currentVehicle = vehicle;
    }
}
