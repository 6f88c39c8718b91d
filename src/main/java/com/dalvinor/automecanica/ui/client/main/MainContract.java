/*
 * Defines what MainActivity and MainPresenter call on each other: the presenter loads categories,
 * advertising and badge counts, resets badge counters, logs out and pauses its timer, and the view
 * receives each result plus the logout callback.
 */
package com.dalvinor.automecanica.ui.client.main;

import android.location.Location;

import com.dalvinor.automecanica.contracts.LoaderView;
import com.dalvinor.automecanica.data.entity.AdvertisingPopOver;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.remote.response.NotificationBadgeResponse;

import java.util.List;

/**
 * Contract between the client main screen and its presenter.
 */
public interface MainContract {
    interface Presenter {
        void getCategory();
        void getAdvertising(Location location);
        void logout();
        void getNotificationBadge();
        void resetNotification(String section);
        void onDestroy();
        void pauseTimer();
    }

    interface View extends LoaderView {
        void showCategory(List<Category> list);
        void showAdvertising(AdvertisingPopOver advertising);
        void onSuccessLogout();
        void showBadges(NotificationBadgeResponse response);
    }
}
