/*
 * Renders the conversation list. Each row shows the other participant's picture and name, the last
 * message text, an unread marker, and a short weekday-day-month label built from the message
 * timestamp. The client flag picks the avatar placeholder. Tapping a row passes the other
 * participant's id, name and picture to the click listener. The flag is read when each ViewHolder
 * is created, so setClient must be called before rows are first laid out; the list and listener
 * are also supplied through setters.
 */
package com.dalvinor.automecanica.adapters;

import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Conversation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    /**
     * Read only in the ViewHolder constructor, so changing it affects only holders created
     * afterwards.
     */
    private Boolean isClient;
    private List<Conversation> mListChats;
    private OnClickItem mOnClickItem;

    /**
     * Does not notify the RecyclerView; the caller triggers the refresh.
     */
    public void setmListChats(List<Conversation> mListChats) {
        this.mListChats = mListChats;
    }

    public void setmOnClickItem(OnClickItem mOnClickItem) {
        this.mOnClickItem = mOnClickItem;
    }

    public void setClient(Boolean client) {
        isClient = client;
    }

    public ChatAdapter() {
    }

    public ChatAdapter(List<Conversation> listChats) {
        mListChats = listChats;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_chat, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        viewHolder.onBind(mListChats.get(i));
    }

    @Override
    public int getItemCount() {
        return mListChats.size();
    }

    public interface OnClickItem {
        void onClick(int id, String name, String picture);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mProfilePicture;
        private TextView mUserName;
        private TextView mMessage;
        private TextView mDate;
        private View mReaded;

        private int placeHolder;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mProfilePicture = itemView.findViewById(R.id.mProfilePicture);
            mUserName = itemView.findViewById(R.id.mUserName);
            mMessage = itemView.findViewById(R.id.mMessage);
            mDate = itemView.findViewById(R.id.mDate);
            mReaded = itemView.findViewById(R.id.vReaded);


            // The placeholder is fixed per holder at creation and reused on every later bind of
            // that holder.
            if (isClient)
                placeHolder = R.drawable.placeholder_lepo;
            else placeHolder = R.drawable.placeholder_provider;

        }

        public void onBind(Conversation conversation) {

            Glide.with(itemView.getContext())
                    .load(conversation.getConversation_with_user().getProfilePicture())
                    .placeholder(placeHolder)
                    .dontAnimate()
                    .into(mProfilePicture);
            mUserName.setText(conversation.getConversation_with_user().getName());
            mMessage.setText(conversation.getLast_message().getContent());

            // Both branches set visibility, because a recycled holder may still hold the previous
            // row's state.
            if (conversation.getLast_message().getReaded()) {
                mReaded.setVisibility(View.GONE);
            } else
                mReaded.setVisibility(View.VISIBLE);


            String dateStr = conversation.getLast_message().getCreated_at();

            // The timestamp must have this 24-hour format with seconds. SimpleDateFormat parses it
            // in the device's default time zone and locale.
            String pattern = "yyyy-MM-dd HH:mm:ss";

            Date date = null;
            try {
                SimpleDateFormat simpleDate = new SimpleDateFormat(pattern);
                date = simpleDate.parse(dateStr);

            } catch (ParseException e) {
                Log.d("Error: ", "parse date");
            }

            // android.text.format.DateFormat renders in the device locale: "dd" gives a two-digit
            // day, "EEE" the short weekday, and "MMMM" the full month name.
            String day = (String) DateFormat.format("dd", date);
            String dayOfTheWeek = DateFormat.format("EEE", date).toString();
            // Upper-cases the first letter, since some locales return lowercase weekday names.
            dayOfTheWeek = dayOfTheWeek.substring(0, 1).toUpperCase() + dayOfTheWeek.substring(1);
            String monthString = DateFormat.format("MMMM", date).toString();
            // Keeps the first three characters of the full month name with the first letter
            // upper-cased, e.g. "december" becomes "Dec". This requires a month name of at least
            // three characters.
            monthString = monthString.substring(0, 1).toUpperCase() + monthString.substring(1, 3);

            // e.g. "Wed 03 Dec."
            mDate.setText(dayOfTheWeek + " " + day + " " + monthString + ".");

            // The listener is set per bind, so a recycled row reports the conversation it
            // currently shows.
            itemView.setOnClickListener(v -> {
                mOnClickItem.onClick(
                        conversation.getConversation_with_user().getId(),
                        conversation.getConversation_with_user().getName(),
                        conversation.getConversation_with_user().getProfilePicture()
                );
            });
        }
    }

    private String formatDate(String date) {
        String strCurrentDate = date;
        String format = "yyyy-MM-dd hh:mm";
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date newDate = null;
        try {
            newDate = formatter.parse(strCurrentDate);
            format = "E, dd MMM yyyy HH:mm z";
            formatter = new SimpleDateFormat(format);
            String date_ = formatter.format(newDate);
            return date_;
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }

    }

}
