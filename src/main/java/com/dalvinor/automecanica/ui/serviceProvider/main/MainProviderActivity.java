/*
 * Runs the provider's main screen on top of BaseMainActivity, with section constants that double
 * as drawer item ids and as indexes into menu_provider and the 14-entry badge array. The intent
 * picks the first section, openSection builds each section or starts an activity, and
 * MainProviderPresenter supplies categories, advertising, badges and logout. mFilterProvider
 * starts at POSTED_JOB, is passed into each ListFragment built by showListMode and returned by
 * getFilterProvider; the FILTER item flips it and refreshes whichever of map or list is showing.
 * onActivityResult routes checkout, upgrade and refresh results.
 */
package com.dalvinor.automecanica.ui.serviceProvider.main;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalvinor.automecanica.EquineApplication;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.general.requests.MyRequestsFragment;
import com.dalvinor.automecanica.ui.BaseMainActivity;
import com.dalvinor.automecanica.ui.chat.fragment.chat.ChatFragment;
import com.dalvinor.automecanica.ui.client.main.help.HelpFragment;
import com.dalvinor.automecanica.ui.client.main.home.HomeClientFragment;
import com.dalvinor.automecanica.ui.client.main.list.ListFragment;
import com.dalvinor.automecanica.ui.client.main.notification.NotificationFragment;
import com.dalvinor.automecanica.ui.client.main.promotion.DiscountFragment;
import com.dalvinor.automecanica.ui.serviceProvider.main.map.MapProviderFragment;
import com.dalvinor.automecanica.ui.serviceProvider.main.schedule.ScheduleFragment;
import com.dalvinor.automecanica.ui.serviceProvider.main.turn.fragment.turnProvider.TurnProviderFragment;
import com.dalvinor.automecanica.ui.serviceProvider.payment.PaymentFragment;
import com.dalvinor.automecanica.ui.serviceProvider.profile.ProfileProviderActivity;
import com.google.android.material.tabs.TabLayout;
import com.mercadopago.core.MercadoPagoCheckout;

import java.util.List;

/**
 * The provider's main screen: a drawer with one item per section, shown under the toolbar, and
 * the posted jobs / providers filter that the map and list modes read.
 */
public class MainProviderActivity extends BaseMainActivity implements MainProviderContract.View {

    /**
     * These 14 values must follow the order of menu_provider and of the badge array; PROFILE,
     * FILTER and LOGOUT open no fragment of their own.
     */
    static final int HOME = 0, MAP = 1, LIST = 2, TURNS = 3, SCHEDULE = 4, PAYMENTS = 5, SAVED_REQUESTS = 6,
            CHAT = 7, NOTIFICATIONS = 8, DISCOUNTS = 9, HELP = 10, PROFILE = 11, FILTER = 12, LOGOUT = 13;

    private MainProviderPresenter mPresenter;
    private int mFilterProvider = EquineServices.FilterProvider.POSTED_JOB;
    /**
     * Selected map tab, read from MapProviderFragment's TabLayout whenever list mode replaces a
     * visible map; -1 until then.
     */
    private int mTabPositionMap = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpMain(getResources().getStringArray(R.array.menu_provider),
                new String[]{"works", null, null, "turns", null, null, "services", "message_received", "marketing", "cupon", null, null, null, null});
        mPresenter = new MainProviderPresenter(this, this);
        openFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept, because the turns section takes its arguments from getIntent().
        setIntent(intent);
        openFromIntent(intent);
    }

    /**
     * Opens the section a notification names, else home.
     */
    private void openFromIntent(Intent intent) {
        String type = intent.getStringExtra("type");
        // Unlike the client screen, turn types go through openSection(TURNS), which reads the
        // extras from getIntent(); coupon and chat types pass the given intent's extras directly,
        // and anything else opens HOME.
        if (type != null && type.startsWith("turn_")) {
            openSection(TURNS);
        } else if ("coupon_remember".equals(type)) {
            showSection(DISCOUNTS, new DiscountFragment(), intent.getExtras());
        } else if ("chat_new_message".equals(type)) {
            showSection(CHAT, new ChatFragment(false), intent.getExtras());
        } else {
            openSection(HOME);
        }
    }

    @Override
    protected void openSection(int section) {
        switch (section) {
            case HOME: showSection(HOME, new HomeClientFragment(false)); break;
            case MAP: showSection(MAP, new MapProviderFragment()); break;
            case LIST: showListMode(false); break;
            case TURNS:
                // The arguments come from the activity's current intent, so opening TURNS from the
                // drawer also passes the extras of the last intent received.
                showSection(TURNS, new TurnProviderFragment(), getIntent().getExtras());
                break;
            case SCHEDULE: showSection(SCHEDULE, new ScheduleFragment()); break;
            case PAYMENTS: showSection(PAYMENTS, new PaymentFragment()); break;
            case SAVED_REQUESTS: showSection(SAVED_REQUESTS, new MyRequestsFragment()); break;
            case CHAT: showSection(CHAT, new ChatFragment(false)); break;
            case NOTIFICATIONS: showSection(NOTIFICATIONS, new NotificationFragment()); break;
            case DISCOUNTS: showSection(DISCOUNTS, new DiscountFragment()); break;
            case HELP:
                HelpFragment helpFragment = new HelpFragment();
                helpFragment.setHelpInterface(this);
                showSection(HELP, helpFragment);
                break;
            case PROFILE: startActivityForResult(new Intent(this, ProfileProviderActivity.class), ProfileProviderActivity.REQUEST_CODE); break;
            case FILTER:
                // Switches the map and list between posted jobs and providers.
                mFilterProvider = mFilterProvider == EquineServices.FilterProvider.POSTED_JOB
                        ? EquineServices.FilterProvider.PROVIDER : EquineServices.FilterProvider.POSTED_JOB;
                // Only a visible map or list is refreshed here; a list built later gets the new
                // value through setValuesFragment.
                Fragment fragment = getCurrentFragment();
                if (fragment instanceof MapProviderFragment) {
                    ((MapProviderFragment) fragment).refreshMap();
                } else if (fragment instanceof ListFragment) {
                    ((ListFragment) fragment).refreshList();
                }
                // Categories are reloaded after the switch; showCategory hands them to the visible
                // map or list.
                getCategories();
                break;
            case LOGOUT: mPresenter.logout(); break;
        }
    }

    /**
     * Shows the list mode; from a map cluster it takes the map's providers, place and category.
     */
    public void showListMode(boolean fromCluster) {
        ListFragment listFragment = new ListFragment();
        Fragment current = getCurrentFragment();
        // The map's selected tab is saved whenever a visible map is replaced by the list, from a
        // cluster or not.
        if (current instanceof MapProviderFragment) {
            mTabPositionMap = ((TabLayout) current.getView().findViewById(R.id.mTabLayout)).getSelectedTabPosition();
        }
        if (fromCluster && current instanceof MapProviderFragment) {
            MapProviderFragment map = (MapProviderFragment) current;
            listFragment.setValuesFragment(map.getServiceProviders(), map.getmLocationMap(), map.getmCurrentCategory(), mFilterProvider, true);
        } else {
            Location location = EquineApplication.getInstance().getCurrentLocation();
            listFragment.setValuesFragment(null, location, new Category().setName(getString(R.string.todos)).setId("0"), mFilterProvider, false);
        }
        // Without a prior switch from the map the list receives -1.
        listFragment.setCategorySelectMap(mTabPositionMap);
        showSection(LIST, listFragment);
    }

    @Override
    protected void resetNotification(String type) {
        mPresenter.resetNotification(type);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.getNotificationBadge();
    }

    @Override
    protected void onPause() {
        mPresenter.pauseTimer();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getCurrentFragment();
        // Checkout results are forwarded only while PaymentFragment is the visible section.
        if (requestCode == MercadoPagoCheckout.CHECKOUT_REQUEST_CODE && fragment instanceof PaymentFragment) {
            // The checkout was started with this activity, so its result is handed to the plans.
            fragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 100 && data != null && data.getBooleanExtra("UPGRADE", false)) {
            // Request code 100 with an UPGRADE extra of true opens payments whatever the result
            // code; since this is checked first, an OK result carrying UPGRADE does not refresh.
            openSection(PAYMENTS);
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            // Any other RESULT_OK for request 100 refreshes a visible map or list.
            if (fragment instanceof MapProviderFragment) {
                ((MapProviderFragment) fragment).refreshMap();
            } else if (fragment instanceof ListFragment) {
                ((ListFragment) fragment).refreshList();
            }
        }
    }

    public void getCategories() {
        mPresenter.getCategory();
    }

    public void getAdvertising(Location location) {
        mPresenter.getAdvertising(location);
    }

    public void showAllDiscounts() {
        openSection(DISCOUNTS);
    }

    public void resetTurn() {
        mPresenter.resetNotification("turns");
    }

    /**
     * Current filter, POSTED_JOB or PROVIDER, as last toggled by FILTER.
     */
    @Override
    public int getFilterProvider() {
        return mFilterProvider;
    }

    @Override
    public void showCategory(List<Category> list) {
        // Categories are dropped when neither the map nor the list is visible.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof MapProviderFragment) {
            ((MapProviderFragment) fragment).showCategory(list);
        } else if (fragment instanceof ListFragment) {
            ((ListFragment) fragment).showCategory(list);
        }
    }
}
