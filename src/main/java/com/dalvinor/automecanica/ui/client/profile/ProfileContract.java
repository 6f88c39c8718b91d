/*
 * Contract between the profile screen and its presenter. The presenter loads and edits the profile
 * and drives photo capture, while the view shows the data, new photos, progress and errors through
 * LoaderView.
 */
package com.dalvinor.automecanica.ui.client.profile;

import android.content.Intent;
import android.net.Uri;

import com.dalvinor.automecanica.contracts.LoaderView;
import com.dalvinor.automecanica.data.entity.UserClient;

public interface ProfileContract {

    interface Presenter {

        int PICTURE_REQUEST_CODE = 555;

        void clearSubscription();

        void getProfile();

        /**
         * photo is the slot index chosen by the view; the presenter answers through
         * promptUserForPhoto with the intent to launch.
         */
        void takePicture(int photo);

        void attendOnClickPhoto(Intent data, int requestCode);

        void editProfile(String firstName, String lastName, String phone, String password, String confirmPassword, boolean hasUserImage, boolean hasDniImage, boolean hasRegisterImage);

        void editProfileApi(String password);
    }

    interface View extends LoaderView {

        void showProfile(UserClient userClient);

        void showProfilePhoto(Uri uri);

        void showDniPhoto(Uri uri);

        void showRegisterPhoto(Uri uri);

        void promptUserForPhoto(Intent intent, int requestCode);

        void onEditSuccess();
    }
}
