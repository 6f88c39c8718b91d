/*
 * Callback contract for showing and hiding a progress dialog and reporting an error message.
 */
package com.dalvinor.automecanica.contracts;

public interface LoaderView {

    void showProgressDialog();

    void hideProgressDialog();

    void showErrorAlert(String error);
}
