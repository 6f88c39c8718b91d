/*
 * Drives the client's documents screen: a list built by DocumentsPresenter, with a progress dialog
 * while vehicles load and an error alert or error row when loading fails. onCreate wires the
 * views, creates the presenter and asks it for documents, and the presenter then calls back into
 * the View methods here. Tapping a document image opens ImageReSizeActivity with that image's URL.
 * onDestroy tells the presenter to drop its pending request.
 */
package com.dalvinor.automecanica.ui.client.documents;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvinor.automecanica.BaseEquineActivity;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.EmptyAdapter;
import com.dalvinor.automecanica.ui.client.main.myVehicles.create.ImageReSizeActivity;

import java.util.ArrayList;

public class DocumentsActivity extends BaseEquineActivity implements DocumentsContract.View, DocumentsAdapter.OnClickItem {

    private SweetAlertDialog mSweetAlertDialog;
    private DocumentsPresenter mPresenter;

    RecyclerView mRecyclerView;
    private Toolbar mToolbar;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the presenter's subscriptions, so a response arriving after this point is not
        // delivered to this activity.
        mPresenter.destroyActivity();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents);

        // Created before the presenter runs, because getDocuments calls showProgressDialog at once
        // and needs a dialog to exist.
        mSweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText(getString(R.string.app_name));

        mToolbar = findViewById(R.id.mToolbar);
        mRecyclerView = findViewById(R.id.mRecyclerView);

        setupToolbar();

        mPresenter = new DocumentsPresenter(this, this);

        //Init list
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        mPresenter.getDocuments();

    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Clears the action bar's own title; the visible heading comes from the mTitle text view
        // set on the next line.
        setTitle(null);
        ((TextView) findViewById(R.id.mTitle)).setText(getString(R.string.documentacion));
    }

    @Override
    public void showProgressDialog() {
        // The isShowing check keeps repeated calls from showing a dialog that is already on
        // screen.
        if (mSweetAlertDialog != null && !mSweetAlertDialog.isShowing()) {
            mSweetAlertDialog.show();
        }
    }

    @Override
    public void hideProgressDialog() {
        mSweetAlertDialog.dismiss();
    }

    @Override
    public void showErrorAlert(String message) {
        SweetAlertDialog alertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        alertDialog.setTitleText(getString(R.string.alert_title_error));
        alertDialog.setContentText(message);
        alertDialog.show();
    }

    @Override
    public void setAdapterError(String message) {
        // Replaces whatever adapter the list had with an EmptyAdapter holding the message, so
        // documents shown earlier disappear.
        mRecyclerView.setAdapter(new EmptyAdapter(message));
    }

    @Override
    public void showDocuments(ArrayList<ItemDocument> listItemDocuments) {
        DocumentsAdapter adapter = new DocumentsAdapter(listItemDocuments, this);
        adapter.setOnClickItem(this);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onClickPhoto(ImageView image, String imageUrl, int pos) {
        // Images without a URL open nothing.
        if (imageUrl == null || imageUrl.isEmpty()) {
            return;
        }

        Intent intent = new Intent(this, ImageReSizeActivity.class);
        intent.putExtra("url", imageUrl);

        // Shared-element transitions need API 21. Below that level the viewer opens without the
        // animation and without the buttonShare extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, image, "image");
            // Position 1 is the row with the user's own DNI and registro images. Every vehicle row
            // sets the share flag.
            if(pos != 1) {
                intent.putExtra("buttonShare", true);
            }
            startActivity(intent, options.toBundle());
        } else {
            startActivity(intent);
        }

    }
}
