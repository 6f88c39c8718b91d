/*
 * Defines what the turns screen shows and what it requests. MyTurnsFragment implements View, and
 * MyTurnsPresenter implements Presenter and calls back into the View on the main thread.
 */
package com.dalvinor.automecanica.ui.client.main.myTurns;

import com.dalvinor.automecanica.contracts.LoaderView;
import com.dalvinor.automecanica.data.entity.Turn;
import com.dalvinor.automecanica.ui.BasePresenterContract;

import java.util.List;

/**
 * Interface que contiene la estructura de la vista y el presentador.
 */
interface MyTurnsContract {

    public interface View extends LoaderView {
        /**
         * position is the adapter index of the deleted row, passed through from deleteTurn.
         */
        void onSuccessDeleteTurn(Integer position);
        void displayTurn(List<Turn> turns);
        void showLoading(Boolean loading);
        void openDetailTurn(Turn turn);
    }

    public interface Presenter extends BasePresenterContract {
        void deleteTurn(Integer id,Integer position);
        /**
         * Loads one turn by id and opens its detail.
         */
        void getTurn(Integer idTurn);
        /**
         * Both values are the bounds of the month being shown, as produced by
         * Util.getFirstDayOfMonth and getLastDayOfMonth.
         */
        void getTurns(String startTime, String endTime);
    }
}
