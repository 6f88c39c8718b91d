/*
 * Contract between the create/edit request screen and its presenter. View holds the callbacks that
 * deliver categories, vehicles, photos, the camera intent and success back to the screen.
 * Presenter holds the loading, photo and save operations that the screen triggers.
 */
package com.dalvinor.automecanica.ui.client.createRequest;

import android.content.Intent;
import android.net.Uri;

import com.dalvinor.automecanica.contracts.LoaderView;
import com.dalvinor.automecanica.data.entity.RequestService;
import com.dalvinor.automecanica.data.entity.Vehicle;
import com.dalvinor.automecanica.data.remote.response.CategoryResponse;
import com.dalvinor.automecanica.data.remote.response.PostResponse;
import com.dalvinor.automecanica.dialog.ConfirmPhoneDialog;

import java.util.ArrayList;
import java.util.List;

public interface CreateRequestContract {

    interface View extends LoaderView, ConfirmPhoneDialog.OnClickCancel {

        void showCategories(List<CategoryResponse> categories);

        void showVehicles(ArrayList<Vehicle> temp);

        void showPhoto(Uri bitmap);

        void promptUserForPhoto(Intent _intent, int _pictureRequestCode);

        void onSuccessCreate(PostResponse temp);

        void onSuccessEdit(PostResponse temp);
    }

    interface Presenter {

        /**
         * The screen passes this code to startActivityForResult and forwards matching successful
         * results to attendOnClickPhoto.
         */
        int PICTURE_REQUEST_CODE = 101;

        void getCategories();

        /**
         * category carries the category id, and vehicleId may be null when no vehicle was chosen.
         */
        void createPost(String description, String date_from, String date_to, String category, Integer vehicleId, String title, Double latitude, Double longitude);

        void getVehicles();

        void takePicture();

        void attendOnClickPhoto(Intent data);

        void destroyActivity();

        /**
         * The index matches the pager page just removed, which keeps the image lists aligned.
         */
        void removeItem(int currentItem);

        void editData(RequestService temp);
    }
}
