/*
 * Pairs the detail screen with its presenter: the view shows progress and errors through
 * LoaderView and is told whether a save or a remove succeeded, while the presenter receives the
 * request to act on.
 */
package com.dalvinor.automecanica.ui.serviceProvider.detailRequest;

import com.dalvinor.automecanica.contracts.LoaderView;
import com.dalvinor.automecanica.data.entity.RequestService;

public interface DetailRequestProviderContract {

    interface View extends LoaderView {
        void onSuccessSave();
        void onSuccessRemove();
    }

    interface Presenter {
        void getData(RequestService requestService);

        void savePost(RequestService requestService);

        void removePost(RequestService requestService);

        void onDestroy();
    }
}
