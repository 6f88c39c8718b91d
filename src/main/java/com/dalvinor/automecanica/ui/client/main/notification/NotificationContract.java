/*
 * MVP contract for the notifications screen: the presenter loads notifications and marks them as
 * read, and the view shows them along with the loader and error dialogs it inherits.
 */
package com.dalvinor.automecanica.ui.client.main.notification;

import com.dalvinor.automecanica.contracts.LoaderView;
import com.dalvinor.automecanica.data.entity.Notification;

import java.util.ArrayList;

public interface NotificationContract {

    interface View extends LoaderView {
        void showNotifications(ArrayList<Notification> listNotification);
    }

    interface Presenter {
        void getNotification();
        void setNotificationAsRead(ArrayList<Notification> listNotification);

        void onDestroy();
    }
}
