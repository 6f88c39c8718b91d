/*
 * Supplies a two-page fragment pager for turns, where page 0 shows turns with status "pending" and
 * page 1 those with "approved". Both fragments are created once in the constructor, and getItem
 * returns those same instances. setArgument later hands a bundle to one of them, chosen by the
 * bundle's "type" value.
 */
package com.dalvinor.automecanica.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalvinor.automecanica.ui.serviceProvider.main.turn.fragment.turns.TurnsFragment;

import java.util.ArrayList;
import java.util.List;

public class TurnsPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> listFragments;

    public TurnsPagerAdapter(FragmentManager fm) {
        super(fm);

        TurnsFragment pendingTurnsFragment = new TurnsFragment();
        pendingTurnsFragment.setStatus("pending");

        TurnsFragment approvedTurnsFragment = new TurnsFragment();
        approvedTurnsFragment.setStatus("approved");

        listFragments = new ArrayList<>();
        listFragments.add(pendingTurnsFragment);
        listFragments.add(approvedTurnsFragment);
    }

    @Override
    public Fragment getItem(int position) {
        return listFragments.get(position);
    }

    @Override
    public int getCount() {
        return listFragments.size();
    }

    public void setArgument(Bundle arguments) {
        // A bundle without a "type" string makes this switch throw NullPointerException. Any other
        // type value matches no case, and the bundle is ignored.
        switch (arguments.getString("type")) {
            case "turn_pending": {
                listFragments.get(0).setArguments(arguments);
                break;
            }
            case "turn_approved_user": {
                listFragments.get(1).setArguments(arguments);
                break;
            }
        }
    }
}
