/*
 * Defines how the provider main screen and its presenter talk to each other. The view asks for
 * categories, badges, advertising and logout through Presenter. The presenter reports back through
 * View's callbacks and the loading and error dialogs of LoaderView.
 */
package com.dalvinor.automecanica.ui.serviceProvider.main;

import android.location.Location;

import com.dalvinor.automecanica.contracts.LoaderView;
import com.dalvinor.automecanica.data.entity.AdvertisingPopOver;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.remote.response.NotificationBadgeResponse;

import java.util.List;

public interface MainProviderContract {
    interface Presenter {
        void logout();
        void getCategory();
        void getNotificationBadge();
        void onDestroy();
        void pauseTimer();
        void resetNotification(String section);
        void getAdvertising(Location location);
    }

    interface View extends LoaderView {
        void onSuccessLogout();
        void showCategory(List<Category> list);
        /**
         * The presenter reads this each time it shows categories, to choose between the full list
         * and the posted-job list.
         */
        int getFilterProvider();
        void showBadges(NotificationBadgeResponse response);
        void showAdvertising(AdvertisingPopOver advertising);
    }
}
