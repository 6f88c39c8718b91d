/*
 * Dialog fragment with two layouts of the same view. Its coupon is set through setCoupon before
 * the dialog is shown, and only the code string is kept across recreation through the saved state.
 * The code, when present, switches the title and shows the code and info views. With no code the
 * view stays as the layout declares it.
 */
package com.dalvinor.automecanica.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Coupon;

/**
 * Fragment dialog shown for a coupon: with a coupon set it shows the coupon's code; without one
 * (after a provider redeems a code) it only tells that the coupon was redeemed.
 */
public class SuccessCouponDialog extends DialogFragment {

    /**
     * Bundle key under which onSaveInstanceState stores the shown code.
     */
    private static final String KEY_CODE = "code";

    /**
     * Set only through setCoupon and never saved, so it is null after the fragment is recreated.
     */
    private Coupon mCoupon;
    /**
     * The code actually shown, kept separately so it can be saved and restored without the Coupon.
     */
    private String mCode;

    public void setCoupon(Coupon coupon) {
        this.mCoupon = coupon;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background lets the inflated layout's own shape and background
            // show through.
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return inflater.inflate(R.layout.dialog_success_coupon, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A recreated dialog has no coupon, so its code comes back from the saved state.
        mCode = mCoupon != null ? mCoupon.getCode()
                : savedInstanceState != null ? savedInstanceState.getString(KEY_CODE) : null;
        // A null code leaves the title, code and info views as the layout declares them, which
        // gives the redeemed-only message.
        if (mCode != null) {
            ((TextView) view.findViewById(R.id.textViewTitle)).setText(R.string.dlg_coupon_code_title);
            TextView code = view.findViewById(R.id.textViewCode);
            code.setText(mCode);
            code.setVisibility(View.VISIBLE);
            view.findViewById(R.id.textViewInfo).setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.buttonClose).setOnClickListener(v -> dismiss());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width comes from a fixed dimension while the height is read back from the window, so
        // only the width is forced; this runs in onResume because the dialog window exists by
        // then.
        int width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
        int height = getDialog().getWindow().getAttributes().height;
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null code is stored as null, so a recreated dialog that had no code again shows the
        // redeemed-only view.
        outState.putString(KEY_CODE, mCode);
    }
}
