/*
 * Shows the user's conversations in a pull-to-refresh list and opens ChatActivity for the one
 * tapped. The presenter is started when the view is created, and the first load then shows a
 * progress dialog. Each swipe reloads the list and stops the swipe indicator when done. A one-shot
 * sender_id argument can open a matching conversation automatically after the first result. The
 * client flag survives recreation through the saved state.
 */
package com.dalvinor.automecanica.ui.chat.fragment.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.ChatAdapter;
import com.dalvinor.automecanica.data.entity.Conversation;
import com.dalvinor.automecanica.ui.BaseFragment;
import com.dalvinor.automecanica.ui.chat.ChatActivity;

import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends BaseFragment implements ChatContract.View {

    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mRecyclerView;

    private ChatAdapter mAdapter;
    private ChatPresenter mPresenter;

    /**
     * Can stay null when the fragment comes from the no-argument constructor and no saved state
     * holds the flag.
     */
    private Boolean isClient;

    /**
     * The system can only recreate a fragment through a no-argument constructor; the client flag
     * is then restored from the saved state.
     */
    public ChatFragment() {
    }

    /**
     * Stores the client flag, which changes how the adapter shows chats.
     */
    public ChatFragment(Boolean isClient) {
        this.isClient = isClient;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key check keeps a previously null flag null instead of turning it into false.
        if (savedInstanceState != null && savedInstanceState.containsKey("is_client")) {
            isClient = savedInstanceState.getBoolean("is_client");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a set flag is saved, because a Bundle cannot hold a null boolean under putBoolean.
        if (isClient != null) {
            outState.putBoolean("is_client", isClient);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter exists before the listeners below are set, but no request runs until
        // getConversation is called at the end of this method, when the adapter is already
        // attached.
        startPresenter();

        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.mSwipeRefresh);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);

        // Passing true makes the presenter stop the swipe indicator rather than a progress dialog.
        mSwipeRefresh.setOnRefreshListener(() -> {
            mPresenter.getConversation(true);
        });
        mSwipeRefresh.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorMarineBlue));

        mAdapter = new ChatAdapter();
        mAdapter.setClient(isClient);
        // Starts empty so the list can render before the first response arrives.
        mAdapter.setmListChats(new ArrayList<>());
        // A tapped row opens ChatActivity with the three extras it requires; without the id or
        // name, that activity finishes.
        mAdapter.setmOnClickItem((id, providerName, providerPhoto) -> {
            Intent i = new Intent(getContext(), ChatActivity.class);
            i.putExtra(ChatActivity.PROVIDER_ID, id);
            i.putExtra(ChatActivity.PROVIDER_NAME, providerName);
            i.putExtra(ChatActivity.PROVIDER_PICTURE, providerPhoto);
            startActivity(i);
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        // false marks the first load, so a progress dialog is shown.
        mPresenter.getConversation(false);
    }

    @Override
    public void onDestroyView() {
        // The presenter is created in onViewCreated, so the null check covers a view destroyed
        // before that ran.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void startPresenter() {
        mPresenter = new ChatPresenter(getContext());
        mPresenter.startView(this);
    }

    @Override
    public void showLoading(Boolean visibility) {

    }

    @Override
    public void displayConversation(List<Conversation> conversationList) {
        // sender_id is read once and then overwritten with -1, so later refreshes do not reopen
        // the chat. For example, with sender_id 42 and a conversation whose other user has id 42,
        // ChatActivity opens for that user; on the next result the stored -1 skips the search.
        if (getArguments() != null) {
            Integer senderId = getArguments().getInt("sender_id", -1);
            Bundle bundle = new Bundle();
            bundle.putInt("sender_id", -1);
            setArguments(bundle);

            if (senderId != -1) {
                for (Conversation conversation : conversationList) {
                    if (conversation.getConversation_with_user().getId().equals(senderId)) {
                        Intent i = new Intent(getContext(), ChatActivity.class);
                        i.putExtra(ChatActivity.PROVIDER_ID, senderId);
                        i.putExtra(ChatActivity.PROVIDER_NAME, conversation.getConversation_with_user().getName());
                        i.putExtra(ChatActivity.PROVIDER_PICTURE, conversation.getConversation_with_user().getProfilePicture());
                        startActivity(i);
                    }
                }
            }
        }
        // The new list replaces the old one, and the whole adapter is redrawn.
        mAdapter.setmListChats(conversationList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideLoading() {
        // The view may already be gone or not yet built when a response arrives.
        if (mSwipeRefresh != null) {
            mSwipeRefresh.setRefreshing(false);
        }
    }
}
