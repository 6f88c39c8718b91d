/*
 * Full-screen address search backed by PlacesManager. Typing in the address field requests
 * autocomplete predictions, which fill the list adapter. Tapping a prediction fetches the full
 * place. The place becomes an Android Address with its line, coordinates and city, state, postal
 * code and country, and its text is written back into the field. Confirm passes the field text and
 * that Address to the CallbackDialog; the dialog can only be closed through its two buttons.
 */
package com.dalvinor.automecanica.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.textfield.TextInputLayout;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.PlacesResultAdapter;
import com.dalvinor.automecanica.utils.PlacesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationDialog extends Dialog {
    private CallbackDialog mCallbackDialog;
    private TextInputLayout mAddress;
    private RecyclerView mList;
    private AppCompatButton btnConfirm, btnCancel;
    /**
     * It is initialised in onCreate with callbacks that update this dialog.
     */
    private PlacesManager placesManager = new PlacesManager();
    /**
     * Stays null until a place result arrives, and confirm refuses to proceed while it is null.
     */
    private Address selectedAddress;
    private Context mContext;
    /**
     * This one-shot flag skips a single search. onAddressSelected sets it false, so the setText in
     * onPlaceResult does not start a new prediction request. The watcher then resets it to true,
     * and the user's next edit searches again.
     */
    private Boolean mustSearch = true;

    /**
     * These component type strings are matched against each AddressComponent's types in
     * getAddressComponent.
     */
    private String AUTOCOMPLETE_CITY = "locality";
    private String AUTOCOMPLETE_STATE = "administrative_area_level_1";
    private String AUTOCOMPLETE_ZIP_CODE = "postal_code";
    private String AUTOCOMPLETE_COUNTRY = "country";

    public LocationDialog(@NonNull Context context, CallbackDialog callbackDialog) {
        super(context);
        this.mCallbackDialog = callbackDialog;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callbacks use mAddress and mList, which initView assigns. They fire only in reply to
        // requests made after the view is set up.
        placesManager.init(mContext, new PlacesManager.PlacesManagerCallback() {
            @Override
            public void onPlaceResult(Place place) {
                // Builds a fresh Address for each result, replacing any earlier selection.
                selectedAddress = new Address(Locale.getDefault());
                selectedAddress.setAddressLine(0, place.getAddress());
                selectedAddress.setLatitude(place.getLatLng().latitude);
                selectedAddress.setLongitude(place.getLatLng().longitude);
                getAddressComponent(place);
                mAddress.getEditText().setText(selectedAddress.getAddressLine(0));
                // Empties the suggestions once a place is chosen.
                if (mList.getAdapter() instanceof PlacesResultAdapter) {
                    ((PlacesResultAdapter) mList.getAdapter()).clearList();
                }
            }

            @Override
            public void onPredictionResult(List<AutocompletePrediction> result) {
                showResultOfAddress(result);
            }
        });
        // Must come before setContentView in initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }

    public void initView() {
        // Back presses and outside touches cannot dismiss the dialog, so it closes only through
        // the confirm or cancel button.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_location);
        mAddress = findViewById(R.id.mAddress);
        mList = findViewById(R.id.mList);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnCancel = findViewById(R.id.btnCancel);

        mList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mList.setNestedScrollingEnabled(false);
        // The list starts empty; a tapped row goes to onAddressSelected.
        mList.setAdapter(new PlacesResultAdapter(new ArrayList<>(), item -> onAddressSelected(item)));

        mAddress.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString();
                if (!mustSearch) {
                    mustSearch = true;
                } else {
                    // Clearing the field empties the list instead of sending an empty query.
                    if (query.isEmpty()) {
                        if (mList.getAdapter() instanceof PlacesResultAdapter) {
                            ((PlacesResultAdapter) mList.getAdapter()).clearList();
                        }
                    } else {
                        placesManager.getPredictionsAddress(query);
                    }
                }
            }
        });

        btnConfirm.setOnClickListener(v -> {
            mAddress.getEditText().setError(null);
            String address = mAddress.getEditText().getText().toString();
            // Both non-empty text and a received place result are required; otherwise the field
            // shows an error and the dialog stays open.
            if (!address.isEmpty() && selectedAddress != null) {
                hideKeyboard();
                mCallbackDialog.onClickAccept(address, selectedAddress);
                dismiss();
            } else {
                mAddress.getEditText().setError("Por favor seleccione una dirección de la lista");
            }
        });
        btnCancel.setOnClickListener(v -> {
            hideKeyboard();
            dismiss();
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mAddress.getWindowToken(), 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getWindow() != null) {
            // Sizing and background are applied in onStart, once the window exists, so the dialog
            // fills the screen.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void showResultOfAddress(List<AutocompletePrediction> locations) {
        if (mContext != null && mList.getAdapter() instanceof PlacesResultAdapter) {
            ((PlacesResultAdapter) mList.getAdapter()).addListOfAddress(locations);
        }
    }

    private void onAddressSelected(AutocompletePrediction item) {
        mustSearch = false;
        if (mAddress.getEditText() != null) {
            mAddress.getEditText().setError(null);
        }
        // The result arrives asynchronously through onPlaceResult.
        placesManager.getPlace(item.getPlaceId());
    }

    private void getAddressComponent(Place place) {
        // The chain uses else-if, so a component with several types fills only the first match in
        // the order city, state, postal code, country. For example, types ["locality",
        // "political"] set the locality only.
        if (place.getAddressComponents() != null && !place.getAddressComponents().asList().isEmpty()) {
            for (AddressComponent component : place.getAddressComponents().asList()) {
                if (component.getTypes().contains(AUTOCOMPLETE_CITY)) {
                    selectedAddress.setLocality(component.getName());
                } else if (component.getTypes().contains(AUTOCOMPLETE_STATE)) {
                    selectedAddress.setAdminArea(component.getName());
                } else if (component.getTypes().contains(AUTOCOMPLETE_ZIP_CODE)) {
                    selectedAddress.setPostalCode(component.getName());
                } else if (component.getTypes().contains(AUTOCOMPLETE_COUNTRY)) {
                    selectedAddress.setCountryName(component.getName());
                }
            }
        }
    }

    /**
     * Receives the text shown in the field and the Address built from the selected place.
     */
    public interface CallbackDialog {
        void onClickAccept(String address, Address location);
    }
}
