/*
 * Pairs the nearby-jobs screen with its presenter: the presenter fetches the first page or the
 * next page, and the view shows a fresh first page or appends a later one.
 */
package com.dalvinor.automecanica.ui.serviceProvider.nearlyjobs;

import com.dalvinor.automecanica.base.BaseContract;
import com.dalvinor.automecanica.data.remote.response.PostResponse;

import java.util.List;

public interface NearlyJobsContract {
    interface View extends BaseContract.View {
        void showNearlyJobs(List<PostResponse> data);

        void showNextNearlyJobs(List<PostResponse> data);
    }

    interface Presenter extends BaseContract.Presenter<View> {
        void getNearlyJobs();

        void getNextPageNearlyJobs();
    }
}
