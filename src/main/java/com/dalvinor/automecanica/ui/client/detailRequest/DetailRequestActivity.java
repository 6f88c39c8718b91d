/*
 * Shows the details of one provider, either a crane or an insurance entry passed in the launching
 * intent, with its logo, description, toolbar name and a list of contact rows built by
 * DetailRequestPresenter. Tapping a web or email row hands it to another app. The view methods let
 * the presenter show progress and errors, and onUpdateSuccess makes back navigation return a
 * result so the caller can refresh.
 */
package com.dalvinor.automecanica.ui.client.detailRequest;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.BaseEquineActivity;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.DetailRequestItem;
import com.dalvinor.automecanica.data.entity.DetailRequestObject;
import com.dalvinor.automecanica.data.entity.RequestService;

@Deprecated
public class DetailRequestActivity extends BaseEquineActivity implements DetailRequestContract.View, DetailRequestAdapter.OnClickItem {

    /**
     * Extra keys; a DetailRequestObject under CRANE takes priority over one under INSURANCE.
     */
    public static final String CRANE = "Crane";
    public static final String INSURANCE = "Insurance";
    public static final String ARG_REQUEST_SERVICE = "ARG_REQUEST_SERVICE";
    /**
     * In this class it is only the result code set in onBackPressed.
     */
    public static final int REQUEST_CODE = 10;
    public static final String ARG_SHOW_EDIT = "ARG_SHOW_EDIT";
    public static final String ARG_HIDE_BUTTON = "ARG_HIDE_BUTTON";
    TextView mDescription;
    public DetailRequestObject detailRequestObject;
    private DetailRequestPresenter mPresenter;
    private ImageView mPhoto;
    private RecyclerView mRecyclerView;
    private DetailRequestAdapter detailRequestAdapter;
    private Toolbar mToolbar;
    private SweetAlertDialog mSweetAlertDialog;
    /**
     * Set by onUpdateSuccess; once true, leaving the screen reports a result.
     */
    private boolean mustUpdate = false;
    private Menu menu;
    /**
     * True only when the object came under CRANE; it turns on the rating bar.
     */
    private boolean isCrane = false;
    /**
     * A request (category "9") passed under ARG_REQUEST_SERVICE, shown when no crane or insurer
     * came.
     */
    private RequestService requestService;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_request);

        mPresenter = new DetailRequestPresenter(this, this);

        mPhoto = findViewById(R.id.mPhoto);
        mDescription = findViewById(R.id.mDescription);
        mRecyclerView = findViewById(R.id.mRecyclerView);

        // getExtras must be non-null. Without a CRANE extra the INSURANCE one is read, which may
        // also be null; the null checks in the later steps cover that.
        if (getIntent().getExtras().getParcelable(CRANE) != null) {
            detailRequestObject = getIntent().getExtras().getParcelable(CRANE);
            isCrane = true;
        } else {
            detailRequestObject = getIntent().getExtras().getParcelable(INSURANCE);
        }
        requestService = getIntent().getParcelableExtra(ARG_REQUEST_SERVICE);

        // Must follow the extras step, since it reads both detailRequestObject and isCrane.
        completeDataInsurance();
        setRecycler();
        setupToolbar();
    }

    private void setRecycler() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        detailRequestAdapter = new DetailRequestAdapter(mPresenter.getList(detailRequestObject));
        detailRequestAdapter.setOnClickItem(this);
        mRecyclerView.setAdapter(detailRequestAdapter);
    }


    private void completeDataInsurance() {
        mDescription.setText(detailRequestObject != null ? detailRequestObject.getDescription()
                : requestService != null ? requestService.getDescription() : "-");
        // A request shows its picture; with a non-null object, getLogo must also be non-null. An
        // empty logo falls back to the app logo.
        String logo = detailRequestObject != null ? detailRequestObject.getLogo() : requestService != null ? requestService.getUrl() : null;
        if (logo != null && !logo.isEmpty())
            Glide.with(mPhoto.getContext())
                    .load(logo)
                    .dontAnimate()
                    .placeholder(R.drawable.circle_gray)
                    .into(mPhoto);
        else
            mPhoto.setImageResource(R.drawable.ic_logo);

        // Clipping to the outline needs API 21; older devices show the unclipped image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPhoto.setClipToOutline(true);
        }

        if (isCrane) {
            RatingBar ratingBar = findViewById(R.id.mRatingBar);
            ratingBar.setVisibility(View.VISIBLE);
            // Here detailRequestObject is non-null, since isCrane is set only from a non-null
            // CRANE extra.
            ratingBar.setRating(detailRequestObject.getRating());
        }
    }

    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.mToolbar);
        TextView title = findViewById(R.id.mTitle);
        ImageView mSlogan = findViewById(R.id.mSlogan);
        title.setVisibility(View.VISIBLE);
        mSlogan.setVisibility(View.GONE);

        title.setText(detailRequestObject != null ? detailRequestObject.getName()
                : requestService != null ? requestService.getTitle() : null);


        setSupportActionBar(mToolbar);
        // The name goes in the custom mTitle view, so the action bar's own title is cleared.
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar Up arrow through onBackPressed so it also reports a result after an
        // update.
        onBackPressed();
        return super.onSupportNavigateUp();
    }


    @Override
    public void showProgressDialog() {
        mSweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(getString(R.string.app_name));
        mSweetAlertDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        // Assumes showProgressDialog ran first, since it hides the dialog created there.
        mSweetAlertDialog.dismiss();
    }

    @Override
    public void showErrorAlert(String message) {
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText(getString(R.string.alert_title_error));
        pDialog.setContentText(message);
        pDialog.show();
    }

    @Override
    public void onUpdateSuccess() {
        mustUpdate = true;
    }

    @Override
    public void onBackPressed() {
        if (mustUpdate) {
            Intent intent = new Intent();
            // Sets REQUEST_CODE (10) as the result code with an empty intent; without an update
            // the default back handling runs and no result is set here.
            setResult(REQUEST_CODE, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The edit menu appears only when ARG_SHOW_EDIT is true; the method returns true either
        // way, so the menu is shown and is empty when nothing was inflated.
        if (getIntent().getBooleanExtra(ARG_SHOW_EDIT, false)) {
            getMenuInflater().inflate(R.menu.menu_edit_request, menu);
            this.menu = menu;
        }

        return true;
    }

    @Override
    public void onClickItem(DetailRequestItem item) {
        // Rows are matched by their localized title, the same strings DetailRequestPresenter uses;
        // the web row's text opens as a URL, the email row's as a mailto address, and other rows
        // do nothing on tap.
        try {
            if (item.getTitle().equals(getString(R.string.web))) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getDescription())));
            } else if (item.getTitle().equals(getString(R.string.email_profile))) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("mailto:" + item.getDescription()));
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            // No app can open this row; the tap does nothing.
        }
    }

}
