/*
 * Contract between the monthly turn list and its presenter: the presenter fetches turns by status
 * and date range or by id, and the view shows a list or opens one turn.
 */
package com.dalvinor.automecanica.ui.serviceProvider.main.turn.fragment.turns;

import com.dalvinor.automecanica.base.BaseContract;
import com.dalvinor.automecanica.data.entity.Turn;

import java.util.List;

public interface TurnsContract {

    interface View extends BaseContract.View {

        void displayTurns(List<Turn> turns);

        void openTurn(Turn turn);

    }

    interface Presenter extends BaseContract.Presenter<View> {

        void getTurns(String status, String from, String to);

        void getTurn(Integer id);

    }
}
