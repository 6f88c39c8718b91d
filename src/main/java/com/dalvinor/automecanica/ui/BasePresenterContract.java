package com.dalvinor.automecanica.ui;

/**
 * A presenter that releases its subscriptions when its view is cleared.
 */
public interface BasePresenterContract {
    void onCleared();
}
