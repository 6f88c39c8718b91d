/*
 * Shows the client's requested tow cranes. The presenter fetches them, driving the progress
 * dialog, the error alert and showMyRequests through the CraneContract.View callbacks.
 * showMyRequests rebuilds the adapter and the counter on each load. Tapping a crane records an
 * analytics event and opens DetailRequestActivity with the order in the "Crane" extra. The
 * floating button opens an InformationDialog, and a result with request code 10 that carries data
 * triggers a reload. onDestroy clears the presenter's subscriptions so that late responses no
 * longer reach this activity.
 */
package com.dalvinor.automecanica.ui.client.main.crane;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.dalvinor.automecanica.BaseEquineActivity;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.CraneAdapter;
import com.dalvinor.automecanica.data.entity.Crane;
import com.dalvinor.automecanica.data.entity.DetailRequestObject;
import com.dalvinor.automecanica.ui.client.detailRequest.DetailRequestActivity;
import com.dalvinor.automecanica.ui.client.insurance.InformationDialog;
import com.dalvinor.automecanica.utils.analytics.UtilFirebaseAnalytics;

import java.util.List;

/**
 * Ventana de Grúas solicitadas por el cliente
 */
public class CraneActivity extends BaseEquineActivity implements CraneContract.View, CraneAdapter.CallbackRequest {

    /**
     * Replaced on every load; it is null after a load that returned no cranes, so the counter
     * falls back to 0.
     */
    private CraneAdapter adapter;
    private CranePresenter mPresenter = new CranePresenter(this, this);

    private RecyclerView mList;
    private TextView towingCant;
    private SweetAlertDialog mSweetAlertDialog;

    FloatingActionButton fabDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crane);
        setupToolbar();

        mList = (RecyclerView) findViewById(R.id.mList);
        towingCant = findViewById(R.id.towingCant);
        fabDialog = findViewById(R.id.fabDialog);

        // The presenter takes this activity as both view and context; getMyCrane opens the
        // progress dialog and later calls back showMyRequests or showErrorAlert.
        mPresenter = new CranePresenter(this,this);
        mPresenter.getMyCrane();

        // The dialog is created anew on each tap and is given this activity as its host.
        fabDialog.setOnClickListener(v -> openTowingDialog());
    }

    private void openTowingDialog() {
        InformationDialog decisionDialog = new InformationDialog();
        decisionDialog.showDialog(this);
    }

    @Override
    public void showMyRequests(List<Crane> cranes) {
        // A new vertical layout manager is attached on each load, so a refresh replaces the
        // previous one.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mList.setLayoutManager(mLayoutManager);

        // Verifica si la lista que se le asignará a la grua está vacía o no
        if (cranes != null && !cranes.isEmpty()) {
            // The adapter is created only for a non-empty list; an empty or null result clears it.
            adapter = new CraneAdapter(cranes, order -> {
                // Registra el evento y abre el detalle de la grúa seleccionada
                new UtilFirebaseAnalytics(this).sendUserInfo("grua", order);
                Intent intent = new Intent(this, DetailRequestActivity.class);
                intent.putExtra("Crane", order);
                startActivity(intent);
            });
        } else {
            adapter = null;
        }

        // Cantidad de grúas insertadas en la lista para la respectiva vista Request
        String text = String.valueOf(adapter != null ? adapter.getItemCount() : 0);
        towingCant.setText(text);
        // Passing a null adapter on an empty load leaves the list blank, with no
        // empty-state view.
        mList.setAdapter(adapter);
    }

    /**
     * Runs the same request as the first load, which shows the progress dialog again and replaces
     * the list and counter.
     */
    public void refreshRequest() {
        mPresenter.getMyCrane();
    }

    @Override
    protected void onDestroy() {
        // Clearing the subscriptions before the activity is torn down stops a pending response
        // from touching views or dialogs of a destroyed activity.
        mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored; a reload needs only request code 10 plus a non-null Intent.
        if (requestCode == 10) {
            if (data != null) {
                refreshRequest();
            }
        }
    }

    private void setupToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.mToolbar);
        TextView mTitle = (TextView) findViewById(R.id.mTitle);
        ImageView mSlogan = (ImageView) findViewById(R.id.mSlogan);

        mTitle.setVisibility(View.VISIBLE);
        mSlogan.setVisibility(View.GONE);
        // The custom title view shows the screen name, so the action bar's own title is blanked
        // below to avoid showing it twice.
        mTitle.setText("Gruas");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    @Override
    public void showProgressDialog() {
        // Each call overwrites the stored dialog, so hideProgressDialog dismisses only the most
        // recently shown one.
        mSweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(getString(R.string.app_name));
        mSweetAlertDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        mSweetAlertDialog.dismiss();
    }

    @Override
    public void showErrorAlert(String message) {
        // The local variable shadows the field, so the stored progress dialog reference stays
        // intact for hideProgressDialog.
        SweetAlertDialog mSweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        mSweetAlertDialog.setTitleText(getString(R.string.alert_title_error));
        mSweetAlertDialog.setContentText(message);
        mSweetAlertDialog.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back key and closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onCraneSelected(DetailRequestObject order) {
        // Sends the order as the "Crane" extra, like the adapter click in showMyRequests.
        Intent intent = new Intent(CraneActivity.this, DetailRequestActivity.class);
        intent.putExtra("Crane", order);
        startActivity(intent);
    }
}
