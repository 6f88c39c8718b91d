/*
 * Defines the contract for the screen that creates, edits or deletes a vehicle. The presenter runs
 * the network calls and photo capture. It then calls the view back to show makes, insurances,
 * chosen photos, progress and the final result. The view must also implement LoaderView, whose
 * progress and error-alert methods the presenter relies on.
 */
package com.dalvinor.automecanica.ui.client.main.myVehicles.create;

import android.content.Intent;
import android.net.Uri;

import com.dalvinor.automecanica.contracts.LoaderView;
import com.dalvinor.automecanica.data.entity.Insurance;
import com.dalvinor.automecanica.data.entity.Mark;
import com.dalvinor.automecanica.data.entity.Vehicle;
import com.dalvinor.automecanica.data.remote.requests.AddEditVehicleRequest;

import java.util.ArrayList;

public interface CreateEditVehicleContract {

    interface View extends LoaderView {
        void promptUserForPhoto(Intent intent, int requestCode);
        void setResultActivity(int resultCode, Vehicle vehicle);
        void showMarks(ArrayList<Mark> listMarks);
        void loadSpinner();
        void showInsurances(ArrayList<Insurance> insurances);

        void showPolicy(Uri mSelectedImagePolicyUri);
        void showPhotoVehicle(Uri mSelectedImageUri);
        void showPhotoIdentificationCard(Uri mSelectedImageUri);

        void lockButton(boolean lock);
    }

    interface Presenter {
        /**
         * The three flags say which stored photo URIs must be encoded into the request before it
         * is sent.
         */
        void postVehicle(AddEditVehicleRequest vehicleRequest, boolean vehicle, boolean policy, boolean identificationCard);
        void initialize();
        void getMarks(String vehicleType);
        void takePicture(int picType);
        void attendOnClickPhoto(int resultCode, Intent data, int photoPolicyOrVehicle);
        void deleteVehicle(int vehicleId);
        void destroyActivity();
        void getInsurance();
    }

}
