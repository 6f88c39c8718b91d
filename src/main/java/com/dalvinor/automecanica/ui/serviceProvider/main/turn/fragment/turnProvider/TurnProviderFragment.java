/*
 * Hosts the provider's turn screen: it inflates the layout, attaches a pager adapter of turn
 * lists, passes any fragment arguments on to that adapter, and keeps a two-button radio group and
 * the pager in step. The pending button shows page 0 and the accept button shows page 1; swiping
 * back uses the same mapping to check the matching button. The add icon launches
 * TurnSelectedActivity marked as a new turn.
 */
package com.dalvinor.automecanica.ui.serviceProvider.main.turn.fragment.turnProvider;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.TurnsPagerAdapter;
import com.dalvinor.automecanica.ui.serviceProvider.main.turn.turnSelected.TurnSelectedActivity;

public class TurnProviderFragment extends Fragment {

    private CalendarView mCalendarViewTurn;
    private ViewPager mViewPagerTurn;
    private RadioGroup mRadioGroupTurns;
    private ImageView mImageViewAdd;
    private TurnsPagerAdapter mTurnsPagerAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_turn_provider, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRadioGroupTurns = view.findViewById(R.id.radioGroupTurn);
        mCalendarViewTurn = view.findViewById(R.id.calendarViewTurn);
        mViewPagerTurn = view.findViewById(R.id.viewPagerTurn);
        mImageViewAdd = view.findViewById(R.id.imageViewAdd);

        // The child fragment manager is used because the pager's pages are fragments nested inside
        // this one.
        mTurnsPagerAdapter = new TurnsPagerAdapter(getChildFragmentManager());
        mViewPagerTurn.setAdapter(mTurnsPagerAdapter);
        // This is skipped when the fragment was created without arguments, so setArgument is never
        // given null.
        if (getArguments() != null) {
            mTurnsPagerAdapter.setArgument(getArguments());
        }

        // Button ids map to pages, with pending on page 0 and accept on page 1; any other id
        // leaves the page where it is.
        mRadioGroupTurns.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radioButtonAccept:
                    mViewPagerTurn.setCurrentItem(1);
                    break;
                case R.id.radioButtonPending:
                    mViewPagerTurn.setCurrentItem(0);
            }
        });

        mViewPagerTurn.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every page other than 0 checks the accept button, so a swipe and the radio group
                // stay in agreement.
                if (position == 0) {
                    mRadioGroupTurns.check(R.id.radioButtonPending);
                } else {
                    mRadioGroupTurns.check(R.id.radioButtonAccept);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mImageViewAdd.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), TurnSelectedActivity.class);
            // The extra's key and value are the same marker string, and no TURN extra is sent,
            // unlike the launches from the list fragment.
            intent.putExtra("NEW_TURN", "NEW_TURN");
            startActivity(intent);
        });
    }


}
