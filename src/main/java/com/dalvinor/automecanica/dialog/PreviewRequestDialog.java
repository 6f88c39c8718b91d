/*
 * Shows a preview card for a client's service request, with the client's name, the request
 * description and the client's photo. The caller sets the request with setRequestService before
 * show(), and onCreate fills the views once from it. The detail button passes the request to the
 * CallbackDialog. The how-to-arrive button is hidden.
 */
package com.dalvinor.automecanica.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.EquineApplication;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.RequestService;

import java.util.Locale;

public class PreviewRequestDialog extends Dialog {

    private Context mContext;


    private TextView mTitle, mDescription, mDistance;
    private ImageView mPhoto;
    /**
     * This is read only in initView, so later calls to setRequestService do not refresh an open
     * card.
     */
    private RequestService requestService;

    private CallbackDialog mCallbackDialog;

    public PreviewRequestDialog(@NonNull Context context, CallbackDialog callbackDialog) {
        super(context);
        mCallbackDialog = callbackDialog;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView(mContext);
    }

    private void initView(Context c) {
        setContentView(R.layout.dialog_preview_post);

        mTitle = findViewById(R.id.mTitle);
        mDescription = findViewById(R.id.mDescription);
        mPhoto = findViewById(R.id.mPhoto);


        // With no request set, every field keeps its layout default. Inside this block the user
        // client is read without a null check, so a request must carry one.
        if (requestService != null) {

            // A missing or empty complete name shows "-" as the title.
            if (requestService.getUserClient().getCompleteName() != null && requestService.getUserClient().getCompleteName() != null && !requestService.getUserClient().getCompleteName().isEmpty())
                mTitle.setText(requestService.getUserClient().getCompleteName());
            else
                mTitle.setText("-");
            // A null description shows as blank rather than as "-".
            if (requestService != null && requestService.getDescription() != null)
                mDescription.setText(requestService.getDescription());
            else
                mDescription.setText("");
            // The photo comes from the client's URL. Without a URL the layout image stays and no
            // placeholder is applied.
            if (requestService.getUserClient().getUrl() != null && !requestService.getUserClient().getUrl().isEmpty()) {
                int markerPhoto;
                // The request's single category picks the placeholder pin. An id of "9", ignoring
                // case, gives the clinic pin, and anything else gives the provider pin.
                if (requestService.getCategory() != null && requestService.getCategory().getId() != null && requestService.getCategory().getId().equalsIgnoreCase("9"))
                    markerPhoto = R.drawable.ic_pin_clinic;
                else
                    markerPhoto = R.drawable.ic_pin_provider;

                Glide.with(c)
                        .load(requestService.getUserClient().getUrl())
                        .centerCrop()
                        .dontAnimate()
                        .placeholder(markerPhoto)
                        .into(mPhoto);
            }
        }

        //configurar clicks
        findViewById(R.id.mDetail).setOnClickListener(view -> {
            // Unlike the provider card, this card does not dismiss itself. The callback receives
            // the dialog and can close it.
            mCallbackDialog.onInfo(this, requestService);
        });

        // The button is removed from the layout, so its listener below only runs if the view is
        // made visible elsewhere.
        findViewById(R.id.mHowArrive).setVisibility(View.GONE);
        findViewById(R.id.mHowArrive).setOnClickListener(view -> {
            mCallbackDialog.onHowToArrive(this, requestService);
        });
    }

    private void setDistance() {
        Location currentLocation = EquineApplication.getInstance().getCurrentLocation();
        if (currentLocation != null) {
            Location startPoint = new Location("");
            startPoint.setLongitude(requestService.getLongitude());
            startPoint.setLatitude(requestService.getLatitude());

            float distance = currentLocation.distanceTo(startPoint);

            String distanceStr;

            distance = Float.parseFloat(String.format(Locale.US, "%.2f", distance));

            if (distance < 1000) {
                distanceStr = "a " + String.format(Locale.US, "%.2f", distance) + " metros";
            } else {
                distance = distance / 1000f;
                distanceStr = "a " + String.format(Locale.US, "%.2f", distance) + " km";
            }

            mDistance.setText(distanceStr);

        } else {
            mDistance.setText("-");
        }
    }

    public void setRequestService(RequestService requestService) {
        this.requestService = requestService;
    }

    /**
     * The detail button calls onInfo, and the hidden how-to-arrive button calls onHowToArrive.
     */
    public interface CallbackDialog {

        void onInfo(Dialog dialog, RequestService requestService);

        void onHowToArrive(Dialog dialog, RequestService requestService);


        void onGo(Dialog dialog, RequestService requestService);
    }
}
