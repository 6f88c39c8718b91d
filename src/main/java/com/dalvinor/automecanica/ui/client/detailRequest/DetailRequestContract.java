/*
 * Links the detail screen and its presenter: the view adds an update callback to loading and error
 * display, and the presenter fetches data and builds contact rows.
 */
package com.dalvinor.automecanica.ui.client.detailRequest;

import com.dalvinor.automecanica.contracts.LoaderView;
import com.dalvinor.automecanica.data.entity.DetailRequestItem;
import com.dalvinor.automecanica.data.entity.DetailRequestObject;
import com.dalvinor.automecanica.data.entity.RequestTowing;

import java.util.ArrayList;

public interface DetailRequestContract {
    interface View extends LoaderView{
        void onUpdateSuccess();
    }
    interface Presenter{
        void getData(RequestTowing requestTowing);
        ArrayList<DetailRequestItem> getList(DetailRequestObject detailRequestObject);
    }
}
