/*
 * Defines the contract for a category screen that lists service providers or saved requests near a
 * location. The presenter fetches them for a distance and a search text. The view shows either
 * list and a progress bar in one of two places.
 */
package com.dalvinor.automecanica.ui.serviceProvider.main.category;

import android.location.Location;

import com.dalvinor.automecanica.contracts.LoaderView;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.RequestService;
import com.dalvinor.automecanica.data.entity.ServiceProvider;

import java.util.List;

public interface CategoryProviderContract {

    interface Presenter {
        void getServiceProviders(Category category, Location location, int distanceNumber, int mFilterProvider, String mSearch);
        void onDestroy();
    }

    interface View extends LoaderView {
        void showServiceProviders(List<ServiceProvider> list);
        void showSaveRequests(List<RequestService> list);
        void showProgressBar(boolean enabled, boolean top);
    }

}
