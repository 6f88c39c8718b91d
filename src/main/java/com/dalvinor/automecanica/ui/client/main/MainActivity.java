/*
 * Runs the client's main screen on top of BaseMainActivity: the section constants double as drawer
 * item ids and as indexes into the menu_client titles and the badge array built in onCreate. The
 * incoming intent decides the first section, openSection builds each section's fragment or starts
 * an activity, and MainPresenter supplies categories, advertising, badges and logout, with
 * categories routed back to the visible fragment. Badges are fetched on each resume and the
 * presenter's timer is paused on each pause.
 */
package com.dalvinor.automecanica.ui.client.main;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.AdvertisingPopOver;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.dialog.PreviewProviderDialog;
import com.dalvinor.automecanica.EquineApplication;
import com.dalvinor.automecanica.general.requests.MyRequestsFragment;
import com.dalvinor.automecanica.ui.BaseMainActivity;
import com.dalvinor.automecanica.ui.chat.fragment.chat.ChatFragment;
import com.dalvinor.automecanica.ui.client.main.favoritesRepairs.FavGarageFragment;
import com.dalvinor.automecanica.ui.client.main.help.HelpFragment;
import com.dalvinor.automecanica.ui.client.main.home.HomeClientFragment;
import com.dalvinor.automecanica.ui.client.main.list.ListFragment;
import com.dalvinor.automecanica.ui.client.main.map.MapClientFragment;
import com.dalvinor.automecanica.ui.client.main.myTurns.MyTurnsFragment;
import com.dalvinor.automecanica.ui.client.main.myVehicles.MyVehiclesFragment;
import com.dalvinor.automecanica.ui.client.main.notification.NotificationFragment;
import com.dalvinor.automecanica.ui.client.main.promotion.DiscountFragment;
import com.dalvinor.automecanica.ui.client.profile.ProfileActivity;

import java.util.List;

/**
 * The client's main screen: a drawer with one item per section, shown under the toolbar.
 */
public class MainActivity extends BaseMainActivity implements MainContract.View {

    /**
     * These 13 values must follow the order of menu_client and of the 13-entry badge array;
     * PROFILE and LOGOUT open no fragment.
     */
    static final int HOME = 0, MAP = 1, LIST = 2, FAVORITES = 3, NOTIFICATIONS = 4, TURNS = 5, VEHICLES = 6,
            DISCOUNTS = 7, REQUESTS = 8, CHAT = 9, HELP = 10, PROFILE = 11, LOGOUT = 12;

    public MainPresenter mainPresenter;
    public PreviewProviderDialog previewProviderDialog;
    /**
     * Map tab position last set through setTabPositionMapSelected and handed to each new
     * ListFragment; -1 until set.
     */
    private int mTabPositionMap = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Badge types by section: NOTIFICATIONS "marketing", TURNS "turns", DISCOUNTS "cupon",
        // REQUESTS "services", CHAT "message_received"; the rest have none.
        setUpMain(getResources().getStringArray(R.array.menu_client),
                new String[]{null, null, null, null, "marketing", "turns", null, "cupon", "services", "message_received", null, null, null});
        mainPresenter = new MainPresenter(this, this);
        // Runs after the presenter exists, because opening a badge section such as TURNS calls
        // mainPresenter.resetNotification.
        openFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running activity goes through the same section routing as at
        // creation.
        openFromIntent(intent);
    }

    /**
     * Opens the section a notification or the turn request screen names, else home.
     */
    private void openFromIntent(Intent intent) {
        String type = intent.getStringExtra("type");
        // The "show turns" flag or any type starting with "turn_" opens TURNS with the intent's
        // extras as arguments; coupon and chat types open their sections the same way, and
        // anything else, including no type, opens HOME.
        if (intent.getBooleanExtra("show turns", false) || (type != null && type.startsWith("turn_"))) {
            showSection(TURNS, new MyTurnsFragment(), intent.getExtras());
        } else if ("coupon_remember".equals(type)) {
            showSection(DISCOUNTS, new DiscountFragment(), intent.getExtras());
        } else if ("chat_new_message".equals(type)) {
            showSection(CHAT, new ChatFragment(true), intent.getExtras());
        } else {
            openSection(HOME);
        }
    }

    @Override
    protected void openSection(int section) {
        switch (section) {
            case HOME: showSection(HOME, new HomeClientFragment(true)); break;
            case MAP: showSection(MAP, new MapClientFragment()); break;
            case LIST:
                ListFragment listFragment = new ListFragment();
                listFragment.setValuesFragment(null, EquineApplication.getInstance().getCurrentLocation(),
                        new Category().setName(getString(R.string.todos)).setId("0"), EquineServices.FilterProvider.PROVIDER, false);
                listFragment.setCategorySelectMap(mTabPositionMap);
                showSection(LIST, listFragment);
                break;
            case FAVORITES: showSection(FAVORITES, new FavGarageFragment()); break;
            case NOTIFICATIONS: showSection(NOTIFICATIONS, new NotificationFragment()); break;
            case TURNS: showSection(TURNS, new MyTurnsFragment()); break;
            case VEHICLES: showSection(VEHICLES, new MyVehiclesFragment()); break;
            case DISCOUNTS: showSection(DISCOUNTS, new DiscountFragment()); break;
            case REQUESTS: showSection(REQUESTS, new MyRequestsFragment()); break;
            case CHAT: showSection(CHAT, new ChatFragment(true)); break;
            case HELP:
                HelpFragment helpFragment = new HelpFragment();
                helpFragment.setHelpInterface(this);
                showSection(HELP, helpFragment);
                break;
            // PROFILE leaves mCurrentSection and the visible fragment as they are; its result
            // reaches onActivityResult.
            case PROFILE: startActivityForResult(new Intent(this, ProfileActivity.class), ProfileActivity.REQUEST_CODE); break;
            case LOGOUT: mainPresenter.logout(); break;
        }
    }

    @Override
    protected void resetNotification(String type) {
        mainPresenter.resetNotification(type);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Badge counts are fetched again each time the screen returns to the foreground.
        mainPresenter.getNotificationBadge();
    }

    @Override
    protected void onPause() {
        mainPresenter.pauseTimer();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mainPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 with RESULT_OK reacts here, by opening the turns section; other
        // results are ignored.
        if (resultCode == RESULT_OK && requestCode == 101) {
            openMyTurn();
        }
    }

    public void getCategories() {
        mainPresenter.getCategory();
    }

    public void getAdvertising(Location location) {
        mainPresenter.getAdvertising(location);
    }

    public void showAllDiscounts() {
        openSection(DISCOUNTS);
    }

    /**
     * Only stored; it takes effect the next time openSection(LIST) builds a ListFragment.
     */
    public void setTabPositionMapSelected(int position) {
        mTabPositionMap = position;
    }

    public void openMyTurn() {
        openSection(TURNS);
    }

    public void resetTurn() {
        // Clears the "turns" counter without changing section.
        mainPresenter.resetNotification("turns");
    }

    @Override
    public void showCategory(List<Category> list) {
        // Categories go only to a visible map or list fragment; any other section drops them.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof MapClientFragment) {
            ((MapClientFragment) fragment).showCategory(list);
        } else if (fragment instanceof ListFragment) {
            ((ListFragment) fragment).showCategory(list);
        }
    }
}
