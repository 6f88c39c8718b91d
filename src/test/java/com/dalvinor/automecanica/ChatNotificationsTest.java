/*
 * Drives the messaging and notification screens end to end against the stub backend, acting as
 * both sides of a conversation. send and photoUrl call the service clients directly to post
 * messages or upload a picture as some account. main then clears the stored user data and drains
 * any queued started activities, stores another account's session and starts again from the splash
 * screen, so one test can switch sides. Assertions look at both the views, through list, rowShows
 * and showsPart, and the backend's messages and notifications tables. Every check that depends on
 * loading, sending or polling is wrapped in waitFor.
 */
package com.dalvinor.automecanica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvinor.automecanica.data.entity.Message;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.EditProfileRequest;
import com.dalvinor.automecanica.data.remote.requests.PostRequest;
import com.dalvinor.automecanica.data.remote.requests.PostSaveRemoveRequest;
import com.dalvinor.automecanica.data.remote.requests.RegisterRequest;
import com.dalvinor.automecanica.data.remote.response.RegisterResponse;
import com.dalvinor.automecanica.general.rate.RateActivity;
import com.dalvinor.automecanica.ui.chat.ChatActivity;
import com.dalvinor.automecanica.ui.serviceProvider.detailRequest.DetailRequestProviderActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Conversations, one conversation, notifications and the chat notification. */
public class ChatNotificationsTest extends AppTest {

    /**
     * Second provider account, used as a sender to the client with user id 1, so the client's list
     * holds a conversation besides the one with the stored provider.
     */
    private static final String GOMERIA = "gomeria@automecanica.test", GOMERIA_PASSWORD = "prestador123";

    /** Sends a text as this account through the app's own endpoint, as the other side's app would. */
    private static void send(String email, String password, int type, int receiverId, String text) {
        Message message = new Message();
        // Each call logs in afresh, so a loop of sends performs one login per message.
        message.setAccess_token(login(email, password, type).getAccessToken());
        message.setReceiver_id(receiverId);
        message.setMime_type("text/plain");
        message.setContent(text);
        // blockingFirst makes the post finish before the test goes on, so the message already sits
        // in the backend when a screen is opened or polls.
        EquineServices.getServiceClientV2().postMessage(message).blockingFirst();
    }

    /** An 8x8 photo the stub keeps and serves (uploaded as another user's profile picture). */
    private static String photoUrl() {
        EditProfileRequest request = new EditProfileRequest();
        // User id 2 is not the client (id 1) who later sends the picture, so the upload leaves the
        // sender's own profile as it was; only the URL the backend returns for it is used.
        request.setUser_id("2");
        request.setProfile_picture("data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGM4YGCAFTEMLQkARmxIAeJ265UAAAAASUVORK5CYII=");
        return EquineServices.getServiceClientEquine().editProfile(request).blockingFirst().getPicture();
    }

    private static Activity main(String email, String password, int type) {
        // Clears the previous account's data so the splash start routes by the session stored
        // next.
        AppPreference.deleteUserData(RuntimeEnvironment.getApplication());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;   // screens left from the other side
        storeSession(email, password, type);
        return startFromSplash();
    }

    private static RecyclerView list(Activity a) {
        // The main screen's lists and ChatActivity's message list share the id mRecyclerView, so
        // this lookup serves conversations, notifications and messages alike.
        RecyclerView list = view(a, R.id.mRecyclerView);
        return list;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // Dereferences the view holder directly, so it throws if the row at that position is not
        // laid out yet; callers wait for the holder first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Whether the row at this adapter position holds a text view showing this text. */
    private static boolean rowShows(RecyclerView list, int position, String text) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Returns false rather than throwing when the row is not bound yet, so it can be polled
        // inside waitFor.
        return holder != null && holds(holder.itemView, text);
    }

    private static boolean holds(android.view.View v, String text) {
        // Matches on containment, not equality, and walks the view tree depth first, stopping at
        // the first hit.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) if (holds(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static boolean showsPart(Activity a, String text) {
        // Substring match over every visible text, so a bubble that adds a time or prefix to the
        // message still counts.
        return visibleTexts(a).stream().anyMatch(t -> t.contains(text));
    }

    /** Opens the chat section and taps the conversation at this position. */
    private static ChatActivity openChat(Activity main, int position) {
        openDrawerItem(main, "Mensajes");
        // The conversation list loads asynchronously, so the holder at this position must exist
        // before it is clicked.
        waitFor(() -> list(main).findViewHolderForAdapterPosition(position) != null);
        list(main).findViewHolderForAdapterPosition(position).itemView.performClick();
        return (ChatActivity) next(main);
    }

    private static JsonObject lastMessage() {
        JsonArray messages = backend.table("messages");
        // Takes the last row of the messages table as the most recent message; with an empty table
        // the index is -1 and the get fails.
        return messages.get(messages.size() - 1).getAsJsonObject();
    }

    @Test
    public void clientSeesConversationsNewestFirstAndOpensOne() {
        // The second provider writes to the client, making that conversation the newest; together
        // with the seeded one with the stored provider the list then holds 2 rows.
        send(GOMERIA, GOMERIA_PASSWORD, EquineServices.UserType.PROVIDER, 1, "Tenemos tu cubierta");
        Activity main = main(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER);
        openDrawerItem(main, "Mensajes");
        RecyclerView list = list(main);
        // Waiting for the holder at position 1 as well as the count keeps rowText from hitting an
        // unbound row.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Gomería Palermo", rowText(list, 0, R.id.mUserName));
        assertEquals("Tenemos tu cubierta", rowText(list, 0, R.id.mMessage));
        assertEquals("Taller Mecánico San Telmo", rowText(list, 1, R.id.mUserName));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ChatActivity chat = (ChatActivity) next(main);
        assertEquals("Gomería Palermo", ((TextView) view(chat, R.id.mTitleChat)).getText().toString());
        waitFor(() -> showsPart(chat, "Tenemos tu cubierta"));
    }

    @Test
    public void clientSendsTextAndPhotoAndProviderSeesThem() throws Exception {
        // Conversation 0 for the client is the one with the stored provider, whose id shows up
        // below as receiver 10.
        ChatActivity chat = openChat(main(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER), 0);
        // The seeded greeting appearing shows the history has loaded before typing starts.
        waitFor(() -> showsPart(chat, "¿en qué podemos ayudarte?"));
        ((EditText) view(chat, R.id.mEditText)).setText("Mañana a las 10");
        view(chat, R.id.mSendMessage).performClick();
        // Both the text at position 1 and an emptied input are required, so the send has completed
        // on screen before the backend row is read.
        waitFor(() -> rowShows(list(chat), 1, "Mañana a las 10") && ((EditText) view(chat, R.id.mEditText)).length() == 0);
        assertEquals("Mañana a las 10", lastMessage().get("content").getAsString());
        // 10 is the user id of the stored provider account throughout these tests.
        assertEquals(10, lastMessage().get("receiver_id").getAsInt());
        // a photo from the gallery with a caption
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        view(chat, R.id.mTakePhoto).performClick();
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        // Answers the picker with the URL the backend serves, as though that image had been
        // chosen.
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse(photoUrl())));
        ((EditText) view(chat, R.id.mEditText)).setText("Así quedó");
        view(chat, R.id.mSendMessage).performClick();
        waitFor(() -> "Así quedó".equals(lastMessage().get("content").getAsString()));
        // The backend records the picture message with mime type image/jpeg while its content
        // holds the caption.
        assertEquals("image/jpeg", lastMessage().get("mime_type").getAsString());
        // the toolbar opens the provider's profile
        waitFor(() -> view(chat, R.id.mTitleChat).hasOnClickListeners());
        view(chat, R.id.mTitleChat).performClick();
        assertEquals(RateActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        // the provider sees both
        ChatActivity other = openChat(main(PROVIDER_EMAIL, PROVIDER_PASSWORD, EquineServices.UserType.PROVIDER), 0);
        // after the footer and the date row, newest first
        waitFor(() -> rowShows(list(other), 2, "Así quedó"));
        // Position 3 may not be bound until the list scrolls there.
        list(other).scrollToPosition(3);
        waitFor(() -> rowShows(list(other), 3, "Mañana a las 10"));
    }

    @Test
    public void providerStartsChatFromJobDetailWithClientWithoutPhoto() {
        // The new client registers without any profile picture, which is the case this test covers
        // in the chat.
        RegisterResponse client = EquineServices.getServiceClientEquine().register(new RegisterRequest().setFirst_name("Sofía")
                .setLast_name("Sin Foto").setEmail("sofia@automecanica.test").setPassword("sofia123").setMobile_phone("1100000000")).blockingFirst();
        // The post belongs to the new client, so chatting from its detail targets that client.
        String post = String.valueOf(EquineServices.getServiceClientEquine().createEditPost(new PostRequest().setUser_id("" + client.getId())
                .setTitle("Cambio de aceite").setDescription("Auto naftero").setCategory_id("1").setStatus("active")
                .setLatitude(-34.6).setLongitude(-58.4)).blockingFirst().getId());
        // Saves the post for account "10", the stored provider, so it is the first entry of that
        // provider's saved jobs.
        EquineServices.getServiceClientEquine().savePost(new PostSaveRemoveRequest(post, "10")).blockingFirst();
        Activity main = main(PROVIDER_EMAIL, PROVIDER_PASSWORD, EquineServices.UserType.PROVIDER);
        openDrawerItem(main, "Trabajos guardados");
        RecyclerView saved = view(main, R.id.mList);
        waitFor(() -> saved.findViewHolderForAdapterPosition(0) != null);
        saved.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity detail = next(main);
        assertTrue(detail instanceof DetailRequestProviderActivity);
        view(detail, R.id.mContainerChat).performClick();
        ChatActivity chat = (ChatActivity) next(detail);
        // The chat must stay open even though its partner has no picture.
        assertFalse(chat.isFinishing());
        assertEquals("Sofía Sin Foto", ((TextView) view(chat, R.id.mTitleChat)).getText().toString());
        ((EditText) view(chat, R.id.mEditText)).setText("Hola Sofía, te paso presupuesto");
        view(chat, R.id.mSendMessage).performClick();
        waitFor(() -> rowShows(list(chat), 1, "te paso presupuesto"));
        // The message goes from the provider (10) to the freshly registered client.
        assertEquals((int) client.getId(), lastMessage().get("receiver_id").getAsInt());
        assertEquals(10, lastMessage().get("sender_id").getAsInt());
    }

    @Test
    public void conversationPagesOlderMessagesAndPollsNewOnes() {
        // 12 messages from the stored provider make its conversation the client's newest, so
        // openChat(..., 0) opens it.
        for (int i = 1; i <= 12; i++) send(PROVIDER_EMAIL, PROVIDER_PASSWORD, EquineServices.UserType.PROVIDER, 1, "Mensaje " + i);
        ChatActivity chat = openChat(main(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER), 0);
        RecyclerView messages = list(chat);
        // the first page holds the 10 newest, after the footer and a date row
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() >= 12);
        waitFor(() -> {
            // Scrolling up again on every poll keeps asking for older messages until the count
            // reaches 15, that is all 13 messages (the 12 sent plus the greeting already there)
            // plus the same 2 extra rows.
            messages.scrollBy(0, -500);
            return messages.getAdapter().getItemCount() == 15;
        });
        // a send the server refuses leaves polling on: it shows a new message as the newest row
        ((EditText) view(chat, R.id.mEditText)).setText("   ");
        view(chat, R.id.mSendMessage).performClick();
        waitFor(() -> ShadowToast.showedToast("No se pudo enviar el mensaje"));
        send(PROVIDER_EMAIL, PROVIDER_PASSWORD, EquineServices.UserType.PROVIDER, 1, "Ya está listo");
        messages.scrollToPosition(0);
        // 16 is the 15 rows before plus the one new message, which appears right after the footer
        // at position 1.
        waitFor(() -> messages.getAdapter().getItemCount() == 16 && rowShows(messages, 1, "Ya está listo"));
    }

    @Test
    public void notificationsNewestFirstMarkedReadAndBadgeReset() {
        // One message from the stored provider produces both an unread notification and an unread
        // message for the client.
        send(PROVIDER_EMAIL, PROVIDER_PASSWORD, EquineServices.UserType.PROVIDER, 1, "Tu auto está listo");
        Activity main = main(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER);
        // Menu item 4 is the notifications entry and item 9 the messages entry; each shows its
        // unread count in parentheses.
        android.view.Menu menu = ((com.google.android.material.navigation.NavigationView) view(main, R.id.mNavigationView)).getMenu();
        waitFor(() -> menu.getItem(4).getTitle().toString().equals("Notificaciones (1)")
                && menu.getItem(9).getTitle().toString().equals("Mensajes (1)"));
        openDrawerItem(main, "Notificaciones");
        RecyclerView list = list(main);
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);
        // Newest first means the new-message notification comes before the seeded welcome in the
        // visible texts.
        assertTrue(visibleTexts(main).indexOf("Nuevo mensaje de Taller Mecánico San Telmo") < visibleTexts(main).indexOf("Bienvenido"));
        assertTrue(showsPart(main, "Hoy - "));
        // Opening the list must mark every notification of user 1 as read in the backend; the
        // check fails while any row for that user still has is_read false.
        waitFor(() -> {
            for (JsonElement n : backend.table("notifications")) {
                JsonObject x = n.getAsJsonObject();
                if (x.get("user_id").getAsInt() == 1 && !x.get("is_read").getAsBoolean()) return false;
            }
            return true;
        });
        // Only the notifications count is cleared; the message stays unread because the
        // conversation itself was never opened.
        waitFor(() -> menu.getItem(4).getTitle().toString().equals("Notificaciones"));
        assertEquals("Mensajes (1)", menu.getItem(9).getTitle().toString());
    }

    @Test
    public void chatNotificationOpensThatConversation() {
        send(GOMERIA, GOMERIA_PASSWORD, EquineServices.UserType.PROVIDER, 1, "Tenemos tu cubierta");
        storeSession(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER);
        // Extras as a chat push would carry them; sender 11 is the second provider account, whose
        // name the chat title then shows.
        Activity main = startFromSplash(new Intent().putExtra("type", "chat_new_message").putExtra("sender_id", "11"));
        // Drops an unread suffix such as " (1)" so the title compares equal whatever the count.
        assertEquals("Mensajes", ((TextView) view(main, R.id.mTitle)).getText().toString().replaceAll(" \\(\\d+\\)", ""));
        ChatActivity chat = (ChatActivity) next(main);
        assertEquals("Gomería Palermo", ((TextView) view(chat, R.id.mTitleChat)).getText().toString());
        waitFor(() -> showsPart(chat, "Tenemos tu cubierta"));
    }
}
