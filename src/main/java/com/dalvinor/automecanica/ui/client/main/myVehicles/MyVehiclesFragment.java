/*
 * Hosts the vehicle list. The fragment asks the presenter to load vehicles, builds the adapter,
 * and keeps the car/motorcycle filter toggles. Adding and editing go through
 * CreateEditVehicleActivity; results come back in onActivityResult and are applied to the shared
 * list plus the matching adapter notify call. A left swipe opens a confirmation dialog, and on
 * accept the presenter deletes the vehicle remotely. When the EXTRA_SELECT_VEHICLE argument is
 * set, rows instead open scheduling, and swipe-to-delete is not attached.
 */
package com.dalvinor.automecanica.ui.client.main.myVehicles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.EmptyAdapter;
import com.dalvinor.automecanica.data.entity.Vehicle;
import com.dalvinor.automecanica.ui.client.main.myVehicles.create.CreateEditVehicleActivity;
import com.dalvinor.automecanica.ui.client.main.myVehicles.create.DialogConfirmFragment;
import com.dalvinor.automecanica.ui.client.main.myVehicles.interfaces.CreateEditVehicleClick;
import com.dalvinor.automecanica.ui.client.main.myVehicles.interfaces.SelectVehicleClick;
import com.dalvinor.automecanica.ui.client.main.myVehicles.interfaces.VehicleInterfaceParent;
import com.dalvinor.automecanica.ui.client.main.myVehicles.scheduleTurns.ScheduleTurnsClientActivity;
import com.dalvinor.automecanica.ui.client.main.myVehicles.swipe.RecyclerViewItemTouchHelper;
import com.dalvinor.automecanica.ui.client.main.myVehicles.swipe.RecyclerViewItemTouchHelperListener;

import java.util.ArrayList;

public class MyVehiclesFragment extends Fragment implements MyVehiclesContract.View, CreateEditVehicleClick, RecyclerViewItemTouchHelperListener, DialogConfirmFragment.DialogConfirmInterface {
    private MyVehiclesAdapter myVehiclesAdapter;
    private MyVehiclesPresenter mPresenter;
    private RecyclerView mRecyclerView;
    private SweetAlertDialog mSweetAlertDialog;
    private DialogConfirmFragment dialogConfirm;
    /**
     * The adapter receives this same instance, so edits made here are visible to it as soon as the
     * matching notify call runs.
     */
    private ArrayList<Vehicle> listVehicles;
    /**
     * Boolean argument that switches the screen into vehicle-selection mode.
     */
    public static final String EXTRA_SELECT_VEHICLE = "extra_select_vehicle";
    public static final String INTENT_TYPE_VEH = "typeVehicle";
    /**
     * These codes tell onActivityResult whether the result is for an added vehicle or an edited
     * one.
     */
    public static final int REQUEST_CODE_ADD_VEH = 568;
    public static final int REQUEST_CODE_EDIT_VEHICLE = 223;
    TextView mButtonAddVehicles;
    FloatingActionButton mFloatingCar;
    FloatingActionButton mFloatingMotorcycle;
    ImageView mImageMotorcycle;
    /**
     * Set in onSwiped and read when the dialog or the delete request answers. They hold the
     * adapter position and the list index of the swiped row.
     */
    private int posToDelete, posListToDelete;
    /**
     * These filter flags mirror the adapter's own and survive adapter rebuilds.
     */
    private boolean isFilterCar = true;
    private boolean isFilterMotorcycle = true;
    private boolean isTypeSelectVehicle = false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending requests and detaches this view from the presenter.
        mPresenter.cleanApis();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_vehicles, container, false);
        // A presenter that survived view recreation is reused; setView re-attaches it, because
        // cleanApis cleared its view reference.
        if (mPresenter == null) {
            mPresenter = new MyVehiclesPresenter(getContext(), this);
        } else {
            mPresenter.setView(this);
        }
        mRecyclerView = root.findViewById(R.id.mRecyclerView);
        mFloatingCar = root.findViewById(R.id.fabCar);
        mFloatingMotorcycle = root.findViewById(R.id.fabMotorcycle);
        mImageMotorcycle = root.findViewById(R.id.mImageMotorcycle);
        mButtonAddVehicles = root.findViewById(R.id.mButtonAddVehicles);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The selection flag is read before loading, so the adapter built when the vehicles arrive
        // gets the right click handler and swipe setup.
        setUpClicks();
        checkIfIsTypeSelectVehicle();
        mPresenter.getMyVehicles();
    }

    private void checkIfIsTypeSelectVehicle() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getBoolean(EXTRA_SELECT_VEHICLE, false)) {
            isTypeSelectVehicle = true;
        }
    }

    private void setUpClicks() {
        mButtonAddVehicles.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), CreateEditVehicleActivity.class);
            startActivityForResult(intent, REQUEST_CODE_ADD_VEH);
        });

        mFloatingCar.setOnClickListener(v -> {
            // Each tap toggles the filter; 0.7 alpha marks a filter that is off.
            isFilterCar = !isFilterCar;
            if (isFilterCar) {
                mFloatingCar.setAlpha(1f);
            } else {
                mFloatingCar.setAlpha(0.7f);
            }
            changeFilters();
        });
        mFloatingMotorcycle.setOnClickListener(v -> {
            isFilterMotorcycle = !isFilterMotorcycle;
            if (isFilterMotorcycle) {
                mFloatingMotorcycle.setAlpha(1f);
                mImageMotorcycle.setAlpha(1f);
            } else {
                mFloatingMotorcycle.setAlpha(0.7f);
                mImageMotorcycle.setAlpha(0.7f);
            }
            changeFilters();
        });
    }

    /**
     * The filter state is kept here too, so toggles made before the list loads are not lost,
     * and a newly built adapter receives them.
     */
    private void changeFilters() {
        if (myVehiclesAdapter != null) {
            myVehiclesAdapter.setChangeFilters(isFilterCar, isFilterMotorcycle);
        }
    }

    @Override
    public void showProgressDialog() {
        // A new dialog is created on each call, and hideProgressDialog dismisses the most recent
        // one.
        mSweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE);
        mSweetAlertDialog.setTitleText(getString(R.string.app_name));
        mSweetAlertDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        mSweetAlertDialog.dismiss();
    }

    @Override
    public void showErrorAlert(String message) {
        SweetAlertDialog alertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE);
        alertDialog.setTitleText(getString(R.string.alert_title_error));
        alertDialog.setContentText(message);
        alertDialog.show();
    }

    @Override
    public void setAdapterError(String description, String title) {
        // A null title gives the single-message form of EmptyAdapter.
        if (title == null) {
            mRecyclerView.setAdapter(new EmptyAdapter(description));
        } else {
            mRecyclerView.setAdapter(new EmptyAdapter(title, description));
        }
    }

    @Override
    public void showMyVehicles(ArrayList<Vehicle> listVehicles) {
        this.listVehicles = listVehicles;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // A null list shows a generic error, an empty list shows the empty-state title and text,
        // and anything else gets the vehicle adapter.
        if (listVehicles == null) {
            setAdapterError(getString(R.string.error_generic), null);
        } else if (listVehicles.size() == 0) {
            setAdapterError(getString(R.string.vehicles_empty_description), getString(R.string.vehicles_empty_title));
        } else {
            setLayoutManagerAndAdapter();
        }
    }

    private void setLayoutManagerAndAdapter() {
        myVehiclesAdapter = new MyVehiclesAdapter(listVehicles);
        myVehiclesAdapter.setOnClick(setClickAdapterAccordingType());
        mRecyclerView.setAdapter(myVehiclesAdapter);
        // Applies the filter states kept in this fragment to the newly built adapter.
        changeFilters();
        // Left swipe to delete is attached only outside selection mode.
        if (!isTypeSelectVehicle) {
            RecyclerViewItemTouchHelper itemTouchHelperCallback = new RecyclerViewItemTouchHelper(0, ItemTouchHelper.LEFT, this);
            new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(mRecyclerView);
        }
    }

    private VehicleInterfaceParent setClickAdapterAccordingType() {
        if (isTypeSelectVehicle) {
            // In selection mode, tapping a row opens ScheduleTurnsClientActivity.
            return (SelectVehicleClick) vehicle -> {
                Intent intent = new Intent(getContext(), ScheduleTurnsClientActivity.class);
                startActivity(intent);
            };
        }
        // Otherwise the fragment handles the edit and see-policy clicks itself.
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or unsuccessful results change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_ADD_VEH:
                Vehicle vehicle = data.getParcelableExtra("vehicle");
                // With no adapter yet (the list was empty or failed to load), a fresh list holding
                // only the new vehicle is built and an adapter is created for it.
                if (myVehiclesAdapter == null) {
                    listVehicles = new ArrayList<>();
                    listVehicles.add(vehicle);
                    setLayoutManagerAndAdapter();
                } else {
                    listVehicles.add(vehicle);
                    // The new vehicle is appended at the list end; a filter may hide it, and then
                    // no row is inserted.
                    int adapterPosition = getPositionAdapter(listVehicles.size() - 1);
                    // -1 comes from getPositionAdapter when the current filter hides the vehicle.
                    if (adapterPosition != -1) {
                        myVehiclesAdapter.notifyItemInserted(adapterPosition);
                    }
                }
                showToast(getString(R.string.success_create_vehicle));
                break;
            case REQUEST_CODE_EDIT_VEHICLE:
                vehicle = data.getParcelableExtra("vehicle");
                // The positions are the ones sent in onClickVehicle or onClickSeePolicy.
                int posAdapter = data.getIntExtra("posAdapter",-1);
                int posList = data.getIntExtra("posList",-1);
                // A returned vehicle flagged as deleted was removed on the edit screen, so its row
                // is taken out here.
                if (vehicle.getDeleted()) {
                    deleteVehicleAdapterAndLists(vehicle, posAdapter, posList);
                } else {
                    // The list is updated by list index and the row is refreshed by adapter
                    // position.
                    listVehicles.set(posList, vehicle);
                    myVehiclesAdapter.notifyItemChanged(posAdapter);
                    showToast(getString(R.string.success_edit_vehicle));
                }
                break;
            default:
                Log.d("VehicleFragment result", "REQUEST CODE INCORRECT");
                break;
        }
    }

    private void deleteVehicleAdapterAndLists(Vehicle vehicle, int posAdapter, int posList) {
        // The entry is removed from the list before notifyItemRemoved, so the adapter's count
        // already matches; the rows after it are then recoloured.
        listVehicles.remove(posList);
        myVehiclesAdapter.notifyItemRemoved(posAdapter);
        showToast(getString(R.string.success_delete_vehicle));
        myVehiclesAdapter.updateBackgrounds(posAdapter);
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClickVehicle(Vehicle vehicle, int posList, int posAdapter) {
        Intent intent = new Intent(getContext(), CreateEditVehicleActivity.class);
        // Single-top keeps an instance already at the top of the stack from being launched again.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("edit", vehicle);
        intent.putExtra("posAdapter", posAdapter);
        intent.putExtra("posList", posList);
        startActivityForResult(intent, REQUEST_CODE_EDIT_VEHICLE);
    }

    @Override
    public void onClickSeePolicy(Vehicle vehicle) {
        Intent intent = new Intent(getContext(), CreateEditVehicleActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("edit", vehicle);
        // The "editScroll" extra is added on top of "edit" only when the policy link was tapped.
        intent.putExtra("editScroll", vehicle);
        // indexOf finds the list index by Vehicle equality, and the adapter position is then
        // derived from it.
        int posList = listVehicles.indexOf(vehicle);
        intent.putExtra("posAdapter", getPositionAdapter(posList));
        intent.putExtra("posList", posList);
        startActivityForResult(intent, REQUEST_CODE_EDIT_VEHICLE);
    }

    /**
     * Reverse mapping by linear search. Example with [car, moto, car] and only cars shown: list
     * index 2 is found at row 1; list index 1 (the hidden moto) returns -1.
     */
    private int getPositionAdapter(int posList) {
        for (int i = 0; i < myVehiclesAdapter.getItemCount(); i++) {
            if (myVehiclesAdapter.getPositionList(i) == posList) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        dialogConfirm = new DialogConfirmFragment();
        // The fragment is the dialog's listener, so the answer arrives in onAcceptDialog or
        // onCancelDialog.
        dialogConfirm.init(this, getString(R.string.quiere_eliminar_el_vehiculo),"Aceptar");
        dialogConfirm.show(getActivity().getSupportFragmentManager(),null);
        // The swiped adapter position is kept until the dialog answers, with its list index.
        posToDelete = position;
        posListToDelete = myVehiclesAdapter.getPositionList(position);
    }

    @Override
    public void onAcceptDialog() {
        dialogConfirm.dismiss();
        // The vehicle is read by list index, and the adapter position is passed to the presenter,
        // which returns it unchanged on success.
        Vehicle vehicle = listVehicles.get(posListToDelete);
        mPresenter.deleteVehicle(vehicle, posToDelete);

    }

    @Override
    public void onCancelDialog() {
        dialogConfirm.dismiss();
        // Rebinding the swiped row draws it back in place after the cancelled delete.
        myVehiclesAdapter.notifyItemChanged(posToDelete);
    }

    @Override
    public void showDeleteVehicleSuccessfully(int posAdapter, Vehicle vehicle) {
        // The presenter returns the adapter position it was given; posListToDelete is the list
        // index.
        deleteVehicleAdapterAndLists(vehicle, posAdapter, posListToDelete);
    }
}
