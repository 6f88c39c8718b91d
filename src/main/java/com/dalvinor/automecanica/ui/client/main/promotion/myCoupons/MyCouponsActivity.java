/*
 * Shows the same coupon list as a full screen, with a toolbar, a back arrow and a floating button
 * that opens an information dialog. onCreate wires the views, creates the presenter through
 * setUpPresenter and starts the fetch. The presenter calls back showCoupons with the list and
 * onSuccessDeleteCoupon after a confirmed swipe-left deletion. The list is built the same way as
 * in MyCouponFragment: the first result sets up the layout and swipe helper, and later results
 * reuse the adapter. onDestroy clears the presenter so late results stop reaching this activity.
 */
package com.dalvinor.automecanica.ui.client.main.promotion.myCoupons;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.EmptyAdapter;
import com.dalvinor.automecanica.data.entity.Coupon;
import com.dalvinor.automecanica.ui.BaseActivity;
import com.dalvinor.automecanica.ui.client.insurance.InformationDialog;
import com.dalvinor.automecanica.ui.client.main.myVehicles.create.DialogConfirmFragment;
import com.dalvinor.automecanica.ui.client.main.myVehicles.swipe.RecyclerViewItemTouchHelper;
import com.dalvinor.automecanica.ui.client.main.myVehicles.swipe.RecyclerViewItemTouchHelperListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyCouponsActivity extends BaseActivity implements MyCouponsContract.View, MyCouponsAdapter.OnClickItem, RecyclerViewItemTouchHelperListener {

    private RecyclerView mRecyclerView;
    /**
     * Starts null so that setUpPresenter creates a presenter on the first call.
     */
    private MyCouponsPresenter mPresenter = null;
    TextView mTitle;
    Toolbar mToolbar;
    private MyCouponsAdapter adapter = null;

    FloatingActionButton mFabCoupon;

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button; returning true marks the event as
        // handled.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes pending requests and drops the view and context references held by the
        // presenter.
        mPresenter.onCleared();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupons);
        mTitle = findViewById(R.id.mTitle);
        mToolbar = findViewById(R.id.mToolbar);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        mFabCoupon = findViewById(R.id.mFabCoupon);
        setUpToolbar(mToolbar, mTitle, getString(R.string.title_my_coupons));
        setUpInformationButton();
        setUpPresenter();
        // The fetch is asynchronous, so setting the padding afterwards still happens before any
        // result is shown.
        mPresenter.getCoupons();
        mRecyclerView.setPadding(0,getResources().getDimensionPixelSize(R.dimen.margin_different_view),0,0);
    }

    private void setUpInformationButton() {
        mFabCoupon.setIcon(R.drawable.questionmark);
        // The floating button only shows information here; it has no action on coupons.
        mFabCoupon.setOnClickListener(view -> new InformationDialog().showDialog(this, getString(R.string.information), getString(R.string.description_info_my_coupons)));
    }

    private void setUpPresenter() {
        if (mPresenter == null) {
            mPresenter = new MyCouponsPresenter(new WeakReference<>(this), this);
        } else {
            // Reuses an existing presenter by pointing it at this view instead of creating a new
            // one.
            mPresenter.setView(this);
        }
    }

    @Override
    public void showCoupons(ArrayList<Coupon> listCoupons) {
        // A null layout manager means this is the first result, so the swipe helper is attached
        // only once.
        if (mRecyclerView.getLayoutManager() == null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            // No drag support; rows can only be swiped to the left.
            RecyclerViewItemTouchHelper itemTouchHelperCallback = new RecyclerViewItemTouchHelper(0, ItemTouchHelper.LEFT, this);
            new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(mRecyclerView);
        }

        // A real adapter is created only for a non-empty first list; an empty one gets the
        // empty-state message and adapter stays null.
        if (adapter == null) {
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
        // Removes the row at the position captured when it was swiped; when none remain the empty
        // message replaces the list.
        adapter.deleteItem(position);
        if (adapter.getItemCount() == 0) {
            mRecyclerView.setAdapter(new EmptyAdapter(getString(R.string.empty_my_coupons)));
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // Returns early when only the empty-state message is shown or the position lies past the
        // end of the list.
        if (adapter == null) {
            mRecyclerView.getAdapter().notifyItemChanged(position);
            return;
        }
        final Coupon couponSelected = adapter.getItem(position);

        if (couponSelected == null) {
            return;
        }

        final DialogConfirmFragment dialogConfirm = new DialogConfirmFragment();
        dialogConfirm.init(new DialogConfirmFragment.DialogConfirmInterface() {
            @Override
            public void onAcceptDialog() {
                // The captured position travels through the presenter and comes back in
                // onSuccessDeleteCoupon.
                mPresenter.deleteCouponUser(couponSelected.getId(), position);
                dialogConfirm.dismiss();
            }

            @Override
            public void onCancelDialog() {
                // Cancelling rebinds the row so the swiped item slides back into place.
                adapter.notifyItemChanged(position);
                dialogConfirm.dismiss();
            }
        }, getString(R.string.quiere_eliminar_el_cupon), "Aceptar");
        dialogConfirm.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onClickItem(Coupon coupon) {
    }
}
