/*
 * Binds notifications into RecyclerView rows, one row per list entry in list order. Each row's
 * colours, icon, read marker and title depend on the notification's type, read flag, image URL and
 * title. Its date line is built from the created timestamp relative to the current date. The
 * adapter keeps a reference to the list it was given, so later changes to that list show up on the
 * next bind.
 */
package com.dalvinor.automecanica.ui.client.main.notification;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Notification;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    /**
     * Pattern of the incoming created timestamp; the other two are output patterns for the short
     * time and the full date line.
     */
    private String DEFAULT_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private String TIME_ARG_FORMAT = "HH:mm";
    private String DATE_TIME_FORMAT = "dd/MMMM/yyyy/HH:mm";

    private ArrayList<Notification> listNotification;
    /**
     * Padding around the placeholder icon, read from resources in onCreateViewHolder; onBind
     * relies on a holder having been created first so this value is set.
     */
    private int paddingImage;

    public NotificationAdapter(ArrayList<Notification> list) {
        this.listNotification = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        paddingImage = (int)parent.getContext().getResources().getDimension(R.dimen.margin_different_view);
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.onBind(listNotification.get(position), position);
    }

    @Override
    public int getItemCount() {
        return listNotification.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle;
        TextView mDescription;
        TextView tvDate;
        ConstraintLayout clParent;
        CircleImageView imgPhoto;
        CircleImageView imgPointReading;


        public ViewHolder(View view) {
            super(view);
            mTitle = view.findViewById(R.id.tvTitle);
            mDescription = view.findViewById(R.id.tvDescription);
            tvDate = view.findViewById(R.id.tvDate);
            clParent = view.findViewById(R.id.clParent);
            imgPhoto = view.findViewById(R.id.imgPhoto);
            imgPointReading = view.findViewById(R.id.imgPointReading);
        }

        public void onBind(Notification notification, int position) {
            // Service notifications get a red circle and the vehicles icon; every other type gets
            // a black circle and the notification icon.
            boolean isService = notification.getType().equals(itemView.getResources().getString(R.string.type_notification_services));

            clParent.setBackgroundResource(notification.getRead() ? R.color.greyAdapters : R.color.greyNotification);

            imgPhoto.setBackgroundResource(isService ? R.drawable.bg_oval_red : R.drawable.bg_oval_black);

            Drawable placeholder;
            if(isService) {
                placeholder = itemView.getResources().getDrawable(R.drawable.ic_menu_my_vehicles);
            } else {
                placeholder = itemView.getResources().getDrawable(R.drawable.ic_notification_screen);
            }

            // Padding is set in both branches because holders are recycled: a row that showed a
            // padded placeholder must lose that padding when it later loads a photo, and the
            // reverse.
            if(notification.getUrl() == null || notification.getUrl().isEmpty()) {
                imgPhoto.setImageDrawable(placeholder);
                imgPhoto.setPadding(paddingImage, paddingImage, paddingImage, paddingImage);
            } else {
                imgPhoto.setPadding(0, 0, 0, 0);
                Glide.with(itemView.getContext()).load(notification.getUrl()).placeholder(placeholder).into(imgPhoto);
            }

            // Titles that parse as a number, such as "42" or "1e3", are shown blank; a null title
            // is not numeric and is passed through.
            String title = isNumeric(notification.getTitle()) ? "" : notification.getTitle();
            mTitle.setText(title);
            mDescription.setText(notification.getBody());
            tvDate.setText(getDate(notification.getCreatedDatetime()));
            imgPointReading.setVisibility(notification.getRead() ? View.GONE : View.VISIBLE);
        }

        public boolean isNumeric(String strNum) {
            if (strNum == null) {
                return false;
            }
            try {
                Double.parseDouble(strNum);
            } catch (NumberFormatException nfe) {
                return false;
            }
            return true;
        }

        /**
         * Builds a label by comparing with now. The same day gives "Hoy - 14:05 hs". Within the
         * same month and year, a day-of-month gap of exactly 1 gives "Ayer - 14:05hs", and because
         * the gap is absolute this also matches the following day. A previous day in another month
         * falls through to the full form.
         */
        private String getDate(String dateString) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());

            Calendar c2 = Calendar.getInstance();
            c2.setTime(convertFromStringToDate(dateString, DEFAULT_DATE_TIME_FORMAT));

            String finalText = "";
            if(c.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c.get(Calendar.MONTH) == c2.get(Calendar.MONTH)) {
                if(c.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH)) {
                    finalText = "Hoy - ";
                    finalText += formatDateString(dateString, DEFAULT_DATE_TIME_FORMAT, TIME_ARG_FORMAT, false) + " hs";
                    return finalText;
                } else {
                    int before = Math.abs(c.get(Calendar.DAY_OF_MONTH) - c2.get(Calendar.DAY_OF_MONTH));

                    if (before == 1) {
                        finalText = "Ayer - ";
                        finalText += formatDateString(dateString, DEFAULT_DATE_TIME_FORMAT, TIME_ARG_FORMAT, false) + "hs";
                        return finalText;
                    }
                }
            }


            dateString = formatDateString(dateString, DEFAULT_DATE_TIME_FORMAT, DATE_TIME_FORMAT, false);

            // The full pattern yields four parts, dd, MMMM, yyyy and HH:mm, indexed 0 to 3; this
            // relies on the localized month name containing no slash.
            String[] dateSplit = dateString.split("/");


            // The year is shown only when it differs from the current one: "dd de MONTH - HH:mm
            // hs" versus "dd de MONTH yyyy - HH:mm hs", with the month name upper-cased.
            if(c.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) {
                finalText += dateSplit[0] + " de " + dateSplit[1].toUpperCase() + " - " + dateSplit[3] + " hs";
            } else {
                finalText += dateSplit[0] + " de " + dateSplit[1].toUpperCase() + " " + dateSplit[2] + " - " + dateSplit[3] + " hs";
            }

            return finalText;
        }

        /**
         * Parses with a US-locale formatter in the device time zone and returns null when parsing
         * fails, including on a null input.
         */
        private Date convertFromStringToDate(String strDate, String dateFormatGiven) {
            Date date;
            try {
                date = new SimpleDateFormat(dateFormatGiven, Locale.US).parse(strDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                return calendar.getTime();

            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * Re-formats a timestamp from one pattern to another. It is read with the US locale, in
         * UTC only when the flag is set, and written with the device's default locale, so month
         * names follow the device language. Any failure yields an empty string.
         */
        private String formatDateString(String strDate, String dateFormatGiven, String dateFormatNew, Boolean isTimeZoneUTC) {
            try {

                SimpleDateFormat dateFormat =
                        new SimpleDateFormat(dateFormatGiven, Locale.US);

                if (isTimeZoneUTC) {

                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                }

                Date val = dateFormat.parse(strDate);

                dateFormat = new SimpleDateFormat(dateFormatNew, Locale.getDefault());

                return dateFormat.format(val);

            } catch (Exception ex) {
                return "";
            }
        }
    }
}
