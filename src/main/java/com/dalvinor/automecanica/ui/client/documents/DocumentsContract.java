/*
 * Defines the calls between the documents screen and its presenter. The presenter loads documents
 * and reports them, or an error message, back through View, which extends LoaderView.
 */
package com.dalvinor.automecanica.ui.client.documents;

import com.dalvinor.automecanica.contracts.LoaderView;

import java.util.ArrayList;

public interface DocumentsContract {

    interface View extends LoaderView {

        void setAdapterError(String error);

        void showDocuments(ArrayList<ItemDocument> listItemDocuments);
    }

    interface Presenter{

        void destroyActivity();

        void getDocuments();

    }

}
