/*
 * Builds the home screen: a greeting with the user's photo, a promotions strip, a category grid
 * and a second list that shows nearby jobs in provider mode or nearby workshops in client mode.
 * HomeClientPresenter fetches the data and hands it back through the view callbacks (showCategory,
 * showDiscounts, showNearby). In provider mode the location comes from the stored profile. In
 * client mode it goes through a GPS check, a permission request, the connection callbacks and then
 * the location callback. mCurrentLocation and workShop are shared state, and workshops are
 * requested from whichever path sees both set, so categories and the location fix may arrive in
 * either order.
 */
package com.dalvinor.automecanica.ui.client.main.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dalvinor.automecanica.EquineApplication;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.CategoryHomeAdapter;
import com.dalvinor.automecanica.adapters.EmptyAdapter;
import com.dalvinor.automecanica.adapters.NearlyJobsAdapterHome;
import com.dalvinor.automecanica.adapters.PromotionsHomeAdapter;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.RequestService;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.entity.UserProvider;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.response.PostResponse;
import com.dalvinor.automecanica.dialog.RequestLocationPermissionDialog;
import com.dalvinor.automecanica.general.rate.RateActivity;
import com.dalvinor.automecanica.ui.client.main.MainActivity;
import com.dalvinor.automecanica.ui.client.main.home.categoryList.CategoryListActivity;
import com.dalvinor.automecanica.ui.client.main.home.serviceProviderSearch.ServiceProviderSearchActivity;
import com.dalvinor.automecanica.ui.client.main.myVehicles.create.DialogConfirmFragment;
import com.dalvinor.automecanica.ui.client.main.promotion.PromotionsAdapter;
import com.dalvinor.automecanica.ui.serviceProvider.detailRequest.DetailRequestProviderActivity;
import com.dalvinor.automecanica.ui.serviceProvider.main.MainProviderActivity;
import com.dalvinor.automecanica.ui.serviceProvider.nearlyjobs.NearbyJobsActivity;
import com.dalvinor.automecanica.utils.LocationManager;
import com.dalvinor.automecanica.utils.Util;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The isClient flag picks between the client and provider layouts of the second section and
 * whether the GPS location flow runs at all.
 */
public class HomeClientFragment extends Fragment implements HomeClientContract.View,
        PromotionsAdapter.OnClickItem {
    /**
     * Stays null until a location is known; the search box, category clicks and workshop loading
     * all wait on it.
     */
    private Location mCurrentLocation;
    private RecyclerView mCoupons, mCategories, rvNearbyJobs;
    private ImageView mPhoto;
    private TextView mHiUser, mLocation, tvDiscountsAll, tvNearbyJobs, tvNearlyJobsAll;
    private EditText mSearch;
    /**
     * Cleared in onDestroyView, so the location callback can drop fixes that arrive after the view
     * is gone.
     */
    private View view;
    private RequestLocationPermissionDialog mRequestLocationPermissionDialog;
    private SweetAlertDialog mSweetAlertDialog;
    private HomeClientPresenter mPresenter;
    private boolean noReload = false;
    private LinearLayout llNearbyJobs;
    private AppCompatButton btnSeeMore;
    /**
     * Main-thread handler used only to delay showing the permission explanation dialog.
     */
    private Handler mHandler = new Handler();
    /**
     * Request code for the system location settings screen; onActivityResult checks GPS again when
     * it sees it.
     */
    private final int REQUEST_CODE_LOCATION = 559;
    /**
     * Platform location service, assigned in isGpsActivated and read again in onActivityResult; it
     * is fully qualified because the app's own LocationManager helper below shares the name.
     */
    private android.location.LocationManager manager;
    private AlertDialog alertLocation = null;
    private LocationManager locationManager;
    /**
     * Holds the full category list; the collapsed grid shows a subList view of its first six
     * entries.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    /**
     * isAll records whether the grid is expanded past six categories.
     */
    private Boolean isClient = false, isAll = false;
    /**
     * The first category whose name contains "Talleres"; the workshop list and its "see all" link
     * need it.
     */
    private Category workShop;

    /**
     * The system can only recreate a fragment through a no-argument constructor; the client flag
     * is then restored from the saved state.
     */
    public HomeClientFragment() {
    }

    /**
     * Use this constructor when adding the fragment; the flag is written to the saved state so it
     * survives recreation.
     */
    public HomeClientFragment(Boolean isClient) {
        this.isClient = isClient;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment has saved state; a new one keeps the value passed to the
        // constructor.
        if (savedInstanceState != null) {
            isClient = savedInstanceState.getBoolean("is_client");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_client", isClient);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the GPS prompt so the dialog does not outlive the view it was created from.
        if (alertLocation != null) {
            alertLocation.dismiss();
        }
        // Stops presenter work whose results would otherwise reach views that no longer exist.
        mPresenter.clearSubscription();
        view = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A non-null view here means the view was recreated without onDestroyView running first.
        if (view != null) {
            noReload = true;
        }
        view = inflater.inflate(R.layout.fragment_home_client, container, false);

        // The presenter outlives view recreation; setView only points it at this fragment again.
        if (mPresenter == null) {
            mPresenter = new HomeClientPresenter(getContext(), this);
        } else {
            mPresenter.setView(this);
        }

        // A new progress dialog is built for each view, because it is tied to the current context.
        mSweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(getString(R.string.app_name));
        mPhoto = view.findViewById(R.id.mPhoto);
        mHiUser = view.findViewById(R.id.mHiUser);
        mSearch = view.findViewById(R.id.mSearch);
        mLocation = view.findViewById(R.id.mLocation);
        mCoupons = view.findViewById(R.id.mCoupons);
        mCategories = view.findViewById(R.id.mCategories);
        btnSeeMore = view.findViewById(R.id.btnSeeMore);

        tvDiscountsAll = view.findViewById(R.id.tvDiscountsAll);

        llNearbyJobs = view.findViewById(R.id.llNearbyJobs);
        tvNearbyJobs = view.findViewById(R.id.tvNearbyJobs);
        rvNearbyJobs = view.findViewById(R.id.rvNearbyJobs);
        tvNearlyJobsAll = view.findViewById(R.id.tvNearbyJobsAll);

        // Must run after the views above are found, since it writes the location label and the
        // nearby list.
        loadSecondSection();

        setUserData();

        // Shows the empty-promotions placeholder until getDiscounts returns real data.
        showDiscounts(Collections.emptyList());

        mPresenter.getCategories();
        // Taps are ignored until a location is known, because the search needs it.
        mSearch.setOnClickListener(view -> {
            if (mCurrentLocation == null) {
                return;
            }

            Intent intent = new Intent(getActivity(), ServiceProviderSearchActivity.class);
            getActivity().startActivity(intent);
        });

        // The full discount list belongs to whichever host activity is running, so the call is
        // routed by activity type.
        tvDiscountsAll.setOnClickListener(view -> {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).showAllDiscounts();
            } else if (getActivity() instanceof MainProviderActivity) {
                ((MainProviderActivity) getActivity()).showAllDiscounts();
            }
        });

        // Toggles the grid between the first six categories and all of them. With 10 categories,
        // the first tap shows all 10 and sets the label to "Ver menos"; the next tap goes back to
        // 6.
        btnSeeMore.setOnClickListener(view -> {
            if (isAll) {
                showDataAdapter(categories.subList(0, 6));
                isAll = false;
                btnSeeMore.setText("Ver más");
            } else {
                isAll = true;
                showDataAdapter(categories);
                btnSeeMore.setText("Ver menos");
            }
        });

        // The helper is created before the GPS check because requestMyLocation uses it. Provider
        // mode skips the check entirely, since its location was already set from the stored
        // profile.
        locationManager = new LocationManager();
        if (isClient) {
            if (!isGpsActivated()) {
                buildAlertMessageNoGps(getContext());
            } else {
                initMap();
            }
        }

        return view;
    }

    /**
     * Fills the second list. In provider mode it uses the stored provider coordinates and asks for
     * nearby jobs. In client mode it relabels the section and waits for both a location and the
     * workshop category before loading workshops.
     */
    private void loadSecondSection() {
        if (!isClient) {
            UserProvider userProvider = AppPreference.getUserProvider(getContext());
            // The location carries an empty provider name; only its coordinates are read.
            Location location = new Location("");
            location.setLongitude(userProvider.getLongitude());
            location.setLatitude(userProvider.getLatitude());
            // Publishes the location app-wide, as the GPS callback does in client mode.
            EquineApplication.getInstance().setCurrentLocation(location);
            mCurrentLocation = location;
            mLocation.setText(userProvider.getAddress());

            mPresenter.getNearbyJobs();
            // Shows the empty-list message until the presenter delivers jobs.
            showNearby(Collections.emptyList());

            tvNearlyJobsAll.setOnClickListener(view -> startActivity(new Intent(getContext(), NearbyJobsActivity.class)));
        } else {
            tvNearbyJobs.setText(getString(R.string.nearby_workshops));
            // The post runs after layout, which covers a reload where the location and the
            // workshop category are both already known, for example after returning with a result.
            rvNearbyJobs.post(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentLocation != null && workShop != null) {
                        mPresenter.getWorkShop(mCurrentLocation, workShop);
                    }
                }
            });

            tvNearlyJobsAll.setOnClickListener(view -> {
                // The link does nothing until showCategory has found the workshop category.
                if (workShop == null) {
                    return;
                }
                startActivity(new Intent(getContext(), CategoryListActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("ARG_CATEGORY", workShop));
            });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the host activity exists, which the success listener below is bound to.
        getDeviceToken();
        mPresenter.getDiscounts();
    }

    private void setUserData() {
        UserClient userClient = Util.getUser(getContext());
        // Both caches are skipped so a changed profile photo is always fetched again instead of
        // showing a stale copy.
        Glide.with(getContext())
                .load(userClient.getUrl())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(R.drawable.placeholder_provider)
                .dontAnimate()
                .into(mPhoto);
        String s = String.format("Hola, %s", userClient.getCompleteName());
        mHiUser.setText(s);
    }

    public void getDeviceToken() {
        // The listener is tied to the activity's lifecycle. On success the token is saved locally
        // first and then sent through the presenter.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(getActivity(), instanceIdResult -> {
                    String newToken = instanceIdResult.getToken();
                    AppPreference.setDeviceToken(getContext(), newToken);
                    mPresenter.registerDeviceToken(newToken);

                });
    }

    private void buildAlertMessageNoGps(Context context) {
        // The dialog cannot be dismissed by tapping outside. "Sí" opens location settings with the
        // request code that onActivityResult checks; "No" only closes it, and no location is
        // requested.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getString(R.string.error_gps_disabled))
                .setCancelable(false)
                .setPositiveButton("Sí", (dialog, id) ->
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_LOCATION))
                .setNegativeButton("No", (dialog, id) -> dialog.cancel());
        alertLocation = builder.create();
        alertLocation.show();
    }

    private boolean isGpsActivated() {
        // Stores the service in a field as a side effect, so onActivityResult can query the GPS
        // state later.
        manager = (android.location.LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    private void initMap() {
        // The explanation dialog appears only when neither coarse nor fine permission is granted;
        // its allow button leads to requestMyLocation. The else-if condition is the opposite of
        // the if, so any other case requests the location directly.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mRequestLocationPermissionDialog = new RequestLocationPermissionDialog(getContext(), new RequestLocationPermissionDialog.CallbackDialog() {
                @Override
                public void allowLocationPermission() {
                    requestMyLocation();
                }
            });
            // The 500 ms delay lets the screen settle before the dialog appears.
            mHandler.postDelayed(runnableRequestLocationPermission, 500);
        } else if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            requestMyLocation();
        }
    }

    final Runnable runnableRequestLocationPermission = new Runnable() {
        @Override
        public void run() {
            mRequestLocationPermissionDialog.show();
        }
    };

    /**
     * Shows the name of the location according to the latitude and longitude
     *
     * @param latitude
     * @param longitude
     * @see Geocoder
     */
    private void showNameLocation(Double latitude, Double longitude) {
        // Reverse-geocodes on the calling thread and shows only the first address line of the
        // first result. An empty result or an IOException leaves the label unchanged.
        Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
        try {
            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);

            if (addressList != null && !addressList.isEmpty()) {
                String address = addressList.get(0).getAddressLine(0);
                String city = addressList.get(0).getLocality();
                String state = addressList.get(0).getAdminArea();
                String country = addressList.get(0).getCountryName();
                String zipCode = addressList.get(0).getPostalCode();
                String knownName = addressList.get(0).getFeatureName();
                mLocation.setText(address);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void showCategory(List<Category> categoryList) {
        // Presenter results can arrive after the fragment is detached, when getContext and
        // getString would fail.
        if (!isAdded()) {
            return;
        }

        // A null list means loading failed. A vertical list shows the error row and the expand
        // button is hidden.
        if (categoryList == null) {
            mCategories.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            mCategories.setAdapter(new EmptyAdapter(getString(R.string.error_load_categories)));
            btnSeeMore.setVisibility(View.GONE);
            return;
        }

        categories.clear();
        categories.addAll(categoryList);
        // More than six categories shows the first six plus the toggle button; exactly six or
        // fewer shows them all with no button.
        if (categories.size() > 6) {
            showDataAdapter(categories.subList(0, 6));
            btnSeeMore.setVisibility(View.VISIBLE);
        } else {
            showDataAdapter(categories);
            btnSeeMore.setVisibility(View.GONE);
        }

        // Only the first match is kept; the loop stops there.
        for (Category category : categoryList) {
            if (category.getName().contains("Talleres")) {
                workShop = category;
                break;
            }
        }
        // The location fix may have come first; then the workshops are loaded now.
        if (isClient && mCurrentLocation != null && workShop != null) {
            mPresenter.getWorkShop(mCurrentLocation, workShop);
        }
    }

    private void showDataAdapter(List<Category> categoryList) {
        // The grid layout manager is set on every call, replacing the linear one used for the
        // error row.
        mCategories.setLayoutManager(new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false));
        // The adapter is created once and reused, so later calls only swap its items.
        if (mCategories.getAdapter() == null) {
            CategoryHomeAdapter categoryHomeAdapter = new CategoryHomeAdapter(categoryList, new CategoryHomeAdapter.Callback() {
                @Override
                public void onClickCategory(Category category) {
                    // Clicks are ignored until a location is known.
                    if (mCurrentLocation != null) {
                        Intent intent = new Intent(getContext(), CategoryListActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .putExtra("ARG_CATEGORY", category);
                        startActivity(intent);
                    }
                }
            });

            mCategories.setAdapter(categoryHomeAdapter);

        } else {
            CategoryHomeAdapter categoryHomeAdapter = (CategoryHomeAdapter) mCategories.getAdapter();
            categoryHomeAdapter.replaceItems(categoryList);
        }
    }

    @Override
    public void showDiscounts(List<PromotionsAdapter.ItemAdapter> discounts) {
        // Null or empty data returns before the cast below. The cast means the presenter must
        // deliver an ArrayList.
        if (discounts == null || discounts.size() == 0) {
            setAdapterError(getString(R.string.empty_promotions));
            return;
        }

        PromotionsHomeAdapter adapter = new PromotionsHomeAdapter((ArrayList<PromotionsAdapter.ItemAdapter>) discounts, this);
        // Each card gets the screen width divided by 3.8, so a 1080 px screen gives cards of 284
        // px.
        adapter.setWidth(getViewWidth(3.8f));
        mCoupons.setAdapter(adapter);
    }

    @Override
    public void onClickItem(final PromotionsAdapter.ItemAdapter coupon) {
        final DialogConfirmFragment dialogConfirm = new DialogConfirmFragment();

        // Star coupons are claimed through onAcceptGetDiscount with the whole coupon and show its
        // discount and name. Other coupons are redeemed by id and show their description. Both
        // dialogs put a blank line between the heading and the detail, which formatTitleDialog
        // splits on.
        if (coupon.getIsCouponStar()) {
            Spannable spannableTitle = formatTitleDialog(getString(R.string.obtener_cupon) +
                    "\n\n" + coupon.getCouponCuponStar().getDiscount() + " en " + coupon.getCouponCuponStar().getName());

            dialogConfirm.init(new DialogConfirmFragment.DialogConfirmInterface() {
                @Override
                public void onAcceptDialog() {
                    mPresenter.onAcceptGetDiscount(coupon.getCouponCuponStar());
                    dialogConfirm.dismiss();
                }

                @Override
                public void onCancelDialog() {
                    dialogConfirm.dismiss();
                }
            }, spannableTitle);
        } else {
            Spannable spannableTitle = formatTitleDialog(getString(R.string.obtener_cupon) +
                    "\n\n" + coupon.getCoupon().getDescription());

            dialogConfirm.init(new DialogConfirmFragment.DialogConfirmInterface() {
                @Override
                public void onAcceptDialog() {
                    mPresenter.couponRedeem(coupon.getCoupon().getId());
                    dialogConfirm.dismiss();
                }

                @Override
                public void onCancelDialog() {
                    dialogConfirm.dismiss();
                }
            }, spannableTitle);
        }

        // A child fragment manager keeps the dialog scoped to this fragment.
        dialogConfirm.show(getChildFragmentManager(), null);
    }

    @Override
    public void setAdapterError(String error) {
        // The placeholder adapter replaces whatever promotions were shown before.
        mCoupons.setAdapter(new EmptyAdapter(error));
    }

    @Override
    public void onSuccessAddCoupon() {
        // Uses getView, so it needs the fragment's view to still exist.
        Util.showSnackBar(getView(), getString(R.string.info_coupon_add), null);
    }

    @Override
    public void showMessagePostCoupon(String response) {
        showInformationMessage(getString(R.string.coupon_obtain), response);
    }

    @Override
    public void showProgressDialog() {
        mSweetAlertDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        // The null and isShowing check lets this be called when nothing is showing.
        if (mSweetAlertDialog != null && mSweetAlertDialog.isShowing()) {
            mSweetAlertDialog.dismiss();
        }
    }

    private void showInformationMessage(String title, String message) {
        // A new dialog is built for each message, so several can stack.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.NORMAL_TYPE);
        sweetAlertDialog.setTitleText(title);
        sweetAlertDialog.setContentText(message);
        sweetAlertDialog.show();
    }

    @Override
    public void showErrorAlert(String error) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText(getString(R.string.alert_title_error));
        sweetAlertDialog.setContentText(error);
        sweetAlertDialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the progress dialog from staying on screen while the fragment is not visible.
        if (mSweetAlertDialog != null) {
            mSweetAlertDialog.dismiss();
        }
    }

    /**
     * Text before the first newline is scaled to 1.35. Everything from that newline on is scaled
     * to 0.9 and greyed. For a 12-character text whose first newline is at index 7, characters 0–7
     * are large and 7–12 are small and grey. Callers must include a newline.
     */
    private Spannable formatTitleDialog(String text) {
        Spannable spannableTitle = new SpannableString(text);
        spannableTitle.setSpan(new RelativeSizeSpan(1.35f), 0,
                text.indexOf("\n"), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableTitle.setSpan(new RelativeSizeSpan(.9f), text.indexOf("\n"),
                text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        spannableTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.greyTextFavorite)),
                text.indexOf("\n"), text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return spannableTitle;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from settings, the location flow restarts only if GPS is now on. manager was
        // set by the isGpsActivated call made before the prompt.
        if (requestCode == REQUEST_CODE_LOCATION && manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            initMap();
        }

        // Request code 100 comes from the detail and rate screens launched in showNearby; an OK
        // result reloads the second section.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            loadSecondSection();
        }
    }

    @Override
    public void showNearby(List<Object> list) {
        // Null means the request failed; an empty list means nothing was found.
        if (list == null) {
            rvNearbyJobs.setAdapter(new EmptyAdapter(getString(R.string.error_generic)));
            return;
        }

        if (list.isEmpty()) {
            // The empty message refers to workshops when the workshop category is known and to
            // jobs otherwise.
            String message = workShop == null ? getString(R.string.no_nearby_jobs) : getString(R.string.no_nearby_workshops);
            rvNearbyJobs.setAdapter(new EmptyAdapter(message));
            return;
        }

        // Posts open the request detail and workshops open the rating screen. Both use request
        // code 100, so an OK result refreshes this list.
        NearlyJobsAdapterHome adapter = new NearlyJobsAdapterHome(list, new NearlyJobsAdapterHome.ItemOnClick() {
            @Override
            public void onClickPost(PostResponse postResponse) {
                Intent intent = new Intent(getContext(), DetailRequestProviderActivity.class);
                intent.putExtra("ARG_REQUEST_SERVICE", new RequestService(postResponse));
                startActivityForResult(intent, 100);
            }

            @Override
            public void onClickWorkShop(ServiceProvider serviceProvider) {
                Intent intent = new Intent(getContext(), RateActivity.class);
                intent.putExtra("ARG_SERVICE_PROVIDER", serviceProvider);
                startActivityForResult(intent, 100);
            }
        });
        adapter.setWidth(getViewWidth(3.8f));
        rvNearbyJobs.setAdapter(adapter);
    }

    /**
     * Request permissions location
     */
    private void requestMyLocation() {
        // The fragment may already be detached when the permission dialog's callback fires.
        if (getActivity() == null) {
            return;
        }

        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(granted -> {
                    // Continues if the request was granted or coarse permission is already held;
                    // errors are shown as a toast.
                    if (granted || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // Connecting is asynchronous; connectionCallbacks continues the flow once
                        // the connection is up.
                        locationManager.enableLocation(getActivity(), connectionCallbacks);
                    }
                }, throwable -> Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show());
    }

    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(@Nullable Bundle bundle) {
            // A reconnect does not ask for a new fix once a location is known.
            if (mCurrentLocation == null) {
                locationManager.requestMyLocation(getActivity(), locationCallback);
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            // After a suspension it reconnects, which leads back to onConnected.
            locationManager.connectWithGoogle();
        }
    };

    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location location = locationResult.getLastLocation();
            // Fixes that arrive after the view is destroyed are dropped. This keeps the presenter
            // and labels from being touched on a dead view.
            if (location != null && view != null) {
                mCurrentLocation = location;
                EquineApplication.getInstance().setCurrentLocation(location);

                // The host activity of either type gets the location to load its advertising.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).getAdvertising(location);
                }

                if (getActivity() instanceof MainProviderActivity) {
                    ((MainProviderActivity) getActivity()).getAdvertising(location);
                }

                // Workshops load here only if categories came first; otherwise showCategory starts
                // the load.
                if (isClient) {
                    if (workShop != null) {
                        mPresenter.getWorkShop(location, workShop);
                    }
                }

                // The label is updated last, after the rest of the screen has the new location.
                showNameLocation(location.getLatitude(), location.getLongitude());
            }
        }
    };

    /**
     * Returns the screen width divided by ratio, rounded to the nearest pixel. A 720 px width with
     * 3.8 gives 189.
     */
    private Integer getViewWidth(Float ratio) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        return Math.round(width / ratio);
    }

}
