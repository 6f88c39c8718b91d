/*
 * Pairs a presenter that fetches the current user's requests with a LoaderView that shows them.
 */
package com.dalvinor.automecanica.general.requests;

import com.dalvinor.automecanica.contracts.LoaderView;
import com.dalvinor.automecanica.data.entity.RequestService;

import java.util.List;

public interface MyRequestsContract {

    interface View extends LoaderView{

        void showMyRequests(List<RequestService> requestServices);
    }

    interface Presenter {

        void getMyRequests();
    }

}
