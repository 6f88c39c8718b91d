/*
 * Screen step where the client picks one of their vehicles for a turn request. When the view is
 * created, it builds its presenter, asks for the vehicle list and takes the Turn object shared by
 * RequestTurnActivity. The presenter answers through displayVehicles, which installs a new
 * adapter; a tap on an item writes that vehicle's id and model name into the Turn and moves the
 * activity to the next fragment. Two floating buttons toggle the adapter's car and motorcycle
 * filters and dim themselves to show their state.
 */
package com.dalvinor.automecanica.ui.client.main.requestTurn.fragment.selectVehicle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.SelectVehicleAdapter;
import com.dalvinor.automecanica.data.entity.Turn;
import com.dalvinor.automecanica.ui.BaseFragment;
import com.dalvinor.automecanica.ui.client.main.requestTurn.RequestTurnActivity;

import java.util.List;

public class SelectVehicleFragment extends BaseFragment implements SelectVehicleContract.View {

    private RecyclerView mRecyclerView;
    private FloatingActionButton mFloatingCar, mFloatingMotocycle;
    private SelectVehicleAdapter mAdapter;
    private SelectVehiclePresenter mPresenter;
    private Turn mTurn;

    /**
     * Alpha pair for the filter buttons, full opacity and dimmed, which setAlphaView toggles
     * between.
     */
    private static final float mMinAlpha = 0.7F;
    private static final float mMaxAlpha = 1.0F;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_select_vehicle, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = view.findViewById(R.id.recyclerViewVehicles);
        mFloatingCar = view.findViewById(R.id.fabCar);
        mFloatingMotocycle = view.findViewById(R.id.fabMotorcycle);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The presenter must have its view before getVehicles runs, because getVehicles calls
        // straight back into the view.
        startPresenter();
        mPresenter.getVehicles();

        // Requires the host activity to be RequestTurnActivity; the cast fails otherwise.
        mTurn = ((RequestTurnActivity) getActivity()).getTurn();

        mFloatingCar.setOnClickListener(v -> {

            setAlphaView(mFloatingCar);

            // Until the first list arrives there is no adapter, so a tap only changes the button's
            // alpha.
            if (mAdapter != null) {
                mAdapter.setIsFilterCar(!mAdapter.getIsFilterCar());
            }
        });

        mFloatingMotocycle.setOnClickListener(v -> {

            setAlphaView(mFloatingMotocycle);

            if (mAdapter != null) {
                mAdapter.setIsFilterMotorcycle(!mAdapter.getIsFilterMotorcycle());
            }
        });
    }

    @Override
    public void onDestroyView() {
        mPresenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        mPresenter.getVehicles();
        super.onStart();
    }

    /******************/
    /** INTERFAZ MVP **/
    /******************/

    @Override
    public void startPresenter() {
        mPresenter = new SelectVehiclePresenter(getContext());
        mPresenter.startView(this);
    }

    @Override
    public void showLoading(Boolean loading) {}

    @Override
    public void displayVehicles(List<SelectVehicleAdapter.ItemList> list) {

        mAdapter = new SelectVehicleAdapter(list, vehicle -> {

            mTurn.setVehicleId(vehicle.getId());
            mTurn.setUserVehicle(vehicle.getModel_name());
            ((RequestTurnActivity)getActivity()).nextFragment();
        });
        mAdapter.setIsFilterCar(mFloatingCar.getAlpha() == mMaxAlpha);
        mAdapter.setIsFilterMotorcycle(mFloatingMotocycle.getAlpha() == mMaxAlpha);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Flips between the two alpha values by exact comparison: 1.0 becomes 0.7, and any other
     * value, such as 0.7, becomes 1.0.
     */
    private void setAlphaView(View view) {
        if (view.getAlpha() == mMaxAlpha) {
            view.setAlpha(mMinAlpha);
        } else {
            view.setAlpha(mMaxAlpha);
        }
    }
}
