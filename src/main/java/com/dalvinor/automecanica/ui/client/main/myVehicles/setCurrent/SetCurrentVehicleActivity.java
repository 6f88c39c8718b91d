/*
 * Shows the vehicles passed in through the intent as a checkable list, and two floating buttons
 * filter it to cars, motorcycles, both or neither. The vehicle flagged as current is found once,
 * and its index is then worked out separately in the full list, the car list and the motorcycle
 * list, so each filtered view opens with the right row checked. Every filter change builds a new
 * adapter. When the presenter reports success, the chosen vehicle goes back to the caller as the
 * result under the same extra key.
 */
package com.dalvinor.automecanica.ui.client.main.myVehicles.setCurrent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Vehicle;

import java.util.ArrayList;

public class SetCurrentVehicleActivity extends AppCompatActivity implements SetCurrentVehicleContract.View {

    /**
     * Extra key used both for the incoming vehicle list and for the single vehicle sent back as
     * the result.
     */
    public static final String INTENT_VEHICLES = "vehicles";

    Toolbar mToolbar;
    RecyclerView mRecyclerView;
    FloatingActionButton mFloatingCar, mFloatingMotorcycle;
    ImageView mImageMotorcycle;
    private ArrayList<Vehicle> listVehicles = new ArrayList<>();
    private SweetAlertDialog mSweetAlertDialog;
    private ArrayList<Vehicle> listCar;
    private ArrayList<Vehicle> listMotorcycle;
    private ArrayList<Vehicle> listVehiclesWithFilter;
    /**
     * Index of the current vehicle within listVehicles, listCar and listMotorcycle respectively;
     * each stays null when its list holds no current vehicle.
     */
    private Integer posSelectedAll = null;
    private Integer posSelectedCar = null;
    private Integer posSelectedMotorcycle = null;
    private SetCurrentVehicleAdapter adapter;
    private SetCurrentVehicleContract.Presenter mPresenter;
    private Integer currentVehicleId;

    /**
     * Both filters start on, so the first changeFilters call shows the full list.
     */
    private boolean isFilterCar = true;
    private boolean isFilterMotorcycle = true;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes any pending request so its result is not delivered to this destroyed activity.
        mPresenter.destroyActivity();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_current_vehicle);
        mPresenter = new SetCurrentVehiclePresenter(this, this);

        mToolbar = findViewById(R.id.mToolbar);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        mFloatingCar = findViewById(R.id.fabCar);
        mFloatingMotorcycle = findViewById(R.id.fabMotorcycle);
        mImageMotorcycle = findViewById(R.id.mImageMotorcycle);
        TextView mTtle = findViewById(R.id.mTitle);
        mTtle.setText(getString(R.string.mis_vehiculos));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(null);

        // Get current Vehicle
        listVehicles = getIntent().getParcelableArrayListExtra(INTENT_VEHICLES);
        // Only the first vehicle flagged current is taken; if none is flagged, currentVehicleId
        // and posSelectedAll stay null and no row starts checked.
        for (int i = 0; i < listVehicles.size(); i++) {
            if (listVehicles.get(i).getCurrent()) {
                currentVehicleId = listVehicles.get(i).getId();
                posSelectedAll = i;
                break;
            }
        }

        // generateLists has to run after currentVehicleId is set, because it compares each id
        // against it.
        generateLists();
        changeFilters();

        // Clicks
        mFloatingCar.setOnClickListener((v) -> {
            isFilterCar = !isFilterCar;
            if(isFilterCar){
                mFloatingCar.setAlpha(1f);
            } else{
                mFloatingCar.setAlpha(0.7f);
            }
            changeFilters();
        });

        mFloatingMotorcycle.setOnClickListener((v) -> {
            isFilterMotorcycle = !isFilterMotorcycle;
            if(isFilterMotorcycle){
                mFloatingMotorcycle.setAlpha(1f);
                mImageMotorcycle.setAlpha(1f);
            } else{
                mFloatingMotorcycle.setAlpha(0.7f);
                mImageMotorcycle.setAlpha(0.7f);
            }
            changeFilters();
        });
    }

    private void generateLists() {
        listCar = new ArrayList<>();
        listMotorcycle = new ArrayList<>();
        for (int i = 0; i < listVehicles.size(); i++) {
            // Any type text other than the car spinner label goes to the motorcycle list. Example:
            // types car, motorcycle, car with the current vehicle at index 2 give listCar indexes
            // 0 and 1, so posSelectedCar becomes 1 while posSelectedAll is 2.
            if (listVehicles.get(i).getType().equals(getString(R.string.spinner_car))) {
                listCar.add(listVehicles.get(i));
                if (listCar.get(listCar.size() - 1).getId().equals(currentVehicleId)) {
                    posSelectedCar = listCar.size() - 1;
                }
            } else {
                listMotorcycle.add(listVehicles.get(i));
                if (listMotorcycle.get(listMotorcycle.size() - 1).getId().equals(currentVehicleId)) {
                    posSelectedMotorcycle = listMotorcycle.size() - 1;
                }
            }
        }
    }

    private void changeFilters() {
        Integer posSelected;
        // With no vehicles no adapter is attached, so the recycler stays empty.
        if (listVehicles != null && listVehicles.size() > 0) {
            // Both filters on reuses listVehicles itself, and both off shows an empty list with
            // nothing checked; otherwise the one active filter supplies its own list and index.
            if(isFilterCar && isFilterMotorcycle){
                listVehiclesWithFilter = listVehicles;
                posSelected = posSelectedAll;
            } else if(!isFilterMotorcycle && !isFilterCar) {
                listVehiclesWithFilter = new ArrayList<>();
                posSelected = null;
            } else if(isFilterCar) {
                listVehiclesWithFilter = listCar;
                posSelected = posSelectedCar;
            } else {
                listVehiclesWithFilter = listMotorcycle;
                posSelected = posSelectedMotorcycle;
            }
            // A new layout manager and adapter are set on every change, so a row tapped in the
            // previous adapter is forgotten and the stored index is checked again.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            adapter = new SetCurrentVehicleAdapter(listVehiclesWithFilter, posSelected);
            mRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void showProgressDialog() {
        // Each call builds a new dialog and overwrites the field, so hideProgressDialog only
        // reaches the most recent one.
        mSweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(getString(R.string.app_name));
        mSweetAlertDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        mSweetAlertDialog.dismiss();
    }

    @Override
    public void showErrorAlert(String error) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText(getString(R.string.alert_title_error));
        sweetAlertDialog.setContentText(error);
        sweetAlertDialog.show();
    }

    @Override
    public void successEditCurrentVehicle(Vehicle vehicleSelected) {
        Intent intent = new Intent();
        // The chosen vehicle travels back as a parcelable extra, and onBackPressed then finishes
        // with RESULT_OK already set.
        intent.putExtra(INTENT_VEHICLES, vehicleSelected);
        setResult(Activity.RESULT_OK, intent);
        onBackPressed();
    }
}
