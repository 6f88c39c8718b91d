/*
 * Defines both sides of the category provider list: the presenter fetches providers for a
 * category, location and radius, optionally by page, and reports through a view that extends
 * LoaderView.
 */
package com.dalvinor.automecanica.ui.client.main.home.categoryList;

import android.location.Location;

import com.dalvinor.automecanica.contracts.LoaderView;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.ServiceProvider;

import java.util.List;

public interface CategoryListContract {

    interface View extends LoaderView {
        void showServiceProviders(List<ServiceProvider> providers, boolean onScrollNewPage);
        /**
         * Receives pages after the first, which are appended to the list already shown.
         */
        void showNextNearlyJobs(List<ServiceProvider> providers);
        void showProgressBar(boolean isShow, boolean isLazyLoading);

    }

    interface Presenter {
        void getServiceProviders(Category category, Location location, Double radius);
        void getServiceProviders(Category category, Location mLocationMap, Double radius, Integer page, String keyword);
        void getNextPageServiceProviders(Category category, Location mLocationMap, Double radius);
        void onDestroy();
    }
}
