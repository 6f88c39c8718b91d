/*
 * Lets the user pick a day on a calendar, a time from a 24-hour dialog and a note, then hands all
 * three to the presenter when Next is pressed. The presenter lives in a field that outlasts the
 * view: onCreateView builds it once and afterwards only re-attaches this fragment, while
 * onDestroyView clears it so it drops the view and any running subscription. The presenter drives
 * the progress and error dialogs through the LoaderView methods.
 */
package com.dalvinor.automecanica.ui.client.main.myVehicles.scheduleTurns.fragments;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.dalvinor.automecanica.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Locale;

public class SelectDateAndHourFragment extends Fragment implements SelectDateAndHourContract.View {

    private SelectDateAndHourPresenter mPresenter = null;
    private SweetAlertDialog mSweetAlertDialog;
    private MaterialCalendarView calendarView;
    private TextView mSelectSchedule, mButtonNext, mEditNote;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.onCleared();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_date_and_hour, container, false);
        mSelectSchedule = view.findViewById(R.id.mSelectSchedule);
        calendarView = view.findViewById(R.id.calendarView);
        mButtonNext = view.findViewById(R.id.mButtonNext);
        mEditNote = view.findViewById(R.id.mEditNote);
        // On a recreated view the existing presenter keeps its original weak context and only gets
        // this fragment back, since onDestroyView set its view to null.
        if (mPresenter == null)
            mPresenter = new SelectDateAndHourPresenter(new WeakReference<>(getContext()), this);
        else
            mPresenter.setView(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initMaterialCalendar();
        initClicks();
    }

    private void initClicks() {
        mSelectSchedule.setOnClickListener((v) -> {
            // The time dialog opens at the current time of day.
            final Calendar c = Calendar.getInstance();
            int mHour = c.get(Calendar.HOUR_OF_DAY);
            int mMinute = c.get(Calendar.MINUTE);

            // The final true asks for a 24-hour picker, matching the HOUR_OF_DAY value used as the
            // start.
            TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Hours are unpadded and minutes are zero-padded with an English locale, so 9
                    // and 5 give "9:05".
                    String time = hourOfDay + ":" + String.format(Locale.ENGLISH, "%02d", minute);
                    mSelectSchedule.setText(time);
                }
            }, mHour, mMinute, true);
            timePickerDialog.show();
        });

        mButtonNext.setOnClickListener((v) -> {
            String hour = mSelectSchedule.getText().toString();
            // An empty label is read as no time chosen yet, so nothing is posted and a snackbar
            // asks for one.
            if(!hour.isEmpty()){
                mPresenter.postTurn(hour, calendarView.getSelectedDate(), mEditNote.getText().toString());
            }
            else{
                showSnackBar(getString(R.string.select_schedule_plis));
            }
        });
    }

    private void showSnackBar(String message) {
        // The snackbar is anchored to the fragment's root view, and its background is recoloured
        // after it is shown.
        Snackbar snackbar = Snackbar.make(getView(), message, Snackbar.LENGTH_LONG);
        snackbar.show();
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
    }

    private void initMaterialCalendar() {
        calendarView.setDynamicHeightEnabled(true);
        // Preselecting today means a day is already chosen even if the user only picks a time.
        calendarView.setSelectedDate(CalendarDay.today());
    }



    @Override
    public void showProgressDialog() {
        // The progress dialog is built once and reused, and the isShowing check stops repeated
        // calls from showing it twice.
        if (mSweetAlertDialog == null)
            mSweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText(getString(R.string.app_name));
        if (!mSweetAlertDialog.isShowing())
            mSweetAlertDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        mSweetAlertDialog.dismiss();
    }

    @Override
    public void showErrorAlert(String error) {
        // Each error builds a fresh dialog, so a second error opens another dialog instead of
        // replacing the first.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText(getString(R.string.alert_title_error));
        sweetAlertDialog.setContentText(error);
        sweetAlertDialog.show();
    }
}
