/*
 * Shows one service request to a provider and lets them save or unsave it, get map directions to
 * it, chat with its client and browse its photos. onCreate reads the RequestService parcel from
 * the launching intent, binds the views, fills them through setRequestData and setUserData, and
 * wires click listeners only when that parcel is present. Save and remove go through
 * DetailRequestProviderPresenter, which reports back through the contract's View callbacks. Those
 * callbacks flip the saved flag on the shared requestService, redraw the request section and set
 * updatePage. On back, updatePage decides whether the caller gets RESULT_OK so it can refresh its
 * own data.
 */
package com.dalvinor.automecanica.ui.serviceProvider.detailRequest;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.BaseEquineActivity;
import com.dalvinor.automecanica.EquineApplication;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.MyRequestAdapter;
import com.dalvinor.automecanica.data.entity.RequestService;
import com.dalvinor.automecanica.data.remote.requests.Image;
import com.dalvinor.automecanica.dialog.AlertDiscoverPhoneDialog;
import com.dalvinor.automecanica.ui.chat.ChatActivity;
import com.dalvinor.automecanica.ui.client.main.myVehicles.create.ImageReSizeActivity;
import com.rd.PageIndicatorView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DetailRequestProviderActivity extends BaseEquineActivity implements DetailRequestProviderContract.View {

    /**
     * Intent extra key under which the caller must put the RequestService parcel; without it the
     * screen stays unfilled and no buttons respond.
     */
    public static final String ARG_REQUEST_SERVICE = "ARG_REQUEST_SERVICE";
    public static final int REQUEST_CODE = 100;

    private Toolbar mToolbar;
    private DetailRequestProviderPresenter mPresenter;
    /**
     * Shared by all callbacks; its saved flag alone drives both the save/remove label and which
     * presenter call the save button makes.
     */
    private RequestService requestService;

    private SweetAlertDialog mSweetAlertDialog;

    private TextView mTitleRequest;
    private TextView mDescriptionRequest;
    private ImageView mPhotoUser;
    private TextView mNameDistance;
    private TextView mSaveRemove;
    private TextView mCity;
    private ViewPager mViewPager;
    private PageIndicatorView mPagerIndicator;
    private ConstraintLayout clViewPager;
    private TextView mCreatedOn;
    /**
     * Becomes true after any successful save or remove and never resets, so back navigation then
     * reports RESULT_OK to the caller.
     */
    private Boolean updatePage =false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_request_provider);
        // The toolbar is set up before anything else, so the up arrow exists even when no request
        // was passed.
        setupToolbar();

        // The activity is passed both as the view and as the context the presenter reads
        // preferences and strings from.
        mPresenter = new DetailRequestProviderPresenter(this, this);
        requestService = getIntent().getParcelableExtra(ARG_REQUEST_SERVICE);

        clViewPager = findViewById(R.id.clViewPager);
        mTitleRequest = findViewById(R.id.mTitleRequest);
        mDescriptionRequest = findViewById(R.id.mDescriptionRequest);
        mPhotoUser = findViewById(R.id.mPhotoUser);
        mNameDistance = findViewById(R.id.mNameDistance);
        mSaveRemove = findViewById(R.id.mSaveRemove);
        mCity = findViewById(R.id.mCity);
        mViewPager = findViewById(R.id.mViewPager);
        mPagerIndicator = findViewById(R.id.mPageIndicatorView);
        mCreatedOn = findViewById(R.id.mCreatedOn);

        // All data binding and every listener depend on this check; with a null request the views
        // keep their layout defaults.
        if (requestService != null) {
            setRequestData();
            setUserData();

            findViewById(R.id.mHowArrive).setOnClickListener(view -> {
                String latitude = requestService.getLatitude() + "";
                String longitude = requestService.getLongitude() + "";
                // daddr asks the maps URL for directions to the request's coordinates, e.g.
                // latitude -34.6 and longitude -58.4 give "daddr=-34.6,-58.4"; the system picks
                // the app that handles the link.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + latitude + "," + longitude));
                startActivity(intent);
            });

            findViewById(R.id.llSave).setOnClickListener(view -> {
                // The current flag picks the call; the flag itself flips only later, in
                // onSuccessSave or onSuccessRemove, once the server confirms.
                if (requestService.isSaved()) {
                    mPresenter.removePost(requestService);
                } else {
                    mPresenter.savePost(requestService);
                }
            });

            findViewById(R.id.mContainerChat).setOnClickListener(view -> {
                if (requestService.getUserClient() == null) return;
                Intent intent = new Intent(DetailRequestProviderActivity.this, ChatActivity.class);
                // The id is turned into text and back into an int so the extra is stored as an
                // int; the client's name and picture travel with it so the chat screen can show
                // the other party.
                intent.putExtra("PROVIDER_ID", Integer.parseInt(requestService.getUserClient().getId() + ""));
                intent.putExtra("PROVIDER_NAME", requestService.getUserClient().getCompleteName());
                intent.putExtra("PROVIDER_PICTURE", requestService.getUserClient().getUrl());
                startActivity(intent);
            });
        }



    }

    @Override
    protected void onDestroy() {
        // Disposing the request here stops a late result reaching a destroyed activity.
        mPresenter.onDestroy();
        super.onDestroy();
    }

    private void showAlertUpgrade() {
        AlertDiscoverPhoneDialog dialogDiscover = new AlertDiscoverPhoneDialog(this, requestService, new AlertDiscoverPhoneDialog.CallbackDialog() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent();
                intent.putExtra("UPGRADE",true);
                DetailRequestProviderActivity.this.setResult(REQUEST_CODE, intent);
                finish();
            }
            @Override
            public void onError() {

            }
        });
        dialogDiscover.setLabels(getString(R.string.title_reached_limit), getString(R.string.description_reached_limit), getString(R.string.submit_reached_limit), false);
        dialogDiscover.show();
    }

    private void showAlertDiscoverPhone() {
    }

    /**
     * Fills title, description, image pager, save label and creation date from requestService; it
     * runs again after each save or remove, which rebuilds the pager adapter as well as
     * relabeling.
     */
    private void setRequestData() {
        mTitleRequest.setText(requestService.getTitle());
        mDescriptionRequest.setText(requestService.getDescription());

        if (requestService.getListImages() != null && !requestService.getListImages().isEmpty()) {
            // Tapping a photo opens ImageReSizeActivity with the whole image list and the tapped
            // position.
            MyRequestAdapter adapter = new MyRequestAdapter(requestService.getListImages());
            adapter.setOnClickItem(new MyRequestAdapter.OnClickItem() {
                @Override
                public void onPhotos(ArrayList<Image> photos, int pos) {
                    Intent intent = new Intent(getApplicationContext(), ImageReSizeActivity.class);
                    intent.putParcelableArrayListExtra("list images", photos);
                    intent.putExtra("position", pos);
                    startActivity(intent);
                }
            });
            mViewPager.setAdapter(adapter);
            // The dot indicator only appears with two or more images; a single image gets the
            // pager without dots.
            if (requestService.getListImages().size() > 1)
                mPagerIndicator.setCount(requestService.getListImages().size());
            else
                mPagerIndicator.setVisibility(View.GONE);
        } else {
            // With no images the pager and dots are hidden and a placeholder view is shown
            // instead.
            mViewPager.setVisibility(View.GONE);
            mPagerIndicator.setVisibility(View.GONE);
            findViewById(R.id.mPlaceHolder).setVisibility(View.VISIBLE);
        }

        if (requestService.isSaved()) {
            mSaveRemove.setText(getString(R.string.remove_request));
        } else {
            mSaveRemove.setText(getString(R.string.save_request));
        }

        String date = "";
        // Server timestamps are parsed with a fixed US pattern, then shown as day/month/year
        // hours:minutes in the device locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        try {
            Date inputDate = formatter.parse(requestService.getCreatedDateTime());
            String time = outputFormat.format(inputDate);
            date = getString(R.string.created_time_on, time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mCreatedOn.setText(date);
    }

    /**
     * Fills the client's photo, the city and the name-plus-distance label; it does nothing at all
     * when the request has no client user.
     */
    private void setUserData() {
        if (requestService.getUserClient() == null) return;
        // Glide runs only for a non-empty URL; otherwise the image view keeps what the layout
        // gives it.
        if (requestService.getUserClient().getUrl() != null && !requestService.getUserClient().getUrl().isEmpty()) {
            Glide.with(this)
                    .load(requestService.getUserClient().getUrl())
                    .dontAnimate()
                    .placeholder(R.drawable.placeholder_provider)
                    .into(mPhotoUser);
        }
        mCity.setText(requestService.getCity());

        // The distance needs the app's current device location; when none is known the label shows
        // "- km" instead.
        Location location = EquineApplication.getInstance().getCurrentLocation();
        if (location != null) {
            Location destino = new Location("");
            destino.setLongitude(requestService.getLongitude());
            destino.setLatitude(requestService.getLatitude());

            float distance = location.distanceTo(destino);
            // Rounds to two decimals by formatting and reparsing, so the metres/kilometres check
            // below uses the rounded value.
            distance = Float.parseFloat(String.format(Locale.US, "%.2f", distance));

            String unidad = "";
            // Under 1000 the value is shown in metres, otherwise divided into kilometres; e.g.
            // 850.126 gives "a 850.13 metros", while 1234.567 rounds to 1234.57 and gives "a 1.23
            // km".
            if (distance < 1000)
                unidad = "a " + String.format(Locale.US, "%.2f", distance) + " metros";
            else
                unidad = "a " + String.format(Locale.US, "%.2f", (distance / 1000)) + " km";

            String stringDistance = requestService.getUserClient().getCompleteName() + "\n" + unidad;
            SpannableStringBuilder spannable = new SpannableStringBuilder(stringDistance);
            // Only the distance part, found by searching the full string for it, is coloured gray;
            // the name keeps the default colour.
            spannable.setSpan(new ForegroundColorSpan(mNameDistance.getResources().getColor(R.color.gray)), stringDistance.indexOf(unidad), stringDistance.indexOf(unidad) + unidad.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mNameDistance.setText(spannable, TextView.BufferType.SPANNABLE);
        } else {
            String stringDistance = requestService.getUserClient().getCompleteName() + "\n- km";
            SpannableStringBuilder spannable = new SpannableStringBuilder(stringDistance);
            // Same two-line layout as above, with the fixed "- km" text greyed.
            spannable.setSpan(new ForegroundColorSpan(mNameDistance.getResources().getColor(R.color.gray)), stringDistance.indexOf("- km"), stringDistance.indexOf("- km") + "- km".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mNameDistance.setText(spannable, TextView.BufferType.SPANNABLE);
        }

    }

    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.mToolbar);
        TextView mTitle = (TextView) findViewById(R.id.mTitle);
        ImageView mIvSlogan = (ImageView) findViewById(R.id.mSlogan);

        // The text title is hidden and the slogan image shown in its place, which is also why the
        // action bar title is blanked.
        mTitle.setVisibility(View.GONE);
        mIvSlogan.setVisibility(View.VISIBLE);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the up arrow through onBackPressed so it also reports updatePage to the caller.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void showProgressDialog() {
        // A new dialog is built on each call and stored, so hideProgressDialog dismisses the one
        // created most recently.
        mSweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText(getString(R.string.app_name));
        mSweetAlertDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        // Expects showProgressDialog to have run first, as the presenter does before every
        // request.
        mSweetAlertDialog.dismiss();
    }

    @Override
    public void showErrorAlert(String message) {
        SweetAlertDialog sDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        sDialog.setTitleText(getString(R.string.alert_title_error));
        sDialog.setContentText(message);
        sDialog.show();
    }

    @Override
    public void onSuccessSave() {
        // Runs after the server confirms; the local flag flips first so setRequestData shows the
        // remove label.
        requestService.setSaved(true);
        setRequestData();
        updatePage=true;
    }

    @Override
    public void onSuccessRemove() {
        requestService.setSaved(false);
        setRequestData();
        updatePage=true;
    }

    @Override
    public void onBackPressed() {
        // When something changed, the caller receives RESULT_OK and this screen closes; otherwise
        // the default back behaviour applies.
        if (updatePage){
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }

}
