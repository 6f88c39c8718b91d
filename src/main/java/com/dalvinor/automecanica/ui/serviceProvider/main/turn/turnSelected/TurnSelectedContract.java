/*
 * Ties the turn screen's view, which can send the user back to the scheduler, to a presenter that
 * adds a turn or cancels, accepts, rejects or reschedules one by its id.
 */
package com.dalvinor.automecanica.ui.serviceProvider.main.turn.turnSelected;

import com.dalvinor.automecanica.base.BaseContract;
import com.dalvinor.automecanica.data.entity.Turn;

public interface TurnSelectedContract {
    interface View extends BaseContract.View {
        void redirectToScheduler();
    }
    interface Presenter extends BaseContract.Presenter<View> {
        void addTurn(Turn turn);
        void cancelTurn(Integer turnId, String reason);
        void acceptTurn(Integer turnId);
        void rejectTurn(Integer turnId);
        void editTimeTurn(Integer turnId, String hour, String date);
    }
}
