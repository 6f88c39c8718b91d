/*
 * Shows a map-style preview card for one service provider and lets a client mark it as a favorite
 * or open follow-up actions. The caller sets the provider with setServiceProvider before the
 * dialog is shown, because onCreate fills the views from it. Each button hands the provider to the
 * CallbackDialog and then dismisses the card. Ticking the favorite box starts an add or remove
 * request, and favoriteDisposable tracks that request. If Info is pressed while the request is
 * pending, the info callback waits and runs from onSuccess or onError once the request finishes.
 * Provider users get a read-only card with no favorite box and no request button.
 */
package com.dalvinor.automecanica.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.EquineApplication;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.FavGarageRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

public class PreviewProviderDialog extends Dialog {

    private TextView mProviderName, mProfession, mDistance;
    private ImageView mPhoto;
    private View mViewTopSolicitar;
    /**
     * This is read in onCreate, so it must be set first. If it is still null, the text and photo
     * views keep their layout defaults.
     */
    private ServiceProvider serviceProvider;
    private CheckBox mCheckFavorite;
    private Context mContext;

    private CallbackDialog mCallbackDialog;
    /**
     * A request is in flight while this is non-null and not disposed. throwInfoScreen uses this
     * test to decide whether to defer the info callback.
     */
    private Disposable favoriteDisposable = null;
    private UserClient user;


    private boolean isUserProvider = false;
    /**
     * Set when Info is pressed during a pending favorite request. onSuccess and onError check it
     * and then run the deferred info callback.
     */
    private boolean shouldThrowInfoScreen = false;

    public PreviewProviderDialog(@NonNull Context context, CallbackDialog callbackDialog) {
        super(context);
        mCallbackDialog = callbackDialog;
        mContext = context;
    }

    /**
     * Removing the listener first stops setChecked from starting a new favorite request. The
     * listener is then attached again so later taps still reach the API. Nothing happens if no
     * provider has been set.
     */
    public void setResultFavorite(boolean result) {
        if (serviceProvider != null) {
            serviceProvider.setFavorite(result);
            mCheckFavorite.setOnCheckedChangeListener(null);
            mCheckFavorite.setChecked(result);
            mCheckFavorite.setOnCheckedChangeListener((compoundButton, isChecked) -> callToApiFavorite(isChecked));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prefers the stored client account and falls back to the provider account. The id of this
        // user is sent with favorite requests.
        user = AppPreference.getUser(getContext()) != null ? AppPreference.getUser(getContext()) : AppPreference.getUserProvider(getContext());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This is computed once here, so a login change while the card is open does not change the
        // card.
        isUserProvider = isUserProvider();
        initView(mContext);
    }

    private boolean isUserProvider() {
        return AppPreference.getUserProvider(getContext()) != null;
    }

    private void initView(Context c) {
        setContentView(R.layout.dialog_preview_provider);

        mProviderName = findViewById(R.id.mProviderName);
        mProfession = findViewById(R.id.mDescription);
        mDistance = findViewById(R.id.mDistance);
        mPhoto = findViewById(R.id.mPhoto);
        mCheckFavorite = findViewById(R.id.mCheckFavorite);
        mViewTopSolicitar = findViewById(R.id.viewTopSolicitar);

        //lógica para llenar campos
        if (serviceProvider != null) {
            setDistance();

            // Only the first category's name is shown. A missing list, an empty list or a blank
            // name shows "-".
            if (serviceProvider.getCategory() != null && !serviceProvider.getCategory().isEmpty() && serviceProvider.getCategory().get(0).getName() != null && !serviceProvider.getCategory().get(0).getName().isEmpty())
                mProfession.setText(serviceProvider.getCategory().get(0).getName());
            else
                mProfession.setText("-");

            mProviderName.setText(serviceProvider.getName());

            if (serviceProvider.getPicture() != null && !serviceProvider.getPicture().isEmpty()) {
                int markerPhoto;
                // A first category whose id equals "9", ignoring case, gets the clinic pin as
                // placeholder. Any other category, or none, gets the provider pin. With no picture
                // URL, Glide is never called and the layout image stays.
                if (serviceProvider.getCategory() != null && !serviceProvider.getCategory().isEmpty() && serviceProvider.getCategory().get(0).getId() != null && serviceProvider.getCategory().get(0).getId().equalsIgnoreCase("9"))
                    markerPhoto = R.drawable.ic_pin_clinic;
                else
                    markerPhoto = R.drawable.ic_pin_provider;

                Glide.with(c)
                        .load(serviceProvider.getPicture())
                        .override(100, 100)
                        .centerCrop()
                        .dontAnimate()
                        .placeholder(markerPhoto)
                        .into(mPhoto);
            }

            // The saved state is applied before the listener is attached below, so showing the
            // card does not send a favorite request.
            if (!isUserProvider)
                mCheckFavorite.setChecked(serviceProvider.getFavorite());
        }

        // For provider users the box is hidden but still takes space, since it is INVISIBLE rather
        // than GONE. The request button and its top view are removed from the layout.
        if (isUserProvider) {
            mCheckFavorite.setVisibility(View.INVISIBLE);
            mCheckFavorite.setEnabled(false);
            mViewTopSolicitar.setVisibility(View.GONE);
            findViewById(R.id.mSolicitar).setVisibility(View.GONE);
        } else {
            mCheckFavorite.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                callToApiFavorite(isChecked);
            });
        }

        //configurar clicks
        findViewById(R.id.mCall).setOnClickListener(view -> {
            mCallbackDialog.onGo(this, serviceProvider);
            dismiss();
        });

        findViewById(R.id.mInfo).setOnClickListener(view -> {
            // If a favorite request is pending, dismissing here does not cancel it. The info
            // callback then runs later from onSuccess or onError.
            throwInfoScreen();
            dismiss();
        });

        findViewById(R.id.mHowArrive).setOnClickListener(view -> {
            mCallbackDialog.onHowToArrive(this, serviceProvider);
            dismiss();
        });

        findViewById(R.id.mSolicitar).setOnClickListener(view -> {
            mCallbackDialog.openTurnActivity();
            dismiss();

        });
    }

    private void throwInfoScreen() {
        // While a request is pending, only the flag is set. Otherwise the callback fires at once.
        if (favoriteDisposable != null && !favoriteDisposable.isDisposed()) {
            shouldThrowInfoScreen = true;
        } else {
            mCallbackDialog.onInfo(this, serviceProvider);
        }
    }

    private void callToApiFavorite(boolean addToFavorites) {
        // Cancelling any earlier request first means only the latest toggle gets a result. A quick
        // on-then-off leaves just the remove call running.
        disposeFavorite();

        if (addToFavorites) {
            // The provider id is a string and is parsed to an int for the request body. The
            // request is built on a new thread and its result is delivered on the main thread.
            favoriteDisposable = EquineServices.getServiceClientEquine()
                    .addFavorite(new FavGarageRequest(user.getId(), Integer.parseInt(serviceProvider.getId()))).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> onSuccess("Se agregó correctamente a favoritos", addToFavorites), error -> onError());
        } else {
            favoriteDisposable = EquineServices.getServiceClientEquine()
                    .removeFavorite(new FavGarageRequest(user.getId(), Integer.parseInt(serviceProvider.getId()))).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> onSuccess("Se eliminó correctamente de favoritos", addToFavorites), error -> onError());
        }
    }

    private void disposeFavorite() {
        if (favoriteDisposable != null && !favoriteDisposable.isDisposed()) {
            favoriteDisposable.dispose();
        }
    }

    private void onError() {
        showToast(mContext.getString(R.string.error_generic));
        // Puts the box back to the stored favorite value without sending another request.
        setResultFavorite(serviceProvider.getFavorite());
        // Disposing marks the request as finished. The throwInfoScreen call below then reaches
        // onInfo instead of setting the flag again.
        disposeFavorite();
        if (shouldThrowInfoScreen)
            throwInfoScreen();
    }

    private void onSuccess(String message, boolean checked) {
        showToast(message);
        // The box normally already shows this value from the tap that started the request. The
        // stored favorite flag is then brought in line with it.
        mCheckFavorite.setChecked(checked);
        serviceProvider.setFavorite(checked);
        disposeFavorite();
        if (shouldThrowInfoScreen)
            throwInfoScreen();
    }

    private void showToast(String message) {
        Log.d("Favorite", message);
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The distance from the current location to the provider is rounded to two decimals first,
     * using Locale.US so the dot parses back. For example, 1234.567 m becomes 1234.57, which is at
     * least 1000, so it shows "a 1.23 km". 850.456 m shows "a 850.46 metros". Without a known
     * current location the view shows "-".
     */
    private void setDistance() {
        Location currentLocation = EquineApplication.getInstance().getCurrentLocation();
        if (currentLocation != null) {
            // The empty provider name only labels this point object. Only its coordinates are
            // used, by distanceTo.
            Location startPoint = new Location("");
            startPoint.setLongitude(serviceProvider.getLongitude());
            startPoint.setLatitude(serviceProvider.getLatitude());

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

    /**
     * Must be called before show(), because initView reads the provider once during onCreate.
     */
    public void setServiceProvider(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }


    /*
     * Callback
     * */

    public interface CallbackDialog {
        /**
         * Called by the call button, just before the card dismisses itself.
         */
        void onGo(Dialog dialog, ServiceProvider serviceProvider);

        /**
         * Called by the info button, possibly after the card has been dismissed if a favorite
         * request was pending.
         */
        void onInfo(Dialog dialog, ServiceProvider serviceProvider);

        /**
         * Called by the how-to-arrive button before dismissal.
         */
        void onHowToArrive(Dialog dialog, ServiceProvider serviceProvider);

        void onRequestTurn(Dialog dialog, ServiceProvider serviceProvider);

        /**
         * Called by the request button, which is removed for provider users. It passes no dialog
         * or provider.
         */
        void openTurnActivity();
    }

}
