/*
 * Lets the user pick a new date and time for a turn, then hands both to a listener. The date label
 * opens a date picker whose result goes through showDateOnTextView. That method stores a
 * year-month-day string in mAuxDate and shows a readable label. The time label opens a 24-hour
 * time picker that writes "HH:mm" into its own text. The edit button checks that both were chosen,
 * copies them into mNewDate and mNewHour, calls OnClick.onClickEdit and dismisses the dialog.
 */
package com.dalvinor.automecanica.dialog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.utils.Util;

import java.util.Calendar;
import java.util.Locale;

public class EditTurnDialog extends DialogFragment {
    private TextView mDate;
    private TextView mTime;
    private OnClick mOnClick;
    /**
     * Stays empty until a date is picked in this dialog, and the edit button uses that emptiness
     * to detect "no date chosen".
     */
    private String mAuxDate = "";
    private String mNewDate = "";
    private String mNewHour = "";

    /**
     * Values set here are never read by this class; the edit button overwrites both fields with
     * the picked values before calling the listener.
     */
    public void setmNewDate(String mNewDate) {
        this.mNewDate = mNewDate;
    }

    public void setmNewHour(String mNewHour) {
        this.mNewHour = mNewHour;
    }

    public void setOnClick(OnClick onClick) {
        mOnClick = onClick;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Makes the window background transparent so only the inflated layout's own shape is
        // visible.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return inflater.inflate(R.layout.dialog_edit_turn, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDate = view.findViewById(R.id.textViewDate);
        // The picker opens on today's date.
        mDate.setOnClickListener((View v) -> {
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                    // Reads the date from the picker rather than the callback arguments; both give
                    // the same zero-based month, which showDateOnTextView shifts by one.
                    showDateOnTextView(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
            }, mYear, mMonth, mDay);
            datePickerDialog.setTitle("");
            // Dates before the moment the picker opens cannot be selected.
            datePickerDialog.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis());
            datePickerDialog.show();
        });
        mTime = view.findViewById(R.id.textViewTime);
        // The picker opens at the current time; the final true selects 24-hour mode.
        mTime.setOnClickListener((View v) -> {
            Calendar c = Calendar.getInstance();
            int hours = c.get(Calendar.HOUR_OF_DAY);
            int minutes = c.get(Calendar.MINUTE);
            // Launch Time Picker Dialog
            TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(),
                    (view1, hourOfDay, minute) -> mTime.setText(String.format(Locale.ENGLISH, "%02d", hourOfDay)
                            + ":" + String.format(Locale.ENGLISH, "%02d", minute))
                    , hours, minutes, true);
            timePickerDialog.show();
        });
        view.findViewById(R.id.buttonCancel).setOnClickListener((View v) -> {
            dismiss();
        });
        view.findViewById(R.id.buttonEdit).setOnClickListener((View v) -> {
            // The date is checked first, then the time; the time counts as chosen once the label's
            // text is non-empty.
            if (mAuxDate.isEmpty()) {
                Toast.makeText(getContext(), "Ingrese una nueva fecha", Toast.LENGTH_SHORT).show();
            } else if (mTime.getText().toString().isEmpty()) {
                Toast.makeText(getContext(), "Ingrese una nueva hora", Toast.LENGTH_SHORT).show();
            } else {
                mNewDate = mAuxDate;
                mNewHour = mTime.getText().toString();
                // setOnClick must have been called before this button is tapped, because the
                // listener is used without a null check.
                mOnClick.onClickEdit(mNewDate, mNewHour);
                dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size is applied in onResume because the dialog window exists by then.
        int width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
        int height = getResources().getDimensionPixelSize(R.dimen.dialog_width);
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    final void showDateOnTextView(int year, int month, int dayOfMonth) {
        // The month is shifted from zero-based to one-based without zero padding. For year y,
        // month index 2 and day 7 this gives "y-3-7", while the label still passes the zero-based
        // 2 to Util.getMonthName.
        mAuxDate = year + "-" + (month + 1) + "-" + dayOfMonth;
        mDate.setText(dayOfMonth + " de " +
                Util.getMonthName(month) + " del " + year);
    }

    /**
     * Receives the picked date as "year-month-day" and the hour as "HH:mm".
     */
    public interface OnClick {
        void onClickEdit(String date, String hour);
    }
}
