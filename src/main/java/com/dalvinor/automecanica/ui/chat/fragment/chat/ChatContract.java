/*
 * Pairs the conversation list view with its presenter. The presenter loads conversations, with a
 * flag that tells a pull-to-refresh from a first load. It then returns the list to the view and
 * asks it to stop the refresh indicator when the load was a refresh.
 */
package com.dalvinor.automecanica.ui.chat.fragment.chat;

import com.dalvinor.automecanica.base.BaseContract;
import com.dalvinor.automecanica.data.entity.Conversation;

import java.util.List;

public interface ChatContract {

    interface View extends BaseContract.View {

        void displayConversation(List<Conversation> conversationList);

        void hideLoading();

    }

    interface Presenter extends BaseContract.Presenter<View> {

        void getConversation(Boolean refresh);

    }
}
