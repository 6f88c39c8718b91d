/*
 * Collects the day, time and description for the shared Turn and moves the host flow forward once
 * they are valid. The CalendarView and TimePicker listeners write into fields rather than into the
 * Turn. Only the next button combines those fields and checks that the moment is in the future and
 * that a description is given. It then stores the date as yyyy-MM-dd, the hour as H:mm and the
 * note on the Turn. Values the Turn already holds are used to preset the widgets when the view is
 * created.
 */
package com.dalvinor.automecanica.ui.client.main.requestTurn.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Turn;
import com.dalvinor.automecanica.ui.BaseFragment;
import com.dalvinor.automecanica.ui.client.main.requestTurn.RequestTurnActivity;
import com.dalvinor.automecanica.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SelectDateAndTimeFragment extends BaseFragment {

    private CalendarView mCalendarView;
    private TimePicker mTimePicker;
    private Button mButtonSiguiente;
    /**
     * mDateSelected tracks the chosen day; mTimeSelected is rebuilt from it with the picked hour
     * when next is pressed.
     */
    private Calendar mDateSelected, mTimeSelected;
    /**
     * These stay null until the user moves the picker; while they are null, the button takes the
     * time the picker shows.
     */
    private Integer hours, minutes;
    private EditText mEditTextDescripction;
    private Turn mTurn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_date_and_time, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View mScrollView = view.findViewById(R.id.scrollView);
        mScrollView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_DEFAULT);

        mCalendarView = view.findViewById(R.id.datePicker);
        mTimePicker = view.findViewById(R.id.timerPicker);
        mEditTextDescripction = view.findViewById(R.id.editTextViewDescription);
        mButtonSiguiente = view.findViewById(R.id.buttonSiguiente);

        // Limits the picker to quarter hours; from here on the picker's minute value is an
        // interval index from 0 to 3, not a minute.
        Util.setTimePickerInterval(mTimePicker, 15);

        // Midnight today, used below to check the selected day. It is computed once per view, so
        // the check uses the day on which the view was created.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        mTurn = ((RequestTurnActivity) getActivity()).getTurn();

        // Stops the calendar from offering days before today.
        mCalendarView.setMinDate(System.currentTimeMillis());

        // A stored yyyy-MM-dd date is parsed back and shown; an unparsable string is ignored and
        // the calendar keeps its default.
        if (mTurn.getDate() != null) {
            mDateSelected = Calendar.getInstance();
            try {
                mDateSelected.setTime(simpleDateFormat.parse(mTurn.getDate()));
                mCalendarView.setDate(mDateSelected.getTimeInMillis());
            } catch (ParseException ignore) {
            }
        } else {
            // With no stored date, the selection starts at the current moment, including the
            // current time of day.
            mDateSelected = Calendar.getInstance();
        }

        mTimeSelected = Calendar.getInstance();

        if (mTurn.getHour() != null) {
            // The hour is stored as H:mm; for example, 9:30 sets hour 9 and, through the switch
            // below, index 2.
            String[] hourMinut = mTurn.getHour().split(":");
            mTimeSelected.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinut[0]));
            // The picker works with 15-minute interval indexes, not minute values
            int m = 0;
            // Minute values other than 0, 15, 30 and 45 leave index 0.
            switch (Integer.parseInt(hourMinut[1])) {
                case 0:
                    m = 0;
                    break;
                case 15:
                    m = 1;
                    break;
                case 30:
                    m = 2;
                    break;
                case 45:
                    m = 3;
                    break;
            }
            mTimeSelected.set(Calendar.MINUTE, m);
            // TimePicker.setHour and setMinute exist only from API 23, so on older devices the
            // picker keeps its default time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mTimePicker.setHour(mTimeSelected.get(Calendar.HOUR_OF_DAY));
                mTimePicker.setMinute(mTimeSelected.get(Calendar.MINUTE));
            }
        }

        if (mTurn.getNote() != null) {
            mEditTextDescripction.setText(mTurn.getNote());
        }

        mCalendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                // Only the date fields change, so mDateSelected keeps whatever time of day it
                // already had.
                mDateSelected.set(year, month, dayOfMonth);
            }
        });


        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int h, int i) {
                // Kept in fields rather than in the Turn until next is pressed.
                hours = h;
                // Map the interval index back to minutes
                switch (i) {
                    case 0:
                        minutes = 0;
                        break;
                    case 1:
                        minutes = 15;
                        break;
                    case 2:
                        minutes = 30;
                        break;
                    case 3:
                        minutes = 45;
                        break;
                    // Any other index falls back to zero minutes.
                    default:
                        minutes = 0;
                        break;
                }
            }
        });

        // Checks run in this order: the null checks, the day not before today, the moment after
        // now, then a non-empty description.
        mButtonSiguiente.setOnClickListener(v -> {
            if (mDateSelected == null) {
                showMessageOnSnackbar(view, "Seleccione una fecha");
                return;
            }

            if (mTimeSelected == null) {
                showMessageOnSnackbar(view, "Seleccione una hora");
                return;
            }

            // today is midnight, so any time on the current day passes; for example, today at
            // 00:00 is before today at 10:12.
            if (today.equals(mDateSelected) || today.before(mDateSelected)) {
                // The clone keeps the chosen day and then takes the picker's hour and minute, so
                // one Calendar holds the full moment.
                mTimeSelected = (Calendar) mDateSelected.clone();
                mTimeSelected.set(Calendar.HOUR_OF_DAY, hours != null ? hours : mTimePicker.getHour());
                mTimeSelected.set(Calendar.MINUTE, minutes != null ? minutes : mTimePicker.getMinute() * 15);
                // Rejects any moment not strictly after now, such as 09:00 today when it is
                // already 09:05.
                if (Calendar.getInstance().before(mTimeSelected)) {
                    mTurn.setDate(simpleDateFormat.format(mDateSelected.getTime()));
                    // Minutes are zero-padded but hours are not, so 9 and 5 give 9:05 and 14 and
                    // 30 give 14:30; ResumeTurnFragment shows this string as it is.
                    mTurn.setHour(mTimeSelected.get(Calendar.HOUR_OF_DAY) + ":" + (mTimeSelected.get(Calendar.MINUTE) < 10 ? "0" + mTimeSelected.get(Calendar.MINUTE) : mTimeSelected.get(Calendar.MINUTE)));
                    // Date, hour and note are written to the Turn before the description check, so
                    // they stay on it even when the step is not accepted.
                    mTurn.setNote(mEditTextDescripction.getText().toString());

                    if (mEditTextDescripction.getText().toString().isEmpty()) {
                        showMessageOnSnackbar(getView(), "Agregue una descripci\u00f3n");
                        return;
                    }

                    ((RequestTurnActivity) getActivity()).nextFragment();

                } else {
                    showMessageOnSnackbar(getView(), "La hora seleccionada debe ser mayor a la actual");
                }

            } else {
                showMessageOnSnackbar(getView(), "La fecha debe ser mayor a la actual");
            }
        });
    }

    /**
     * Shows a short snackbar tinted with colorPrimary; every validation message in this step goes
     * through it.
     */
    private void showMessageOnSnackbar(View v, String message) {
        Snackbar snackbar = Snackbar.make(v, message, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        snackbar.show();
    }
}
