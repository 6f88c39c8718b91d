/*
 * Renders a chat in a RecyclerView where adapter position 0 is always a footer and each later
 * position p shows listMessages entry p - 1. getItemViewType picks one of five kinds: sent bubble
 * when sender id equals userId, received bubble, date row for DATE_TYPE entries, loading row or
 * footer. onCreateViewHolder and onBindViewHolder switch on those kinds to inflate and fill the
 * matching holder. ItemAdapter wraps either a real Message or a date marker. Image taps and
 * hideButton go out through MessageChatAdapterOnClick.
 */
package com.dalvinor.automecanica.adapters;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType; onCreateViewHolder and onBindViewHolder must
     * switch on the same values.
     */
    private static final int MESSAGE_SENT_TYPE = 201;
    private static final int MESSAGE_RECEIVED_TYPE = 202;
    private static final int FOOTER_TYPE = 203;
    private static final int LOADING_TYPE = 204;
    private static final int DATE_LAST_MESSEGE_TYPE = 205;
    private List<ItemAdapter> listMessages;
    private int userId;
    private Boolean isLoading;

    private MessageChatAdapterOnClick messageChatAdapterOnClick;
    private Boolean hideDateFooter;
    private int setDateLastMessage;

    /**
     * Replaces the list reference without notifying, so the RecyclerView changes only after the
     * caller issues a notify call.
     */
    public void setListMessages(List<ItemAdapter> listMessages) {
        this.listMessages = listMessages;
    }

    /**
     * Read by getItemViewType on the next layout pass; no notify call is made here.
     */
    public void setLoading(Boolean loading) {
        isLoading = loading;
    }

    public MessageChatAdapter(List<ItemAdapter> listMessages, int userId, MessageChatAdapterOnClick messageChatAdapterOnClick) {
        this.listMessages = listMessages;
        this.userId = userId;
        this.isLoading = false;
        this.messageChatAdapterOnClick = messageChatAdapterOnClick;
        this.setDateLastMessage = 1;
        this.hideDateFooter = false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case MESSAGE_SENT_TYPE:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_sent, parent, false);
                return new MessageSent(view);

            case MESSAGE_RECEIVED_TYPE:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_received, parent, false);
                return new MessageReceived(view1);
            case FOOTER_TYPE:
                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footer, parent, false);
                return new Footer(view2);
            case LOADING_TYPE:
                View view3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_messages, parent, false);
                return new Loading(view3);
            case DATE_LAST_MESSEGE_TYPE:
                View view4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date_last_messege, parent, false);
                return new DateLastMessage(view4);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Positions are shifted by one because of the footer; for example, position 3 binds
        // listMessages.get(2). The loading row has no bind step.
        switch (getItemViewType(position)) {
            case MESSAGE_SENT_TYPE:
                ((MessageSent) holder).onBind(listMessages.get(position - 1));
                break;
            case MESSAGE_RECEIVED_TYPE:
                ((MessageReceived) holder).onBind(listMessages.get(position - 1));
                break;
            case FOOTER_TYPE:
                ((Footer) holder).onBind();
                break;
            case DATE_LAST_MESSEGE_TYPE:
                // An empty string fails to parse, so in this branch the date row shows empty text.
                if (listMessages.isEmpty()) {
                    ((DateLastMessage) holder).onBind("");
                } else {
                    ((DateLastMessage) holder).onBind(listMessages.get(position - 1).getMessage().getCreated_at());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer; for example, 4 entries give 5 rows, and an empty list
        // leaves only the footer.
        return listMessages.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the footer, so list items are shifted by one
        if (position == 0) {
            return FOOTER_TYPE;
        }
        // While loading, the last position, which equals the list size, shows the loading row in
        // place of the last entry; for example, with 4 entries position 4 becomes the loading row.
        if (isLoading && listMessages.size() == position) {
            return LOADING_TYPE;
        }
        if(listMessages.get(position - 1).type.equals(ItemAdapter.DATE_TYPE)) {
            return DATE_LAST_MESSEGE_TYPE;
        }
        // Equal sender_id and userId means the current user sent the message, which selects the
        // sent layout.
        if (listMessages.get(position - 1).message.getSender_id() == userId) {
            return MESSAGE_SENT_TYPE;
        } else {
            return MESSAGE_RECEIVED_TYPE;
        }

    }

    public class DateLastMessage extends RecyclerView.ViewHolder {

        private TextView mTvDate;

        public DateLastMessage(@NonNull View itemView) {
            super(itemView);
            mTvDate = itemView.findViewById(R.id.mTvDate);
        }

        /**
         * Parses created_at as "yyyy-MM-dd HH:mm" in the default locale; text that cannot be
         * parsed leaves the label empty.
         */
        public void onBind(String dateLastMesssage) {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            try {
                Date dateFormat = sdf.parse(dateLastMesssage);
                // A gap of at most 60000 ms, one minute, shows the fixed text. For example, 30
                // seconds ago gives the fixed text, while 5 minutes ago gives a relative span from
                // DateUtils.
                if (Calendar.getInstance().getTime().getTime() - dateFormat.getTime() <= 60000) {
                    mTvDate.setText("Hace instantes");
                } else {
                    mTvDate.setText(DateUtils.getRelativeTimeSpanString(dateFormat.getTime()));
                }
            } catch (ParseException e) {
                mTvDate.setText("");
            }
        }
    }

    public class Loading extends RecyclerView.ViewHolder {

        public Loading(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class Footer extends RecyclerView.ViewHolder {

        private TextView mTvDate;

        public Footer(@NonNull View itemView) {
            super(itemView);
            mTvDate = itemView.findViewById(R.id.mTvDate);
        }

        /**
         * Each bind of the footer asks the host to hide its button.
         */
        public void onBind() {

            messageChatAdapterOnClick.hideButton();

        }
    }

    public class MessageSent extends RecyclerView.ViewHolder {

        private TextView textView;
        private ImageView imageView;
        private CardView cardView;

        public MessageSent(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.mImageMessage);
            textView = itemView.findViewById(R.id.mMessageSent);
            cardView = itemView.findViewById(R.id.cardViewImage);
        }

        public void onBind(ItemAdapter message) {
            // Each branch sets visibility both ways because a recycled holder keeps the state of
            // the message it showed before. An empty media URL hides the image and its card.
            // Otherwise Glide loads it center-cropped, and a tap passes the URL and the card view
            // to onClickImage.
            if (message.message.getMedia_url().isEmpty()) {
                imageView.setVisibility(View.GONE);
                itemView.findViewById(R.id.cardViewImage).setVisibility(View.GONE);
            } else {
                itemView.findViewById(R.id.cardViewImage).setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                Glide.with(itemView.getContext()).load(message.message.getMedia_url()).dontAnimate().centerCrop().into(imageView);
                imageView.setOnClickListener(v -> {

                    messageChatAdapterOnClick.onClickImage(message.message.getMedia_url(), cardView);

                });
            }

            // Null and empty content are handled the same way: the text and the mView view are
            // hidden, so an image-only message shows no blank text area.
            if (message.message.getContent() != null) {
                if (!message.message.getContent().isEmpty()) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(message.message.getContent());
                    itemView.findViewById(R.id.mView).setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                    itemView.findViewById(R.id.mView).setVisibility(View.GONE);
                }
            } else {
                textView.setVisibility(View.GONE);
                itemView.findViewById(R.id.mView).setVisibility(View.GONE);
            }
        }
    }

    public class MessageReceived extends RecyclerView.ViewHolder {

        private TextView textView, date;
        private ImageView imageView;
        private CardView cardView;

        public MessageReceived(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.mImageMessage);
            textView = itemView.findViewById(R.id.mMessageReceived);
            cardView = itemView.findViewById(R.id.cardViewImage);
            date = itemView.findViewById(R.id.mTvDate);
        }

        public void onBind(ItemAdapter message) {
            // Same image handling as in MessageSent: an empty URL hides the image and its card,
            // and a tap reports the URL and the card view.
            if (message.message.getMedia_url().isEmpty()) {
                imageView.setVisibility(View.GONE);
                itemView.findViewById(R.id.cardViewImage).setVisibility(View.GONE);
            } else {
                itemView.findViewById(R.id.cardViewImage).setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                Glide.with(itemView.getContext()).load(message.message.getMedia_url()).dontAnimate().centerCrop().into(imageView);
                imageView.setOnClickListener(v -> {
                    messageChatAdapterOnClick.onClickImage(message.message.getMedia_url(), cardView);
                });
            }

            if (message.message.getContent() != null) {
                if (!message.message.getContent().isEmpty()) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(message.message.getContent());
                    itemView.findViewById(R.id.mView).setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                    itemView.findViewById(R.id.mView).setVisibility(View.GONE);
                }
            } else {
                textView.setVisibility(View.GONE);
                itemView.findViewById(R.id.mView).setVisibility(View.GONE);
            }

            // Only messages flagged as last show a date, and that date is taken from
            // listMessages.get(0), the first entry, rather than from this message.
            if (message.message.getLast()) {
                date.setVisibility(View.VISIBLE);

                String dateLastMesssage = listMessages.get(0).message.getCreated_at();
                // Same parse and one-minute rule as DateLastMessage, with the format built without
                // an explicit locale.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    Date dateFormat = sdf.parse(dateLastMesssage);
                    if (Calendar.getInstance().getTime().getTime() - dateFormat.getTime() <= 60000) {
                        date.setText("Hace instantes");
                    } else {
                        date.setText(DateUtils.getRelativeTimeSpanString(dateFormat.getTime()));
                    }
                } catch (ParseException e) {
                    date.setText("");
                }
            } else {
                date.setVisibility(View.GONE);
            }

            // As with the footer, each received bubble asks the host to hide its button when
            // bound.
            messageChatAdapterOnClick.hideButton();

        }
    }

    /**
     * Wraps one list entry: type is MESSAGE_TYPE for a real message or DATE_TYPE for a date
     * marker, which getItemViewType turns into a date row.
     */
    public static class ItemAdapter {

        private Message message;
        private String type;

        public Message getMessage() {
            return message;
        }

        public String getType() {
            return type;
        }

        public static String DATE_TYPE = "date_type";
        public static String MESSAGE_TYPE = "message_type";

        public ItemAdapter() {}

        public ItemAdapter(Message message) {
            this.message = message;
            this.type = MESSAGE_TYPE;
        }

        /**
         * A date marker stores its date in the created_at of a new Message, which onBindViewHolder
         * passes to DateLastMessage.
         */
        public ItemAdapter(String date) {
            this.message = new Message();
            this.message.setCreated_at(date);
            this.type = DATE_TYPE ;
        }

    }

    /**
     * Callbacks from bound rows: onClickImage gets the media URL and the tapped card view, and
     * hideButton takes no arguments.
     */
    public interface MessageChatAdapterOnClick {
        void onClickImage(String url, View view);

        void hideButton();
    }

}
