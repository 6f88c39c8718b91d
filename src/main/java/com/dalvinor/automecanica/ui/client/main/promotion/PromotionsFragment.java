/*
 * Shows the promotions list and lets the user claim a coupon from it, acting as the view for
 * PromotionsPresenter. On view creation it asks the presenter for either one provider's coupons or
 * the full discount list, and the presenter calls back into showDiscounts, setAdapterError and the
 * dialog methods. Tapping a row opens a confirm dialog. Its accept button sends a CuponStar item
 * to onAcceptGetDiscount and a catalog item to couponRedeem. The floating button asks the
 * presenter to open the my-coupons screen.
 */
package com.dalvinor.automecanica.ui.client.main.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.EmptyAdapter;
import com.dalvinor.automecanica.ui.client.main.myVehicles.create.DialogConfirmFragment;
import com.dalvinor.automecanica.ui.client.main.promotion.myCoupons.MyCouponsActivity;
import com.dalvinor.automecanica.utils.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PromotionsFragment extends Fragment implements PromotionsContract.View, PromotionsAdapter.OnClickItem {

    private PromotionsPresenter mPresenter = null;
    private RecyclerView mRecyclerView;
    private SweetAlertDialog mSweetAlertDialog = null;
    private FloatingActionButton mFabCoupon;

    /**
     * Detaches the presenter and disposes its pending requests, because the views they would
     * update are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.onCleared();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promotions, container, false);
        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        mFabCoupon = view.findViewById(R.id.mFabCoupon);
        // The presenter survives view recreation in this field. A new one is built only the first
        // time, and later views are attached through setView.
        if (mPresenter == null) mPresenter = new PromotionsPresenter(new WeakReference<>(getContext()), this);
        else mPresenter.setView(this);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Integer mProviderId;
        // A missing arguments bundle gives -1, which loads the full list. A bundle that lacks the
        // key makes getInt return 0, and 0 counts as a provider id.
        if(getArguments() != null) mProviderId = getArguments().getInt("PROVIDER_COUPON");
        else mProviderId = -1;

        if (mProviderId > -1) mPresenter.getProviderCoupons(mProviderId);
        else mPresenter.getDiscounts();

        mFabCoupon.setOnClickListener(view1 -> {
            mPresenter.clickSeeMyCoupons();
        });
    }

    @Override
    public void showProgressDialog() {
        // One progress dialog is created lazily and reused. The isShowing check stops a second
        // show while it is already visible.
        if (mSweetAlertDialog == null)
            mSweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE).setTitleText(getString(R.string.app_name));

        if (!mSweetAlertDialog.isShowing()) mSweetAlertDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        if (mSweetAlertDialog != null) mSweetAlertDialog.dismiss();
    }

    @Override
    public void showErrorAlert(@NonNull String message) {
        // Each error alert is built fresh in a local that shadows the field, so hideProgressDialog
        // never dismisses it.
        SweetAlertDialog mSweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE);
        mSweetAlertDialog.setTitleText(getString(R.string.alert_title_error));
        mSweetAlertDialog.setContentText(message);
        mSweetAlertDialog.show();
    }

    @Override
    public void showDiscounts(@NonNull List<PromotionsAdapter.ItemAdapter> discounts) {
        // A null or empty list is shown as the empty-promotions message instead of an adapter.
        if(discounts == null || discounts.size() == 0) setAdapterError(getString(R.string.empty_promotions));
        else {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            ArrayList<PromotionsAdapter.ItemAdapter> listDiscounts = new ArrayList<>();
            // The cast requires the presenter to pass an ArrayList.
            PromotionsAdapter mAdapter = new PromotionsAdapter((ArrayList<PromotionsAdapter.ItemAdapter>) discounts, this);

            mRecyclerView.setAdapter(mAdapter);
            // Top padding is added only once real items are shown.
            mRecyclerView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.margin_different_view), 0, 0);
        }
    }

    @Override
    public void setAdapterError(String errorMessage) {
        this.mRecyclerView.setAdapter(new EmptyAdapter(errorMessage));
    }

    @Override
    public void showMessagePostCoupon(String couponName) {
        showInformationMessage(getString(R.string.coupon_obtain), couponName);
    }

    private void showInformationMessage(@NonNull String title, @NonNull String content) {
        SweetAlertDialog mSweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.NORMAL_TYPE);
        mSweetAlertDialog.setTitleText(title);
        mSweetAlertDialog.setContentText(content);
        mSweetAlertDialog.show();
    }

    @Override
    public void startMyCouponsActivity() {
        startActivity(new Intent(getContext(), MyCouponsActivity.class));
    }

    @Override
    public void onSuccessAddCoupon() {
        // Confirms a claimed or redeemed coupon with a snackbar on this fragment's root view.
        Util.showSnackBar(getView(), getString(R.string.info_coupon_add), null);
    }

    @Override
    public void onClickItem(PromotionsAdapter.ItemAdapter coupon) {
        DialogConfirmFragment dialogConfirm = new DialogConfirmFragment();
        Spannable title;
        // Both kinds build the dialog title the same way, but the accept action differs. A
        // CuponStar coupon is claimed through onAcceptGetDiscount, and a catalog coupon is
        // redeemed by its id.
        if (coupon.getIsCouponStar()) {
            // For a discount "20%" at "Shop", the text is the obtener_cupon string, two line
            // breaks, then "20% en Shop". Only the part before the first break becomes the large
            // heading.
            title = formatTitleDialog(getString(R.string.obtener_cupon) + "\n\n" +
                    coupon.getCouponCuponStar().getDiscount() + " en " + coupon.getCouponCuponStar().getName());
            dialogConfirm.init(new DialogConfirmFragment.DialogConfirmInterface() {
                @Override
                public void onAcceptDialog() {
                    mPresenter.onAcceptGetDiscount(coupon.getCouponCuponStar());
                    dialogConfirm.dismiss();
                }

                @Override
                public void onCancelDialog() {
                    dialogConfirm.dismiss();
                }
            }, title);
        } else {
            title = formatTitleDialog(getString(R.string.obtener_cupon) + "\n\n" + coupon.getCoupon().getDescription());
            dialogConfirm.init(new DialogConfirmFragment.DialogConfirmInterface() {
                @Override
                public void onAcceptDialog() {
                    mPresenter.couponRedeem(coupon.getCoupon().getId());
                    dialogConfirm.dismiss();
                }

                @Override
                public void onCancelDialog() {
                    dialogConfirm.dismiss();
                }
            }, title);
        }

        // The confirm dialog is owned by the child fragment manager and shown without a tag.
        dialogConfirm.show(getChildFragmentManager(), null);
    }

    /**
     * This method formats the text and dialog message.
     *
     * @param text Title and dialog message.
     * @return Formatted title and text.
     */
    private Spannable formatTitleDialog(String text) {
        // Splits the styling at the first line break. Everything before it is enlarged 1.35 times,
        // and everything from it onward shrinks to 0.9 and turns grey. For "Get" plus two breaks
        // plus "20% en Shop", indexOf gives 3, so characters 0 to 2 form the heading. Both callers
        // append two line breaks, so indexOf never returns -1 here.
        Spannable mColored = new SpannableString(text);
        mColored.setSpan(new RelativeSizeSpan(1.35f), 0, text.indexOf("\n"), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mColored.setSpan(new RelativeSizeSpan(.9f), text.indexOf("\n"), text.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mColored.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.greyTextFavorite)),
                text.indexOf("\n"), text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return mColored;
    }
}
