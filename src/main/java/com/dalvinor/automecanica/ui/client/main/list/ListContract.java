/*
 * Defines the contract for the category list screen: the view shows categories and an ad banner,
 * and the presenter fetches the banner.
 */
package com.dalvinor.automecanica.ui.client.main.list;

import com.dalvinor.automecanica.contracts.LoaderView;
import com.dalvinor.automecanica.data.entity.AdvertisingBanner;
import com.dalvinor.automecanica.data.entity.Category;

import java.util.List;

public interface ListContract {
    interface View extends LoaderView {
        void showCategory(List<Category> category);

        void showAdvertising(AdvertisingBanner banner);
    }

    interface Presenter{
        void getAdsBanner();
    }
}
