/*
 * Hosts a two-page pager, discounts at index 0 and redeemed coupons at index 1, and keeps it in
 * step with a two-button radio group in both directions. onViewCreated wires everything in order:
 * it attaches the pager adapter, may open on the redeemed page from the arguments, then adds the
 * radio and page listeners. The redeem-coupon button appears only when a provider user is stored.
 * It opens a redeem dialog whose callback shows a success dialog.
 */
package com.dalvinor.automecanica.ui.client.main.promotion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.DiscountsPagerAdapter;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.dialog.RedeemCouponDialog;
import com.dalvinor.automecanica.dialog.SuccessCouponDialog;
import com.dalvinor.automecanica.ui.BaseFragment;
import com.dalvinor.automecanica.ui.client.main.promotion.myCoupons.MyCouponFragment;

public class DiscountFragment extends BaseFragment {
    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;
    private FloatingActionButton mFloatingButton;
    private DiscountsPagerAdapter mDiscountsPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discount, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRadioGroup = view.findViewById(R.id.radioGroup);
        mViewPager = view.findViewById(R.id.viewPagerDiscounts);
        mFloatingButton = view.findViewById(R.id.imageViewRedeemCoupon);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        mDiscountsPagerAdapter = new DiscountsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mDiscountsPagerAdapter);

        // This runs before either listener below is attached, so checking the button and jumping
        // to page 1 here fires neither listener and does not call refreshCoupons.
        if (getArguments() != null && getArguments().getString("type").equals("coupon_remember")) {
            RadioButton button = view.findViewById(R.id.radioButtonCouponsRedeemed);
            button.setChecked(true);
            mViewPager.setCurrentItem(1);
        }

        mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radioButtonDiscount:
                    mViewPager.setCurrentItem(0);
                    break;

                // Page 1 is cast to MyCouponFragment, so the adapter must place that fragment at
                // index 1. Its coupons are reloaded every time this tab is checked.
                case R.id.radioButtonCouponsRedeemed:
                    mViewPager.setCurrentItem(1);
                    ((MyCouponFragment) mDiscountsPagerAdapter.getItem(1)).refreshCoupons();
                    break;
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors swipes back onto the radio group. check() fires the checked listener
                // above, so swiping to page 1 also refreshes the coupons.
                if (position == 0)
                    mRadioGroup.check(R.id.radioButtonDiscount);
                else
                    mRadioGroup.check(R.id.radioButtonCouponsRedeemed);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // With no stored provider user the button is hidden. Otherwise each tap creates a fresh
        // redeem dialog, and its callback shows the success dialog, both through the child
        // fragment manager.
        if (AppPreference.getUserProvider(getContext()) == null)
            mFloatingButton.setVisibility(View.GONE);
        else
            mFloatingButton.setOnClickListener(view1 -> {
                RedeemCouponDialog redeemCouponDialog = new RedeemCouponDialog();
                redeemCouponDialog.setmCallBack(() -> new SuccessCouponDialog().show(getChildFragmentManager(), "Success Coupon Dialog"));
                redeemCouponDialog.show(getChildFragmentManager(), "Redeem Coupon Dialog");
            });
    }
}
