/*
 * Pairs the chat conversation screen with its presenter: the presenter loads message pages, sends
 * text or image messages and drives the camera, while the view renders message lists, toggles the
 * sending state and clears the input or the image preview.
 */
package com.dalvinor.automecanica.ui.chat.fragment.conversation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalvinor.automecanica.adapters.MessageChatAdapter;
import com.dalvinor.automecanica.base.BaseContract;
import com.dalvinor.automecanica.data.entity.Message;

import java.util.List;

public interface ConversationContract {

    interface View extends BaseContract.View {
        void displayConversation(List<MessageChatAdapter.ItemAdapter> listMessage);
        void clearEditText();
        void setLastPage();
        /**
         * The view starts this intent for a result, and the result later returns to the presenter
         * through attendOnClickPhoto.
         */
        void promptUserForPhoto(Intent intent, int requestCode);
        void sendingMessage(Boolean sending);
        void clearDisplayImage();
        void setUriImage(Uri uri);
        void displayNewMessages(List<MessageChatAdapter.ItemAdapter> listMessage);
    }

    interface Presenter extends BaseContract.Presenter<ConversationContract.View> {
        void getMessage();
        void sendMessage(Message message);
        void sendMessageWithImage(Context context, String message);
        void takePicture();
        void attendOnClickPhoto(int resultCode, Intent data);
        void updateMessages();
    }
}
