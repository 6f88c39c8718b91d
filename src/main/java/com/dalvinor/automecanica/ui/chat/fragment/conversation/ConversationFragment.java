/*
 * Shows a paged chat conversation with one provider and sends text or photo messages, acting as
 * the view half of a presenter pair built in startPresenter. Messages flow from the presenter into
 * displayConversation for older pages and displayNewMessages for newer ones, and both change
 * mListMessage, the list the adapter renders. The reversed RecyclerView keeps position 0, the
 * newest message, at the bottom. One scroll listener asks for older pages, and another drives the
 * jump-to-bottom button and its unread badge. A photo is attached only after a successful camera
 * result, and mMessageWithImage decides which send path is taken.
 */
package com.dalvinor.automecanica.ui.chat.fragment.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.MessageChatAdapter;
import com.dalvinor.automecanica.adapters.MessageChatAdapter.ItemAdapter;
import com.dalvinor.automecanica.data.entity.Message;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.ui.BaseFragment;
import com.dalvinor.automecanica.ui.chat.ChatActivity;
import com.dalvinor.automecanica.ui.client.main.myVehicles.create.ImageReSizeActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

public class ConversationFragment extends BaseFragment implements ConversationContract.View {

    private RecyclerView mRecyclerView;
    private EditText mEditText;
    private ImageView mRecord;
    private ImageView mCamera;
    private ImageView mSendMessage;
    private ConversationPresenter mPresenter;
    private ProgressBar mProgressBar;
    private CardView mCardView;
    private ImageView mClose;
    private ImageView mImage;
    private ImageView mToBottomPosition;
    private TextView mTextNewMessages;
    /**
     * Messages inserted while the user was away from position 0; reset once position 0 is fully
     * visible or the jump button is tapped.
     */
    private int mNewMessages = 0;

    //Load indicator
    private boolean mLastPage = false;
    /**
     * True from addLoading until the next displayConversation; while set, a loading footer sits at
     * the end of mListMessage and pagination is blocked, as it is for good once mLastPage is set.
     */
    private boolean mIsLoading = false;

    private MessageChatAdapter mAdapter;
    private List<ItemAdapter> mListMessage;
    /**
     * Scratch holder for the layout manager's state, saved and restored around list updates to
     * keep the scroll position.
     */
    private Parcelable mStatePosRecycler;
    /**
     * Chooses the image send path; set by a photo result and cleared by the close button or
     * clearDisplayImage.
     */
    private Boolean mMessageWithImage = false;
    private Uri mImageUri;
    /**
     * Lets only the first page scroll to position 0.
     */
    private Boolean mFirstCallGetMessages = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversation, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter must exist before the first getMessage call and the listeners below use
        // mPresenter.
        startPresenter();
        // PROVIDER_ID and PROVIDER_NAME are required; if either is missing the activity is closed.
        // A missing PROVIDER_PICTURE only hides the toolbar image.
        int id = getArguments().getInt("PROVIDER_ID", -1);
        String name = getArguments().getString("PROVIDER_NAME");
        String picture = getArguments().getString("PROVIDER_PICTURE");

        if (id == -1 || name == null) {
            getActivity().finish();
        }

        ((ChatActivity) getActivity()).setProfileToolbar(name, picture);
        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        mEditText = view.findViewById(R.id.mEditText);
        mRecord = view.findViewById(R.id.mmRecordMessage);
        mCamera = view.findViewById(R.id.mTakePhoto);
        mSendMessage = view.findViewById(R.id.mSendMessage);
        mProgressBar = view.findViewById(R.id.mProgressBar);
        mCardView = view.findViewById(R.id.mCardView);
        mClose = view.findViewById(R.id.mClose);
        mImage = view.findViewById(R.id.mImage);
        mToBottomPosition = view.findViewById(R.id.imageViewScrollBottom);
        mTextNewMessages = view.findViewById(R.id.textViewNewMessages);

        // The jump button, badge and image preview start hidden; only scrolling, new messages or a
        // photo result show them.
        mToBottomPosition.setVisibility(View.GONE);
        mTextNewMessages.setVisibility(View.GONE);
        mCardView.setVisibility(View.GONE);
        mClose.setVisibility(View.GONE);

        // Discards the attached photo so the next send takes the text path; mImageUri keeps its
        // value.
        mClose.setOnClickListener(v -> {
            mCardView.setVisibility(View.GONE);
            mClose.setVisibility(View.GONE);
            mMessageWithImage = false;
        });

        // With reverseLayout true, adapter position 0 is drawn at the bottom, so the newest
        // message sits there and higher positions show older messages above.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        mRecyclerView.setLayoutManager(layoutManager);
        // Reaching the far end of the reversed list appends a loading footer and asks the
        // presenter for the next page.
        mRecyclerView.addOnScrollListener(new PaginationListener(layoutManager) {
            @Override
            protected void loadMoreItems() {
                addLoading();
                mPresenter.getMessage();
            }

            @Override
            public boolean isLastPage() {
                return mLastPage;
            }

            @Override
            public boolean isLoading() {
                return mIsLoading;
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs on each scroll state change; once position 0 is fully visible again, the
                // unread count and both indicators are cleared.
                int position = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                if (position == 0) {
                    mToBottomPosition.setVisibility(View.GONE);
                    mTextNewMessages.setVisibility(View.GONE);
                    mNewMessages = 0;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A non-negative dy changes nothing; a negative dy shows the jump button, plus the
                // badge if any messages arrived meanwhile.
                if (dy >= 0) {
                    Log.d("Scroll Up", dy + "");
                    //Up
                } else {
                    Log.d("Scroll Down", dy + "");
                    //Down
                    if (mNewMessages > 0) {
                        // The badge caps at "9+": 12 unread gives "9+", while 4 gives "4".
                        if (mNewMessages > 9) {
                            mTextNewMessages.setText("9+");
                        } else {
                            mTextNewMessages.setText("" + mNewMessages);
                        }
                        mTextNewMessages.setVisibility(View.VISIBLE);
                    } else {
                        mTextNewMessages.setVisibility(View.GONE);
                    }
                    mToBottomPosition.setVisibility(View.VISIBLE);
                }
            }
        });

        // Placeholder list so addLoading and displayNewMessages have a list before the first page
        // arrives; displayConversation replaces it when it builds the adapter.
        mListMessage = new ArrayList<>();
        // Initial page request; its result reaches displayConversation while mFirstCallGetMessages
        // is still true.
        mPresenter.getMessage();

        mSendMessage.setOnClickListener(v -> {
            // Nothing is sent when the text is empty and no photo is attached; a photo alone can
            // go with empty text.
            if (!mEditText.getText().toString().isEmpty() || mMessageWithImage) {
                if (mMessageWithImage) {
                    mPresenter.sendMessageWithImage(getContext(), mEditText.getText().toString());
                } else {
                    // Plain-text message addressed to the provider id from the arguments and
                    // carrying the stored user's access token.
                    Message message = new Message();
                    message.setAccess_token(getAccessToken());
                    message.setReceiver_id(id);
                    message.setMime_type("text/plain");
                    message.setContent(mEditText.getText().toString());
                    mPresenter.sendMessage(message);
                }
            }
        });

        // Voice recording is hidden and has no action
        mRecord.setVisibility(View.GONE);
        mRecord.setOnClickListener(v -> {
        });

        mCamera.setOnClickListener(v -> {
            // RxPermissions emits one boolean for the whole request, true only when every listed
            // permission is granted; otherwise the tap does nothing.
            RxPermissions rxPermissions = new RxPermissions(getActivity());
            rxPermissions
                    .request(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        if (granted) {
                            mPresenter.takePicture();
                        }
                    });
        });

        mToBottomPosition.setOnClickListener(v -> {
            // The counter and both indicators reset at once instead of waiting for the scroll
            // state listener.
            mRecyclerView.smoothScrollToPosition(0);
            mNewMessages = 0;
            mTextNewMessages.setVisibility(View.GONE);
            mToBottomPosition.setVisibility(View.GONE);
        });

    }

    @Override
    public void onDestroyView() {
        // Lets the presenter release its work before the views go; the check covers a presenter
        // that was never created.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        super.onDestroyView();
    }

    /**
     * Prefers the stored provider account and falls back to the client account; the id is passed
     * to the adapter.
     */
    private int getUserId() {
        if (AppPreference.getUserProvider(getContext()) != null) {
            return AppPreference.getUserProvider(getContext()).getId();
        }
        return AppPreference.getUser(getContext()).getId();
    }

    @Override
    public void onStart() {
        // While the fragment is started, the preference holds this provider's id; onStop writes -1
        // back.
        int id = getArguments().getInt("PROVIDER_ID", -1);
        AppPreference.setCurrentConversationId(getContext(), id);
        super.onStart();
    }

    @Override
    public void onStop() {
        AppPreference.setCurrentConversationId(getContext(), -1);
        super.onStop();
    }

    @Override
    public void startPresenter() {
        int id = getArguments().getInt("PROVIDER_ID", -1);
        // The presenter is bound to the same provider id that the text send path uses as receiver.
        mPresenter = new ConversationPresenter(getContext(), id);
        mPresenter.startView(this);
    }

    @Override
    public void showLoading(Boolean loading) {

    }

    @Override
    public void sendingMessage(Boolean sending) {
        // While sending, the progress bar replaces the send button and the button is disabled,
        // which blocks a second tap until sendingMessage(false).
        if (sending) {
            mProgressBar.setVisibility(View.VISIBLE);
            mSendMessage.setVisibility(View.INVISIBLE);
            mSendMessage.setEnabled(false);

        } else {
            mProgressBar.setVisibility(View.GONE);
            mSendMessage.setVisibility(View.VISIBLE);
            mSendMessage.setEnabled(true);

        }
    }

    @Override
    public void displayConversation(List<ItemAdapter> listMessage) {

        // A pending loading footer is the last list element, added by addLoading, so it is removed
        // before the new page is added.
        if (mIsLoading) {
            mIsLoading = false;
            mAdapter.setLoading(false);
            mListMessage.remove(mListMessage.size() - 1);
        }

        // The first page jumps to the newest message; later pages save and restore the layout
        // state so the view stays in place.
        if (mFirstCallGetMessages) {
            mFirstCallGetMessages = false;
            mRecyclerView.scrollToPosition(0);
        } else {
            mStatePosRecycler = mRecyclerView.getLayoutManager().onSaveInstanceState();
            mRecyclerView.getLayoutManager().onRestoreInstanceState(mStatePosRecycler);
        }
        // No adapter yet means this is the first page: the incoming list itself becomes
        // mListMessage, and when it is not empty a date item built from its first message's
        // created_at is put at index 0.
        if (mRecyclerView.getAdapter() == null) {
            mListMessage = listMessage;
            if (!listMessage.isEmpty())
                mListMessage.add(0, new ItemAdapter(listMessage.get(0).getMessage().getCreated_at()));
            //Configuring adapter
            mAdapter = new MessageChatAdapter(mListMessage, getUserId(), new MessageChatAdapter.MessageChatAdapterOnClick() {
                @Override
                public void onClickImage(String url, View view) {
                    // Tapping an image opens the resize screen with its URL; on API 21 and above
                    // the tapped view is shared under the transition name "image".
                    Intent intent = new Intent(getActivity(), ImageReSizeActivity.class);
                    intent.putExtra("url", url);
                    if (Build.VERSION.SDK_INT >= 21) {
                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(getActivity(), view, "image");
                        startActivity(intent, options.toBundle());
                    } else {
                        startActivity(intent);
                    }
                }

                @Override
                public void hideButton() {

                }
            });
            mRecyclerView.setAdapter(mAdapter);
        } else {
            // Later pages are appended at the end of the list, which the reversed layout draws at
            // the top.
            mListMessage.addAll(listMessage);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void displayNewMessages(List<ItemAdapter> listMessage) {

        if (!listMessage.isEmpty()) {
            // Number of incoming messages newer than the newest one shown; all of them if none matches
            int count = listMessage.size();

            // Scans the incoming list in order for the id of the message at the front of
            // mListMessage, skipping a leading date item. With front id 50 and incoming ids 53,
            // 52, 51, 50, 49, the match is at i = 3, so count = 3 and only 53, 52 and 51 are new.
            for (int i = 0; i < listMessage.size(); i++) {
                int position = 0;
                if (!mListMessage.isEmpty() && mListMessage.get(position).getType().equals(ItemAdapter.DATE_TYPE))
                    position++;
                if (!mListMessage.isEmpty() && mListMessage.get(position).getMessage().getId() != null && mListMessage.get(position).getMessage().getId().equals(listMessage.get(i).getMessage().getId())) {
                    count = i;
                    break;
                }
            }

            // A count of 0 means incoming item 0 is already shown, so nothing is inserted or
            // counted.
            if (count != 0) {
                if (mListMessage.isEmpty())
                    mListMessage.add(0, new ItemAdapter(listMessage.get(0).getMessage().getCreated_at()));

                // Inserting from count - 1 down to 0, each at index 0, leaves incoming item 0 at
                // the front; in the example 51, then 52, then 53 go in, ending as 53, 52, 51.
                for (int i = count - 1; i >= 0; i--) {
                    // Saved and restored around each insertion so the visible items keep their
                    // place.
                    mStatePosRecycler = mRecyclerView.getLayoutManager().onSaveInstanceState();
                    mListMessage.add(0, listMessage.get(i));
                    // List index 0 is adapter position 1: the footer comes first.
                    mAdapter.notifyItemInserted(1);
                    mRecyclerView.getLayoutManager().onRestoreInstanceState(mStatePosRecycler);
                }
                // The badge text is updated every time, but it is shown only while the jump button
                // is visible.
                mNewMessages += count;
                if (mNewMessages > 9) {
                    mTextNewMessages.setText("9+");
                } else {
                    mTextNewMessages.setText("" + mNewMessages);
                }
                if (mToBottomPosition.getVisibility() == View.VISIBLE) {
                    mTextNewMessages.setVisibility(View.VISIBLE);
                } else {
                    mTextNewMessages.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void clearEditText() {
        mEditText.setText("");
    }

    @Override
    public void setLastPage() {
        // Once set, PaginationListener asks for no more pages; nothing in this class resets it.
        mLastPage = true;
    }

    @Override
    public void promptUserForPhoto(Intent intent, int requestCode) {
        // The result returns through onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    private void addLoading() {
        // The flag is set first so PaginationListener ignores further scrolls until
        // displayConversation clears it; the empty ItemAdapter is the footer placeholder.
        mIsLoading = true;
        mAdapter.setLoading(true);
        mListMessage.add(new ItemAdapter());
        // The footer at adapter position 0 shifts every item by one, so the added item is at size().
        mAdapter.notifyItemInserted(mListMessage.size());
    }

    /**
     * Calls loadMoreItems when the last adapter position comes into view, unless isLoading or
     * isLastPage report true.
     */
    public abstract class PaginationListener extends RecyclerView.OnScrollListener {

        /**
         * Minimum number of items before more pages are requested.
         */
        private static final int PAGE_SIZE = 10;
        /**
         * Supporting only LinearLayoutManager for now.
         */
        @NonNull
        private LinearLayoutManager layoutManager;

        public PaginationListener(@NonNull LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            // Stops repeated requests while a page is loading and after the last page.
            if (isLoading() || isLastPage())
                return;

            // For example, 20 items with the first visible at 15 and 5 on screen give 20 >= 20, so
            // a page is requested. Lists under PAGE_SIZE items never page, and the >= 0 check
            // skips the -1 that is returned when no item is laid out.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                    && firstVisibleItemPosition >= 0 && totalItemCount >= PAGE_SIZE) {
                loadMoreItems();
            }
        }

        protected abstract void loadMoreItems();

        public abstract boolean isLastPage();

        /**
         Returns true if data is now loading.
         */

        public abstract boolean isLoading();

    }

    /**
     * Prefers the client account and falls back to the provider account, the reverse of
     * getUserId's order.
     */
    private String getAccessToken() {
        UserClient user = AppPreference.getUser(getContext());
        return (user == null ? AppPreference.getUserProvider(getContext()) : user).getAccessToken();
    }

    @Override
    public void clearDisplayImage() {
        mCardView.setVisibility(View.GONE);
        mClose.setVisibility(View.GONE);
        mEditText.getText().clear();
        mMessageWithImage = false;
    }

    @Override
    public void setUriImage(Uri uri) {
        // Kept here and loaded into the preview when a photo result arrives.
        mImageUri = uri;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for the presenter's picture request code attaches a photo; any
        // other result leaves the state unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ConversationPresenter.PICTURE_REQUEST_CODE) {

                // The presenter handles the result first, and then Glide shows mImageUri,
                // center-cropped and without animation.
                mPresenter.attendOnClickPhoto(resultCode, data);
                mMessageWithImage = true;
                mCardView.setVisibility(View.VISIBLE);
                mClose.setVisibility(View.VISIBLE);
                Glide
                        .with(getContext())
                        .load(mImageUri)
                        .dontAnimate()
                        .centerCrop()
                        .into(mImage);
            }
        }

    }
}
