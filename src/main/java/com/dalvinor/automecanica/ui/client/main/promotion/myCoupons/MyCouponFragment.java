/*
 * Shows the user's coupons in a vertical list inside a fragment. A swipe left asks for
 * confirmation and then deletes a coupon, and a tap opens a coupon dialog. onViewCreated creates a
 * MyCouponsPresenter and starts the fetch. The presenter answers through showCoupons, which also
 * sets up the list, and through onSuccessDeleteCoupon, which removes the confirmed row.
 * onDestroyView clears the presenter, so network results that finish later no longer reach this
 * fragment.
 */
package com.dalvinor.automecanica.ui.client.main.promotion.myCoupons;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.EmptyAdapter;
import com.dalvinor.automecanica.data.entity.Coupon;
import com.dalvinor.automecanica.dialog.SuccessCouponDialog;
import com.dalvinor.automecanica.ui.BaseFragment;
import com.dalvinor.automecanica.ui.client.main.myVehicles.create.DialogConfirmFragment;
import com.dalvinor.automecanica.ui.client.main.myVehicles.swipe.RecyclerViewItemTouchHelper;
import com.dalvinor.automecanica.ui.client.main.myVehicles.swipe.RecyclerViewItemTouchHelperListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyCouponFragment extends BaseFragment implements MyCouponsContract.View, MyCouponsAdapter.OnClickItem, RecyclerViewItemTouchHelperListener {

    private RecyclerView mRecyclerView;
    private MyCouponsPresenter mPresenter;
    /**
     * Stays null until a non-empty list arrives; until then the empty-state adapter is shown and
     * swipes go through a null adapter.
     */
    private MyCouponsAdapter adapter = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_coupon, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        // The presenter only gets a weak reference to the context, which it clears in onCleared.
        mPresenter = new MyCouponsPresenter(new WeakReference<>(getContext()), this);
        mRecyclerView.setPadding(0,getResources().getDimensionPixelSize(R.dimen.margin_different_view),0,0);
        // The fetch runs asynchronously; the list arrives later through showCoupons on the main
        // thread.
        mPresenter.getCoupons();
    }

    @Override
    public void showCoupons(ArrayList<Coupon> listCoupons) {
        // The layout manager doubles as a first-time flag, so later refreshes don't attach another
        // swipe helper to the same list.
        if (mRecyclerView.getLayoutManager() == null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            // No drag directions (0) and swipe only to the left.
            RecyclerViewItemTouchHelper itemTouchHelperCallback = new RecyclerViewItemTouchHelper(0, ItemTouchHelper.LEFT, this);
            new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(mRecyclerView);
        }

        // For example, an empty first result shows the empty message and leaves adapter null; a
        // later refresh with 3 coupons then creates the real adapter. Once the adapter exists and
        // is attached, even an empty refresh goes through setNewList.
        if (adapter == null || mRecyclerView.getAdapter() != adapter) {
            if (listCoupons.size() >0) {
                adapter = new MyCouponsAdapter(listCoupons, this);
                mRecyclerView.setAdapter(adapter);
            } else {
                mRecyclerView.setAdapter(new EmptyAdapter(getString(R.string.empty_my_coupons)));
            }
        } else {
            adapter.setNewList(listCoupons);
        }

    }

    @Override
    public void onSuccessDeleteCoupon(int position) {
        // The position is the one captured when the row was swiped, passed through the presenter
        // and back here.
        adapter.deleteItem(position);
        // Deleting the last coupon replaces the list with the empty-state message.
        if (adapter.getItemCount() == 0) {
            mRecyclerView.setAdapter(new EmptyAdapter(getString(R.string.empty_my_coupons)));
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // getItem returns null for a position past the end of the list, and then no dialog is
        // shown.
        final Coupon couponSelected = adapter == null ? null : adapter.getItem(position);

        if (couponSelected == null) {
            return;
        }

        final DialogConfirmFragment dialogConfirm = new DialogConfirmFragment();
        dialogConfirm.init(new DialogConfirmFragment.DialogConfirmInterface() {
            @Override
            public void onAcceptDialog() {
                mPresenter.deleteCouponUser(couponSelected.getId(), position);
                dialogConfirm.dismiss();
            }

            @Override
            public void onCancelDialog() {
                // Rebinding the row brings the swiped-away item back into view when deletion is
                // cancelled.
                adapter.notifyItemChanged(position);
                dialogConfirm.dismiss();
            }
        }, getString(R.string.quiere_eliminar_el_cupon), "Aceptar");
        dialogConfirm.show(getChildFragmentManager(), null);
    }

    @Override
    public void onClickItem(Coupon coupon) {
        SuccessCouponDialog myCouponDialog = new SuccessCouponDialog();
        myCouponDialog.setCoupon(coupon);
        myCouponDialog.show(getChildFragmentManager(), "Success Coupon Dialog");
    }

    /**
     * Public hook for a host to reload; an existing adapter just receives the new list.
     */
    public void refreshCoupons() {
        mPresenter.getCoupons();
    }


    @Override
    public void onDestroyView() {
        // Disposes pending requests and drops the view reference before the view hierarchy goes
        // away.
        mPresenter.onCleared();
        super.onDestroyView();
    }
}
