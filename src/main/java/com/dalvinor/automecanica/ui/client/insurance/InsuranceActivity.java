/*
 * Screen that lists Insurance records fetched by InsurancePresenter. onCreate binds the views and
 * asks the presenter to load. The presenter calls back through the InsuranceContract.View methods
 * to show and hide a progress dialog, report errors and deliver the list. The list is shown in a
 * RecyclerView, with its size written to insuranceCant. Tapping an item opens
 * DetailRequestActivity, and a result with request code 10 and data triggers a reload.
 */
package com.dalvinor.automecanica.ui.client.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.dalvinor.automecanica.BaseEquineActivity;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.InsuranceAdapter;
import com.dalvinor.automecanica.data.entity.Insurance;
import com.dalvinor.automecanica.ui.client.detailRequest.DetailRequestActivity;
import com.dalvinor.automecanica.utils.analytics.UtilFirebaseAnalytics;

import java.util.List;

@Deprecated
public class InsuranceActivity extends BaseEquineActivity implements InsuranceContract.View {

    private InsurancePresenter mPresenter;
    private RecyclerView mRecyclerView;
    private TextView insuranceCant;
    private SweetAlertDialog mSweetAlertDialog;
    private InsuranceAdapter adapter;
    FloatingActionButton fabDialog;

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button and closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance);
        setupToolbar();
        mRecyclerView = findViewById(R.id.mRecyclerView);
        insuranceCant = findViewById(R.id.insuranceCant);
        fabDialog = findViewById(R.id.fabDialog);
        // The presenter must exist before getMyInsurance runs, and the views must already be bound
        // because the presenter's first callback shows the progress dialog right away.
        mPresenter = new InsurancePresenter(this, this);
        mPresenter.getMyInsurance();
        // InformationDialog picks its dialog_insurance layout because this activity is the one
        // passed in.
        fabDialog.setOnClickListener(view -> openTowingDialog());
    }

    @Override
    protected void onDestroy() {
        // Disposing the request here stops a late result reaching a destroyed activity.
        mPresenter.onDestroy();
        super.onDestroy();
    }

    private void openTowingDialog() {
        InformationDialog dialog = new InformationDialog();
        dialog.showDialog(this);
    }

    @Override
    public void showProgressDialog() {
        // Each call creates a fresh dialog and keeps it in the field so hideProgressDialog can
        // reach it, so hideProgressDialog needs a prior showProgressDialog.
        mSweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        mSweetAlertDialog.setTitleText(getString(R.string.app_name));
        mSweetAlertDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        mSweetAlertDialog.dismiss();
    }

    @Override
    public void showErrorAlert(String message) {
        SweetAlertDialog mSweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        mSweetAlertDialog.setTitleText(getString(R.string.alert_title_error));
        mSweetAlertDialog.setContentText(message);
        mSweetAlertDialog.show();
    }

    private void setupToolbar() {
        Toolbar mToolbar = findViewById(R.id.mToolbar);
        TextView mTitle = findViewById(R.id.mTitle);
        ImageView mSlogan = findViewById(R.id.mSlogan);
        mTitle.setVisibility(View.VISIBLE);
        mSlogan.setVisibility(View.GONE);
        mTitle.setText(getString(R.string.seguros));
        setSupportActionBar(mToolbar);
        // The action bar's own title is blanked so only the custom mTitle text is shown.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void showMyInsurance(List<Insurance> insurance) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // A null or empty list clears the adapter, so the count shows 0 and the list stays empty.
        if (insurance != null && !insurance.isEmpty()) {
            adapter = new InsuranceAdapter(insurance, insurance1 -> {
                // Each tap logs the chosen Insurance under the "seguro" key, then passes it to
                // DetailRequestActivity as the "Insurance" extra.
                new UtilFirebaseAnalytics(InsuranceActivity.this).sendUserInfo("seguro", insurance1);
                Intent mIntent = new Intent(InsuranceActivity.this, DetailRequestActivity.class);
                mIntent.putExtra("Insurance", insurance1);
                startActivity(mIntent);
            });

        } else {
            adapter = null;
        }
        String cant = String.valueOf(adapter != null ? adapter.getItemCount() : 0);
        insuranceCant.setText(cant);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onClickCancel() {

    }


    //Metodo para refrescar el listado.
    public void refreshRequest() {
        mPresenter.getMyInsurance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 with a non-null result Intent reloads the list; other results get
        // only the super call.
        if (requestCode == 10 && data != null) {
            refreshRequest();
        }
    }
}
