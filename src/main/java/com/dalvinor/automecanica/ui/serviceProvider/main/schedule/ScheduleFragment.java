/*
 * Shows a provider's schedule as a calendar above a list of the selected day's turns. On view
 * creation it builds a SchedulePresenter, asks it for today's turns and for all turns, and selects
 * today on the calendar. The presenter answers through displayTurns, which fills the list, and
 * markTurnsOnCalendar, which decorates the dates that hold turns. Tapping a date reloads the list
 * for that date, tapping a turn opens it in TurnSelectedActivity, and the add button opens the
 * same activity without a turn. The presenter is released in onDestroyView.
 */
package com.dalvinor.automecanica.ui.serviceProvider.main.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.ScheduleAdapter;
import com.dalvinor.automecanica.data.entity.Turn;
import com.dalvinor.automecanica.ui.BaseFragment;
import com.dalvinor.automecanica.ui.serviceProvider.main.turn.turnSelected.TurnSelectedActivity;
import com.dalvinor.automecanica.utils.CustomCalendarDayDecorator;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleFragment extends BaseFragment implements ScheduleContract.View {

    private ProgressBar mProgressBar;

    private TextView mTextViewEmptyList;

    private ImageView mImageViewAdd;

    private RecyclerView mRecyclerViewSchedule;

    private MaterialCalendarView mCalendarViewSchedule;

    private ScheduleAdapter mSchedulerAdapter;

    private SchedulePresenter mSchedulePresenter;

    @Nullable
    @Override
    public android.view.View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule, container, false);
    }

    @Override
    public void onViewCreated(@NonNull android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter must exist before the getTurns and getAllTurns calls further down, which
        // dereference it.
        startPresenter();

        mProgressBar = view.findViewById(R.id.progress_bar);

        mImageViewAdd = view.findViewById(R.id.imageViewAdd);

        mTextViewEmptyList = view.findViewById(R.id.textViewEmptyList);

        mCalendarViewSchedule = view.findViewById(R.id.calendarViewSchedule);

        mRecyclerViewSchedule = view.findViewById(R.id.recyclerViewSchedule);

        mSchedulerAdapter = new ScheduleAdapter(new ScheduleAdapter.OnClickItem() {
            @Override
            public void onClick(Turn turn) {
                Intent intent = new Intent(getContext(), TurnSelectedActivity.class);
                // The turn travels under the "TURN" key; putExtra accepts it only because Turn is
                // Serializable or Parcelable.
                intent.putExtra("TURN", turn);
                startActivity(intent);
            }
        }, true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        mRecyclerViewSchedule.setAdapter(mSchedulerAdapter);
        mRecyclerViewSchedule.setLayoutManager(linearLayoutManager);

        // Zero-padded yyyy-MM-dd, e.g. "2024-03-05", taken from the device clock in the default
        // time zone.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());

        mSchedulePresenter.getTurns(today);
        // These are two separate requests: the first fills the list for today, and the second
        // loads every approved turn so their dates can be marked.
        mSchedulePresenter.getAllTurns();

        // The date listener is not registered yet, so this selection causes no second fetch for
        // today.
        mCalendarViewSchedule.setDateSelected(CalendarDay.today(), true);

        mCalendarViewSchedule.addDecorator(new DayViewDecorator() {

            @Override
            public boolean shouldDecorate(CalendarDay day) {

                // Matches only today, so only that cell gets the bg_current_day background.
                return CalendarDay.today().equals(day);
            }

            @Override
            public void decorate(DayViewFacade view) {

                if (view != null )
                    view.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_current_day));
            }
        });

        mCalendarViewSchedule.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {

                // Built without zero padding, so 5 March 2024 goes out as "2024-3-5" rather than
                // "2024-03-05". The calendar library counts months from 0.
                mSchedulePresenter.getTurns(date.getYear() + "-" + (date.getMonth() + 1) + "-" + date.getDay());
            }
        });

        mImageViewAdd.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), TurnSelectedActivity.class);
            // Sends a "NEW_TURN" extra instead of a Turn, so the activity is opened without an
            // existing turn.
            intent.putExtra("NEW_TURN", "NEW_TURN");
            startActivity(intent);
        });


    }

    @Override
    public void startPresenter() {
        mSchedulePresenter = new SchedulePresenter(getContext());
        mSchedulePresenter.startView(this);
    }

    @Override
    public void onDestroyView() {
        // Disposes pending requests and drops the view reference before the views go away, so late
        // results are not delivered to this fragment.
        mSchedulePresenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void displayTurns(List<Turn> listTurn) {

        // The toolbar lives in the host activity's layout, not this fragment's, so the host must
        // contain collapsingToolbarLayout or this throws NullPointerException; its params must
        // also be AppBarLayout.LayoutParams for the cast.
        CollapsingToolbarLayout collapsingToolbarLayout = getActivity().findViewById(R.id.collapsingToolbarLayout);

        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();

        if (listTurn.isEmpty()) {

            mTextViewEmptyList.setVisibility(android.view.View.VISIBLE);
            mRecyclerViewSchedule.setVisibility(android.view.View.INVISIBLE);
            // Scroll flags of 0 keep the toolbar fixed, since an empty day has nothing to scroll;
            // the adapter keeps its previous list, but the list is hidden.
            params.setScrollFlags(0);

            // Setting the params back applies the changed flags.
            collapsingToolbarLayout.setLayoutParams(params);

        } else {
            getActivity().findViewById(R.id.collapsingToolbarLayout).setEnabled(true);

            mSchedulerAdapter.setListTurns(listTurn);

            // This is a full refresh: the whole list is replaced and item positions are not
            // tracked.
            mSchedulerAdapter.notifyDataSetChanged();

            // SCROLL_FLAG_SCROLL lets the toolbar scroll away with the list.
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);

            collapsingToolbarLayout.setLayoutParams(params);

            // The empty label is not touched here; it was hidden by showLoading(true), which the
            // presenter calls before each getTurns request.
            mRecyclerViewSchedule.setVisibility(android.view.View.VISIBLE);
        }
    }

    @Override
    public void markTurnsOnCalendar(List<Turn> listTurns) {

        List<CalendarDay> listDate = new ArrayList<>();

        for (Turn turn : listTurns) {

            // Expects each date as year-month-day, e.g. "2024-03-05" gives 2024, 2 (months from 0),
            // 5. Fewer than three parts or non-digits throw here.
            String[] date = turn.getDate().split("-");

            listDate.add(CalendarDay.from(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2])));
        }

        // CustomCalendarDayDecorator receives every collected date, with duplicates when several
        // turns share a day.
        mCalendarViewSchedule.addDecorator(new CustomCalendarDayDecorator(listDate, getContext()));

    }

    @Override
    public void showLoading(Boolean loading) {

        // Loading hides both the list and the empty label; finishing only hides the spinner and
        // leaves displayTurns to choose which of the two to show.
        if (loading) {
            mProgressBar.setVisibility(android.view.View.VISIBLE);
            mRecyclerViewSchedule.setVisibility(android.view.View.INVISIBLE);
            mTextViewEmptyList.setVisibility(android.view.View.INVISIBLE);
        } else {
            mProgressBar.setVisibility(android.view.View.INVISIBLE);
        }
    }
}
