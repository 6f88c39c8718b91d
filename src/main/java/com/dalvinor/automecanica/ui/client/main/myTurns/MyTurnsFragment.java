/*
 * Lists the client's turns one month at a time, with arrows that move the month back or forward.
 * Each change of month asks MyTurnsPresenter for that month's turns, and the presenter calls back
 * displayTurn, showLoading or onSuccessDeleteTurn. Tapping a turn opens TurnSelectedActivity with
 * request code 203. A RESULT_OK for that code makes the host activity reset its turn state, and
 * the same month is then reloaded. A "turn_id" argument opens that single turn right after the
 * first load starts.
 */
package com.dalvinor.automecanica.ui.client.main.myTurns;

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

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.MyTurnAdapter;
import com.dalvinor.automecanica.data.entity.Turn;
import com.dalvinor.automecanica.ui.BaseFragment;
import com.dalvinor.automecanica.ui.client.main.MainActivity;
import com.dalvinor.automecanica.ui.serviceProvider.main.MainProviderActivity;
import com.dalvinor.automecanica.ui.serviceProvider.main.turn.turnSelected.TurnSelectedActivity;
import com.dalvinor.automecanica.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragmento que lista los turnos del usuario por mes.
 */
public class MyTurnsFragment extends BaseFragment implements MyTurnsContract.View {

    private RecyclerView mRecyclerView;
    private ImageView mImageViewArrowLeft;
    private ImageView mImageViewArrowRight;
    private TextView mTextViewDate;
    private ProgressBar mProgressBar;
    private TextView mTextViewEmptyList;
    private FloatingActionButton mFabCoupon;
    private MyTurnsPresenter mPresenter;
    private MyTurnAdapter mMyTurnAdapter;
    private Calendar calendar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_turn, container, false);
        // A fragment instance that keeps its presenter across view recreation only rebinds the new
        // view instead of building another presenter.
        if (this.mPresenter == null) {
            this.mPresenter = new MyTurnsPresenter(getContext(), this);
        } else {
            this.mPresenter.setView(this);
        }
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewTurn);
        mImageViewArrowLeft = (ImageView) view.findViewById(R.id.imageViewArrowLeft);
        mImageViewArrowRight = (ImageView) view.findViewById(R.id.imageViewArrowRight);
        mTextViewDate = (TextView) view.findViewById(R.id.textViewDate);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mTextViewEmptyList = (TextView) view.findViewById(R.id.textViewEmptyList);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpButtonTurns();
        this.setUpRecyclerView();
        // The calendar starts at the current month and is the single source for the month shown
        // and the month requested.
        this.calendar = Calendar.getInstance();
        mTextViewDate.setText(getString(R.string.format_date_schedule, Util.getMonthName(calendar.get(Calendar.MONTH)),calendar.get(Calendar.YEAR)));
        mImageViewArrowLeft.setOnClickListener(view1 -> {
            // Calendar.add rolls the year too, so going back from January shows December of the
            // previous year.
            calendar.add(Calendar.MONTH, - 1);
            this.mTextViewDate.setText(getString(R.string.format_date_schedule, Util.getMonthName(calendar.get(Calendar.MONTH)), calendar.get(Calendar.YEAR)));
            this.mPresenter.getTurns(Util.getFirstDayOfMonth(calendar), Util.getLastDayOfMonth(calendar));
        });
        mImageViewArrowRight.setOnClickListener(view12 -> {
            calendar.add(Calendar.MONTH, 1);
            this.mTextViewDate.setText(getString(R.string.format_date_schedule, Util.getMonthName(calendar.get(Calendar.MONTH)), calendar.get(Calendar.YEAR)));
            this.mPresenter.getTurns(Util.getFirstDayOfMonth(calendar), Util.getLastDayOfMonth(calendar));
        });
        // The first load covers the current month. The arrow listeners reload whichever month the
        // calendar holds afterwards.
        mPresenter.getTurns(Util.getFirstDayOfMonth(calendar), Util.getLastDayOfMonth(calendar));
        if(this.getArguments() != null){
            // -1 is the default when the argument is absent, so only ids of 0 or more trigger the
            // single-turn load.
            Integer idNotification = this.getArguments().getInt("turn_id",-1);
            if(idNotification > -1){
                mPresenter.getTurn(idNotification);
            }
        }
    }

    private void setUpButtonTurns() {
    }

    private void setUpRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.margin_different_view), 0, 0);
        mMyTurnAdapter = new MyTurnAdapter(new ArrayList<>());
        mMyTurnAdapter.setOnClickItem(new MyTurnAdapter.OnClickItem() {
            @Override
            public void onClick(Turn turn) {
                // A turn in "review" opens with the CONFIRM_TURN extra. Every other status goes
                // through openDetailTurn, which also marks it SHOW_OTHER_STATUS_USER.
                switch (turn.getStatus()){
                    case "review":
                        Intent intent = new Intent(getContext(), TurnSelectedActivity.class);
                        intent.putExtra("TURN",turn);
                        intent.putExtra("CONFIRM_TURN","CONFIRM_TURN");
                        // Request code 203 is the one onActivityResult checks before resetting and
                        // reloading.
                        startActivityForResult(intent,203);
                        break;
                    default:
                        openDetailTurn(turn);
                        break;
                }
            }
        });
        mRecyclerView.setAdapter(mMyTurnAdapter);
    }


    @Override
    public void onDestroyView() {
        // Clearing the presenter drops its view and context and disposes pending requests, so no
        // callback reaches the destroyed views.
        mPresenter.onCleared();
        super.onDestroyView();
    }

    @Override
    public void displayTurn(List<Turn> turns) {
        // For an empty list only the empty label is shown. The list stays hidden because
        // showLoading(true) made it invisible.
        if (turns.isEmpty()) {
            mTextViewEmptyList.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mMyTurnAdapter.setListTurns(turns);
            mRecyclerView.setAdapter(mMyTurnAdapter);
            mMyTurnAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to 203 triggers the reset. Which reset runs depends on whether
        // the host is the client or the provider main activity.
        if(requestCode == 203 && resultCode == Activity.RESULT_OK){
            if (getActivity() instanceof MainActivity){
                ((MainActivity)getActivity()).resetTurn();
            }else if (getActivity() instanceof MainProviderActivity){
                ((MainProviderActivity)getActivity()).resetTurn();
            }
            // The month in calendar is reloaded, so the user stays on the month they were viewing.
            mPresenter.getTurns(Util.getFirstDayOfMonth(calendar), Util.getLastDayOfMonth(calendar));
        }
    }

    @Override
    public void showLoading(Boolean loading) {
        // When loading ends only the progress bar is hidden; displayTurn then decides whether the
        // list or the empty label appears.
        if (loading) {
            mProgressBar.setVisibility(View.VISIBLE);
            mTextViewEmptyList.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccessDeleteTurn(Integer position) {
        // After removal, an adapter count of 0 swaps the list for the empty label, the same as an
        // empty load.
        mMyTurnAdapter.deleteItem(position);
        if (mMyTurnAdapter.getItemCount() == 0) {
            mRecyclerView.setVisibility(View.INVISIBLE);
            mTextViewEmptyList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void openDetailTurn(Turn turn) {
        Intent intent = new Intent(getContext(), TurnSelectedActivity.class);
        intent.putExtra("TURN",turn);
        if(turn.getStatus().equals("review")){
            intent.putExtra("CONFIRM_TURN","CONFIRM_TURN");
        }else{
            intent.putExtra("SHOW_OTHER_STATUS_USER",true);
        }
        startActivityForResult(intent,203);
    }
}
