/*
 * Shows one month of turns with a given status as a list, with arrows that move the month back or
 * forward. The view creates a TurnsPresenter and asks it for the month's turns on every resume,
 * after each arrow tap, and after TurnSelectedActivity returns OK; the presenter calls back
 * displayTurns, showLoading and openTurn. The status from setStatus is sent with every request and
 * decides whether opened turns carry the accept/reject flag. A turn_id argument makes the
 * presenter fetch and open that one turn a single time.
 */
package com.dalvinor.automecanica.ui.serviceProvider.main.turn.fragment.turns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.ScheduleAdapter;
import com.dalvinor.automecanica.data.entity.Turn;
import com.dalvinor.automecanica.ui.BaseFragment;
import com.dalvinor.automecanica.ui.serviceProvider.main.turn.turnSelected.TurnSelectedActivity;
import com.dalvinor.automecanica.utils.Util;

import java.util.Calendar;
import java.util.List;

public class TurnsFragment extends BaseFragment implements TurnsContract.View {

    /**
     * Request code for TurnSelectedActivity; a RESULT_OK reply under this code triggers a reload
     * of the month.
     */
    public static final int REQUEST_UPDATE = 203;
    private ImageView mImageViewArrowLeft, mImageViewArrowRight;
    private TextView mTextViewEmptyList;
    private TextView mTextViewDate;
    private RecyclerView mRecyclerView;
    private ScheduleAdapter mScheduleAdapter;
    private ProgressBar mProgressBar;
    /**
     * Holds the month on screen; the arrows shift it, and the from/to bounds of each request are
     * derived from it.
     */
    private Calendar calendar;
    private TurnsPresenter mPresenter;
    /**
     * Must be set through setStatus before the view resumes, because every request and every list
     * click reads it, for example "pending" or "approved".
     */
    private String status;

    public void setStatus(String status) {
        this.status = status;
    }

    @Nullable
    @Override
    public android.view.View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_turns, container, false);
    }

    @Override
    public void onViewCreated(@NonNull android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImageViewArrowLeft = view.findViewById(R.id.imageViewArrowLeft);
        mImageViewArrowRight = view.findViewById(R.id.imageViewArrowRight);
        mTextViewDate = view.findViewById(R.id.textViewDate);
        mRecyclerView = view.findViewById(R.id.recyclerViewTurn);
        mProgressBar = view.findViewById(R.id.progressBar);
        mTextViewEmptyList = view.findViewById(R.id.textViewEmptyList);
        // The presenter is created here, before onResume sends the first request, and is released
        // in onDestroyView.
        startPresenter();
        calendar = Calendar.getInstance();
        mTextViewDate.setText(getString(R.string.format_date_schedule, Util.getMonthName(calendar.get(Calendar.MONTH)), calendar.get(Calendar.YEAR)));

        mImageViewArrowLeft.setOnClickListener(v -> {
            // Calendar.add rolls the year, so moving back from month 0 shows month 11 of the
            // previous year.
            calendar.add(Calendar.MONTH, -1);
            mTextViewDate.setText(getString(R.string.format_date_schedule, Util.getMonthName(calendar.get(Calendar.MONTH)), calendar.get(Calendar.YEAR)));
            mPresenter.getTurns(status, Util.getFirstDayOfMonth(calendar), Util.getLastDayOfMonth(calendar));
        });

        mImageViewArrowRight.setOnClickListener(v -> {
            calendar.add(Calendar.MONTH, 1);
            mTextViewDate.setText(getString(R.string.format_date_schedule, Util.getMonthName(calendar.get(Calendar.MONTH)), calendar.get(Calendar.YEAR)));
            mPresenter.getTurns(status, Util.getFirstDayOfMonth(calendar), Util.getLastDayOfMonth(calendar));
        });

        // The status checks run only when a turn_id is present. Removing the key after the request
        // stops the same turn from opening again when the view is recreated from the same
        // arguments.
        if (getArguments() != null && getArguments().containsKey("turn_id") && (status.equals("pending") || status.equals("approved"))) {
            mPresenter.getTurn(getArguments().getInt("turn_id"));
            getArguments().remove("turn_id");
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the presenter's view and cancels pending requests, so no callback reaches a
        // destroyed view.
        mPresenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.getTurns(status, Util.getFirstDayOfMonth(calendar), Util.getLastDayOfMonth(calendar));
    }

    @Override
    public void startPresenter() {
        mPresenter = new TurnsPresenter(getContext());
        mPresenter.startView(this);
    }

    @Override
    public void displayTurns(List<Turn> turns) {
        // A new adapter is built on each load. Clicks open the turn for a result, and only the
        // pending list adds the accept/reject flag.
        mScheduleAdapter = new ScheduleAdapter(turn -> {
            Intent intent = new Intent(getContext(), TurnSelectedActivity.class);
            intent.putExtra("TURN", turn);
            if (status.equals("pending")) {
                intent.putExtra("ACCEPT_REJECT_TURN", "ACCEPT_REJECT_TURN");
            }
            startActivityForResult(intent, REQUEST_UPDATE);
        }, false);
        mScheduleAdapter.setListTurns(turns);
        mRecyclerView.setAdapter(mScheduleAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        showEmptyTurns(turns.isEmpty());
    }

    @Override
    public void showLoading(Boolean isLoading) {
        // While loading, the list and the empty text are hidden. Finishing hides only the bar, and
        // displayTurns then picks which of the two to show, so after an error both stay hidden.
        if (isLoading) {
            mProgressBar.setVisibility(android.view.View.VISIBLE);
            mTextViewEmptyList.setVisibility(android.view.View.INVISIBLE);
            mRecyclerView.setVisibility(android.view.View.INVISIBLE);
        } else {
            mProgressBar.setVisibility(android.view.View.GONE);
        }
    }

    private void showEmptyTurns(Boolean isEmpty) {
        if (isEmpty) {
            mTextViewEmptyList.setVisibility(android.view.View.VISIBLE);
            mRecyclerView.setVisibility(android.view.View.INVISIBLE);
        } else {
            mTextViewEmptyList.setVisibility(android.view.View.INVISIBLE);
            mRecyclerView.setVisibility(android.view.View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UPDATE && resultCode == Activity.RESULT_OK) {
            mPresenter.getTurns(status, Util.getFirstDayOfMonth(calendar), Util.getLastDayOfMonth(calendar));
        }
    }

    @Override
    public void openTurn(Turn turn) {
        Intent intent = new Intent(getContext(), TurnSelectedActivity.class);
        intent.putExtra("TURN", turn);
        // Unlike list clicks, the flag here follows the turn's own status rather than the
        // fragment's status.
        switch (turn.getStatus()) {
            case "pending":
                intent.putExtra("ACCEPT_REJECT_TURN", "ACCEPT_REJECT_TURN");
                break;
        }
        startActivityForResult(intent, REQUEST_UPDATE);
    }
}
