/*
 * Defines the two sides of the provider profile screen. The presenter loads the profile and
 * categories, starts the picture flow, saves edits and clears its subscriptions, and the view
 * renders each result. The view's progress and error methods come from LoaderView.
 */
package com.dalvinor.automecanica.ui.serviceProvider.profile;

import android.content.Intent;
import android.net.Uri;

import com.dalvinor.automecanica.contracts.LoaderView;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.UserProvider;

import java.util.List;

public interface ProfileProviderContract {
    interface View extends LoaderView {

        void showProfile(UserProvider user);

        void showProfilePhoto(Uri path);

        void promptUserForPhoto(Intent intent, int requestCode);

        void onEditSuccess();

        void showCategory(List<Category> categories);
    }

    interface Presenter {
        /**
         * The view checks this code in onActivityResult to send a picture result on to
         * attendOnClickPhoto.
         */
        int PICTURE_REQUEST_CODE = 101;

        void getProfile();

        void takePicture();

        void getCategories();

        void editProfile(String first_name, String last_name, String mobile, Category service_area, String description, String address, String zipcode, String city, String state, String country, String password, String confirmPassword, Double latitude, Double longitude);

        /**
         * isProfile is true when the picture is for the avatar and false when it is for the
         * banner.
         */
        void attendOnClickPhoto(int result, Intent data, boolean isProfile);

        void clearSubscription();

        void editProfile(String password);
    }
}
