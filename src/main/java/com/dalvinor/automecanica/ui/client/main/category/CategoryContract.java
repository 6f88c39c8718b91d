/*
 * Pairs a presenter that loads nearby service providers or saved requests for a category, place
 * and radius with a view that shows progress bars, result lists and, through LoaderView, progress
 * and error dialogs.
 */
package com.dalvinor.automecanica.ui.client.main.category;

import android.location.Location;

import com.dalvinor.automecanica.contracts.LoaderView;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.RequestService;
import com.dalvinor.automecanica.data.entity.ServiceProvider;

import java.util.List;

public interface CategoryContract {

    interface Presenter {

        void getServiceProviders(Category category, Location mLocationMap,int radius, Integer page,String searchWord);

        void getSavedRequest(Category category, Location mLocationMap, int radius);

        void destroyActivity();
    }

    interface View extends LoaderView {

        /**
         * When bottom is true the lower bar is meant; the presenter asks for it on pages after the
         * first.
         */
        void showProgressBar(boolean visibility, boolean bottom);

        void showServiceProviders(List<ServiceProvider> category, boolean clearList);
        void showSaveRequests(List<RequestService> category);
    }
}
