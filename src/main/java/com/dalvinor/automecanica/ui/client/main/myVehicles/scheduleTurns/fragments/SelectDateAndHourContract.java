/*
 * Pairs the date-and-hour screen, which only needs the loader dialogs, with a presenter that takes
 * the chosen hour, day and note and is cleared on teardown.
 */
package com.dalvinor.automecanica.ui.client.main.myVehicles.scheduleTurns.fragments;

import com.dalvinor.automecanica.contracts.LoaderView;
import com.prolificinteractive.materialcalendarview.CalendarDay;

public interface SelectDateAndHourContract {
    interface View extends LoaderView{
    }

    interface Presenter{
        void onCleared();
        void postTurn(String hour, CalendarDay calendar, String note);
    }
}
