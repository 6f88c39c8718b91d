/*
 * Builds and shows modal help dialogs over a given activity: one variant picks a fixed layout by
 * the activity's type, the other fills a generic layout with a caller-supplied title and
 * description. Both make the window background transparent and wire the layout's exitBtn to
 * dismiss the dialog.
 */
package com.dalvinor.automecanica.ui.client.insurance;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.ui.client.createRequest.CreateRequestActivity;
import com.dalvinor.automecanica.ui.client.main.crane.CraneActivity;

public class InformationDialog  {


    public void showDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout depends on the concrete activity class, so an InsuranceActivity gets
        // dialog_insurance and a CraneActivity gets dialog_towing.
        if (activity instanceof CraneActivity){
            dialog.setContentView(R.layout.dialog_towing);
        } else if (activity instanceof InsuranceActivity){
            dialog.setContentView(R.layout.dialog_insurance);
        } else if (activity instanceof CreateRequestActivity){
            dialog.setContentView(R.layout.dialog_create_request);
        }
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.findViewById(R.id.exitBtn).setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }


    public void showDialog(Activity activity, String title, String description) {
        final Dialog dialog = new Dialog(activity);
        // Unlike the other variant, this one does not request FEATURE_NO_TITLE, so it keeps the
        // default window title feature.
        dialog.setContentView(R.layout.dialog_information);

        TextView mTile = dialog.findViewById(R.id.mTitle);
        TextView mDescription = dialog.findViewById(R.id.mDescription);

        mTile.setText(title);
        mDescription.setText(description);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.findViewById(R.id.exitBtn).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

}
