/*
 * Pairs the schedule screen with its presenter: the presenter fetches turns for one date or for
 * all dates, and the view shows one day's list or marks dates on a calendar.
 */
package com.dalvinor.automecanica.ui.serviceProvider.main.schedule;

import com.dalvinor.automecanica.base.BaseContract;
import com.dalvinor.automecanica.data.entity.Turn;

import java.util.List;

public interface ScheduleContract {

    interface View extends BaseContract.View {

        void displayTurns(List<Turn> listTurn);

        void markTurnsOnCalendar(List<Turn> listTurns);
    }

    interface Presenter extends BaseContract.Presenter<ScheduleContract.View> {

        void getTurns(String date);

        void getAllTurns();
    }
}
