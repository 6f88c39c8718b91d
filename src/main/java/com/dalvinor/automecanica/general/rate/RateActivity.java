/*
 * Profile of a service provider: its data, call, favourite, booking a turn, rating and reporting,
 * its coupons (claimed or redeemed through RatePresenter) and its reviews (the hosted
 * ReviewFragment, which also opens SendReviewDialog). Opened with a posted job instead
 * (ARG_REQUEST_SERVICE), it shows that job and its client and only offers the call.
 */
package com.dalvinor.automecanica.general.rate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.RequestService;
import com.dalvinor.automecanica.data.entity.Review;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.FavGarageRequest;
import com.dalvinor.automecanica.dialog.RateProviderDialog;
import com.dalvinor.automecanica.dialog.ReportProviderDialog;
import com.dalvinor.automecanica.ui.BaseActivity;
import com.dalvinor.automecanica.ui.client.main.promotion.PromotionsAdapter;
import com.dalvinor.automecanica.ui.client.main.requestTurn.RequestTurnActivity;
import com.dalvinor.automecanica.ui.serviceProvider.profile.ReviewFragment;

import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Works in one of two modes picked from the intent extras in onCreate. In provider mode it also
 * receives the coupon and rating callbacks from RatePresenter.
 */
public class RateActivity extends BaseActivity implements RateContract.View {

    public static final String ARG_SERVICE_PROVIDER = "ARG_SERVICE_PROVIDER";
    public static final String ARG_REQUEST_SERVICE = "ARG_REQUEST_SERVICE";
    public static final String BEFORE_ACTIVITY_MAP = "BEFORE_ACTIVITY_MAP";
    /**
     * Request code for the turn booking screen, matched in onActivityResult.
     */
    public static final int REQUEST_TURN = 301;

    private RatePresenter mPresenter;
    private ServiceProvider mProvider;
    private RequestService mRequestService;

    private CheckBox mCheckFavorite;
    private AppCompatRatingBar mRateBar;
    private RecyclerView mRecyclerCoupons;
    private ProgressBar mProgressCoupons;
    private TextView mEmptyCoupons;

    /**
     * The favourite request in progress, owned by this activity and not by the presenter, so it is
     * disposed here and when the checkbox is toggled again.
     */
    private Disposable mFavoriteDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);

        // The presenter is created before the extras are checked because onDestroy calls it
        // without a null check, and onDestroy still runs after the finish() below.
        mPresenter = new RatePresenter(this, this);
        // getParcelableExtra returns null when the extra is absent, which the mode checks below
        // rely on.
        mProvider = getIntent().getParcelableExtra(ARG_SERVICE_PROVIDER);
        mRequestService = getIntent().getParcelableExtra(ARG_REQUEST_SERVICE);

        mCheckFavorite = findViewById(R.id.mCheckFavorite);
        mRateBar = findViewById(R.id.mRateBar);
        mRecyclerCoupons = findViewById(R.id.mRecyclerCoupons);
        mProgressCoupons = findViewById(R.id.mProgressCoupons);
        mEmptyCoupons = findViewById(R.id.mEmptyCoupons);

        // Provider mode wins when both extras are present; with neither, the screen closes
        // straight away.
        if (mProvider != null) {
            setUpToolbar(findViewById(R.id.mToolbar), findViewById(R.id.mTitle), getString(R.string.provider_profile));
            showProvider(savedInstanceState);
        } else if (mRequestService != null) {
            setUpToolbar(findViewById(R.id.mToolbar), findViewById(R.id.mTitle), getString(R.string.request));
            showRequest();
        } else {
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Disposes the presenter's requests; the favourite request is not the presenter's, so it
        // is disposed separately below.
        mPresenter.onDestroy();
        if (mFavoriteDisposable != null) {
            mFavoriteDisposable.dispose();
        }
        super.onDestroy();
    }

    private boolean isClient() {
        // A stored user in AppPreference counts as a client; with none stored, the client-only
        // actions are hidden.
        return AppPreference.getUser(this) != null;
    }

    private void showProvider(Bundle savedInstanceState) {
        List<Category> categories = mProvider.getCategory();
        // Only the first category is shown. A null list, an empty list or a null first entry gives
        // null, which fillHeader hides.
        String category = categories != null && !categories.isEmpty() && categories.get(0) != null
                ? categories.get(0).getName() : null;
        fillHeader(mProvider.getName(), category, mProvider.getPicture(), mProvider.getAddress(),
                mProvider.getPhoneNumber(), mProvider.getDescription());

        RatingBar ratingBar = findViewById(R.id.mRatingBar);
        // A rating text of "3.5" fills three and a half stars; a missing or malformed value shows
        // zero.
        ratingBar.setRating(parseRating(mProvider.getRating()));

        findViewById(R.id.mCall).setOnClickListener(v -> call(mProvider.getPhoneNumber()));

        // Only clients keep favourites and book turns, as in PreviewProviderDialog.
        if (isClient()) {
            // The stored state is set before the listener is attached, so showing it does not send
            // a favourite request.
            mCheckFavorite.setChecked(mProvider.getFavorite());
            mCheckFavorite.setOnCheckedChangeListener((button, checked) -> callToApiFavorite(checked));
            findViewById(R.id.mRequestTurn).setOnClickListener(v -> {
                Intent intent = new Intent(this, RequestTurnActivity.class);
                intent.putExtra("PROVIDER", mProvider);
                // Started for a result so that a booked turn can close this screen too (see
                // onActivityResult).
                startActivityForResult(intent, REQUEST_TURN);
            });
        } else {
            mCheckFavorite.setVisibility(View.GONE);
            findViewById(R.id.mRequestTurn).setVisibility(View.GONE);
        }

        // With stars chosen the rating is sent here; with none, the rating dialog lets the user pick them.
        findViewById(R.id.mRate).setOnClickListener(v -> {
            if (mRateBar.getRating() > 0) {
                mPresenter.rate(mRateBar.getRating(), null, mProvider);
            } else {
                new RateProviderDialog(this, mProvider).show();
            }
        });
        findViewById(R.id.mReport).setOnClickListener(v -> new ReportProviderDialog(this, mProvider).show());

        mRecyclerCoupons.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerCoupons.setNestedScrollingEnabled(false);
        // The provider id text is converted once, for example "42" to 42, and the same number is
        // used for the coupons and the reviews.
        Integer providerId = Integer.valueOf(mProvider.getId());
        mPresenter.getCoupons(providerId);

        ReviewFragment reviewFragment = new ReviewFragment();
        reviewFragment.setmProviderId(providerId);
        // replace() leaves exactly one ReviewFragment in the container, even if this runs again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mReviewsContainer, reviewFragment)
                .commit();
    }

    private void showRequest() {
        UserClient client = mRequestService.getUserClient();
        String clientName = client != null ? client.getCompleteName() : null;
        // The job's own image is used first, then the client's picture, and with neither the
        // header shows the placeholder.
        String picture = mRequestService.getUrl() != null ? mRequestService.getUrl() : client != null ? client.getUrl() : null;
        // With no client the phone is null, so tapping call only shows the no-phone toast.
        String phone = client != null ? client.getMobile() : null;
        // The subtitle reads as posted by the client's name; with no client name it is null and
        // the view is hidden.
        fillHeader(mRequestService.getTitle(), clientName != null ? getString(R.string.posted_by, clientName) : null,
                picture, mRequestService.getCity(), phone, mRequestService.getDescription());

        findViewById(R.id.mRatingBar).setVisibility(View.GONE);
        mCheckFavorite.setVisibility(View.GONE);
        findViewById(R.id.mRequestTurn).setVisibility(View.GONE);
        // Hiding these views and never calling getCoupons or adding ReviewFragment leaves only the
        // header and the call button in request mode.
        findViewById(R.id.mProviderSection).setVisibility(View.GONE);

        findViewById(R.id.mCall).setOnClickListener(v -> call(phone));
    }

    /**
     * Fills the header shared by both modes: the name is always set, and each other text view is
     * hidden when its value is null or empty.
     */
    private void fillHeader(String name, String subtitle, String picture, String address, String phone, String description) {
        ((TextView) findViewById(R.id.mName)).setText(name);
        setTextOrHide(R.id.mCategory, subtitle);
        setTextOrHide(R.id.mAddress, address);
        setTextOrHide(R.id.mPhone, phone);
        setTextOrHide(R.id.mDescription, description);

        ImageView photo = findViewById(R.id.mPhoto);
        // A null or empty URL skips Glide and sets the placeholder directly; otherwise the
        // placeholder shows until the image loads.
        if (picture != null && !picture.isEmpty()) {
            Glide.with(this).load(picture).placeholder(R.drawable.placeholder_provider).dontAnimate().into(photo);
        } else {
            photo.setImageResource(R.drawable.placeholder_provider);
        }
    }

    /**
     * Only hides; a hidden view is never made visible again here, which works because each header
     * view is filled once per screen.
     */
    private void setTextOrHide(int id, String text) {
        TextView view = findViewById(id);
        if (text == null || text.isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }

    private float parseRating(String rating) {
        try {
            // Null gives 0 without parsing, and any text that is not a number, such as "n/a", is
            // caught and also gives 0.
            return rating != null ? Float.parseFloat(rating) : 0f;
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * Logs the contact (only a stored client can, see RatePresenter.postProviderContact) and opens
     * the dialler with the number.
     */
    private void call(String phone) {
        // The check comes before the contact is logged, so no contact is recorded for a number
        // that cannot be dialled.
        if (phone == null || phone.isEmpty()) {
            Toast.makeText(this, R.string.no_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mProvider != null && isClient()) {
            mPresenter.postProviderContact(mProvider.getId());
        }
        // ACTION_DIAL opens the dialler with the number filled in and leaves placing the call to
        // the user.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    private void callToApiFavorite(boolean add) {
        // Disposing the previous request means that after quick toggles only the last one's result
        // updates the box and shows a toast.
        if (mFavoriteDisposable != null) {
            mFavoriteDisposable.dispose();
        }
        // Built from the stored client's id and the provider id parsed as an integer.
        FavGarageRequest request = new FavGarageRequest(AppPreference.getUser(this).getId(), Integer.parseInt(mProvider.getId()));
        mFavoriteDisposable = (add ? EquineServices.getServiceClientEquine().addFavorite(request)
                : EquineServices.getServiceClientEquine().removeFavorite(request))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // The stored favourite changes only on success, so the error path below can
                    // reset the box to it.
                    mProvider.setFavorite(add);
                    Toast.makeText(this, add ? R.string.favorite_added : R.string.favorite_removed, Toast.LENGTH_SHORT).show();
                }, throwable -> {
                    // The box goes back to the stored state without sending another request.
                    mCheckFavorite.setOnCheckedChangeListener(null);
                    mCheckFavorite.setChecked(mProvider.getFavorite());
                    mCheckFavorite.setOnCheckedChangeListener((button, checked) -> callToApiFavorite(checked));
                    Toast.makeText(this, R.string.error_generic, Toast.LENGTH_SHORT).show();
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A booked turn closes this screen with RESULT_OK so the caller can show the turns.
        if (requestCode == REQUEST_TURN && resultCode == RESULT_OK) {
            // Passes the booking on to this screen's caller before closing.
            setResult(RESULT_OK);
            finish();
        }
    }

    private void onClickCoupon(PromotionsAdapter.ItemAdapter item) {
        // Coupons are shown to anyone but can only be taken by a client; other taps do nothing.
        if (!isClient()) {
            return;
        }
        // Star coupons show their discount and name joined by " - "; plain coupons show only their
        // name.
        String text = item.getIsCouponStar()
                ? item.getCouponCuponStar().getDiscount() + " - " + item.getCouponCuponStar().getName()
                : item.getCoupon().getName();
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.get_coupon))
                .setContentText(text)
                .setCancelText(getString(R.string.cancel))
                .setConfirmText(getString(R.string.accept))
                .showCancelButton(true)
                .setConfirmClickListener(dialog -> {
                    dialog.dismissWithAnimation();
                    // Star coupons go to the presenter as the whole object, plain ones only by id,
                    // as two separate requests.
                    if (item.getIsCouponStar()) {
                        mPresenter.onAcceptGetDiscount(item.getCouponCuponStar());
                    } else {
                        mPresenter.couponRedeem(item.getCoupon().getId());
                    }
                })
                .show();
    }

    @Override
    public void displayCoupons(List<PromotionsAdapter.ItemAdapter> coupons) {
        mProgressCoupons.setVisibility(View.GONE);
        // An empty list shows the empty text but still sets an adapter below, so old items are
        // cleared.
        if (coupons.isEmpty()) {
            mEmptyCoupons.setText(R.string.empty_coupons);
            mEmptyCoupons.setVisibility(View.VISIBLE);
        } else {
            mEmptyCoupons.setVisibility(View.GONE);
        }
        // The adapter gets its own copy of the list, and taps on items are passed to
        // onClickCoupon.
        mRecyclerCoupons.setAdapter(new PromotionsAdapter(new ArrayList<>(coupons), this::onClickCoupon));
    }

    @Override
    public void onRateSuccess() {
        // Marks the screen's result as OK for the caller, but the screen stays open.
        setResult(RESULT_OK);
        Toast.makeText(this, R.string.rate_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(String s) {
        // Errors reported by the presenter are shown as text in the coupon area, not in a dialog.
        mProgressCoupons.setVisibility(View.GONE);
        mEmptyCoupons.setText(s);
        mEmptyCoupons.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccessAddCoupon() {
        showMessage(getString(R.string.coupon_added));
    }

    @Override
    public void showMessagePostCoupon(String message) {
        new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(getString(R.string.coupon_obtained))
                .setContentText(message)
                .show();
    }

    /**
     * This screen does not call RatePresenter.getReviews: the hosted ReviewFragment loads and lists
     * the reviews itself, so only the loader is closed here.
     */
    @Override
    public void displayReviews(List<Review> list) {
        mProgressCoupons.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingRecycler() {
        // Hides the empty text so it does not show under the progress bar while coupons load.
        mProgressCoupons.setVisibility(View.VISIBLE);
        mEmptyCoupons.setVisibility(View.GONE);
    }
}
