/*
 * Shows one of the client's requests, read from the intent, and lets the client delete or edit it.
 * onCreate binds the views and calls setValues, which fills in the category, description, vehicle,
 * formatted dates and an image pager. Deleting calls deletePost and, on success, returns
 * RESULT_OK. Editing opens CreateRequestActivity for a result; when that reports RESULT_OK, this
 * screen also returns RESULT_OK and closes, so the caller knows to reload.
 */
package com.dalvinor.automecanica.general.requests;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.dalvinor.automecanica.BaseEquineActivity;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.MyRequestAdapter;
import com.dalvinor.automecanica.data.entity.RequestService;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.DeleteRequest;
import com.dalvinor.automecanica.data.remote.requests.Image;
import com.dalvinor.automecanica.ui.client.createRequest.CreateRequestActivity;
import com.dalvinor.automecanica.ui.client.main.myVehicles.create.ImageReSizeActivity;
import com.rd.PageIndicatorView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SeeRequestActivity extends BaseEquineActivity {

    public static final String INTENT_REQUEST = "request";
    /**
     * Request code for the edit screen, checked in onActivityResult.
     */
    public static final int REQUEST_CODE_UPDATE = 659;

    ImageView mEdit;
    TextView mCategoria;
    TextView mDescription;
    TextView mTextVehicle;
    TextView mDateFrom;
    TextView mDateTo;
    Toolbar mToolbar;
    TextView mTitle;
    ViewPager mViewPager;
    PageIndicatorView mPagerIndicator;

    private RequestService requestService;
    /**
     * Holds the delete call so that onDestroy can dispose it; only the latest call is kept.
     */
    private Disposable disposable = null;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Disposing stops the delete callback from calling setResult or onBackPressed on a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_request);
        mEdit = findViewById(R.id.mEdit);
        mCategoria = findViewById(R.id.mCategoria);
        mDescription = findViewById(R.id.mDescription);
        mTextVehicle = findViewById(R.id.mTextVehicle);
        mDateFrom = findViewById(R.id.mDateFrom);
        mDateTo = findViewById(R.id.mDateTo);
        mToolbar = findViewById(R.id.mToolbar);
        mTitle = findViewById(R.id.mTitle);

        mTitle.setText(getString(R.string.reparacion));

        mViewPager = findViewById(R.id.mViewPager);
        mPagerIndicator = findViewById(R.id.mPageIndicatorView);

        // This is null when the intent lacks the extra, and setValues then stops after setting up
        // the toolbar.
        requestService = getIntent().getParcelableExtra(INTENT_REQUEST);
        // The mPost button finishes the request by deleting it on the server.
        findViewById(R.id.mPost).setOnClickListener(v -> finishPost());

        mEdit.setVisibility(View.VISIBLE);

        setValues();
    }

    private void finishPost() {
        // The id is sent as a string inside DeleteRequest. On success, RESULT_OK is set before
        // going back so that MyRequestsFragment reloads; a failure is only logged and the screen
        // stays open.
        disposable = EquineServices.getServiceClientEquine().deletePost(new DeleteRequest(Integer.toString(requestService.getId())))
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    setResult(Activity.RESULT_OK);
                    Log.d("Success", "FINISH POST");
                    SeeRequestActivity.this.onBackPressed();
                }, throwable -> {
                    Log.d("ERROR", "FINISH POST");
                });
    }

    private void setValues() {
        // The toolbar is set up before the null check, so the back arrow works even when there is
        // no request.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        getSupportActionBar().setTitle(null);


        if (requestService == null) return;

        mCategoria.setText(requestService.getCategory().getName());
        mDescription.setText(requestService.getDescription());
        // A missing vehicle gives an empty string, and the check below then hides the row.
        mTextVehicle.setText(requestService.getVehicle() != null ? requestService.getVehicle().getInfoVehicle() : "");
        if(mTextVehicle.getText().equals(""))
            mTextVehicle.setVisibility(View.GONE);

        // Both dates get fixed Spanish prefixes; an empty result from getFormatDate leaves only
        // the prefix.
        String fromDate = getFormatDate(requestService.getStartDate());
        mDateFrom.setText("Publicado el " + fromDate);

        String toDate = getFormatDate(requestService.getEndDate());
        mDateTo.setText("Activo hasta el " + toDate);

        // Edit passes the request along and forwards the category list this screen received, so
        // CreateRequestActivity gets the same categories that MyRequestsFragment supplied.
        mEdit.setOnClickListener((View v) -> {
            Intent intent = new Intent(this, CreateRequestActivity.class);
            intent.putExtra("ARG_REQUEST_SERVICE", requestService);
            ArrayList<Parcelable> categories = getIntent().getParcelableArrayListExtra("listCategories");
            intent.putParcelableArrayListExtra("listCategories", categories);
            startActivityForResult(intent, REQUEST_CODE_UPDATE);
        });

        // Tapping an image opens the full-size viewer at that position, with the whole image list.
        MyRequestAdapter myRequestAdapter = new MyRequestAdapter(requestService.getListImages());
        myRequestAdapter.setOnClickItem(new MyRequestAdapter.OnClickItem() {
            @Override
            public void onPhotos(ArrayList<Image> listImages, int position) {
                Intent intent = new Intent(getApplicationContext(), ImageReSizeActivity.class);
                intent.putParcelableArrayListExtra("list images", listImages);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        mViewPager.setAdapter(myRequestAdapter);
        // The indicator shows only when there is more than one image; one image or none hides it.
        // getListImages must not return null.
        if (requestService.getListImages().size() > 1) mPagerIndicator.setCount(requestService.getListImages().size());
        else mPagerIndicator.setVisibility(View.GONE);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and reformats it as "dd MMM yyyy" in the default locale, then
     * lowercases everything after the first character. The first character is a day digit, so
     * toUpperCase leaves it unchanged and the month abbreviation ends up lowercase. Null, empty or
     * unparseable input gives an empty string.
     */
    private String getFormatDate(String date) {
        if (date == null || date.isEmpty()) {
            return "";
        } else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date parsedDate = sdf.parse(date);
                date = new SimpleDateFormat("dd MMM yyyy").format(parsedDate);
                date = date.substring(0, 1).toUpperCase() + date.substring(1).toLowerCase();

                return date;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Only RESULT_OK from the edit screen is relayed. After an edit the request shown here may be
     * out of date, so the screen closes and the caller reloads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_UPDATE) {
            setResult(Activity.RESULT_OK);
            onBackPressed();
        }
    }
}
