/*
 * Builds the main layout shared by the client and provider screens from two parallel arrays,
 * titles and badge types, indexed by section number. Drawer items get the section index as their
 * id, so a tap reaches the subclass's openSection with that index. Subclasses call showSection to
 * swap the fragment, set the title and, for sections with a badge type, ask resetNotification to
 * clear that counter. showBadges rewrites the drawer titles with counts; the class also shows the
 * advertising dialog, logs out and handles the help screen's links.
 */
package com.dalvinor.automecanica.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.AdvertisingPopOver;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.response.NotificationBadgeResponse;
import com.dalvinor.automecanica.start.StartActivity;
import com.dalvinor.automecanica.ui.client.main.help.HelpActivity;
import com.dalvinor.automecanica.ui.client.main.help.HelpFragment;
import com.google.android.material.navigation.NavigationView;

/**
 * What the client and provider main screens share: a drawer with one item per section, the
 * section shown in mFragmentContainer under the toolbar title, the badge counters on the items
 * and the advertising pop-over.
 */
public abstract class BaseMainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
        HelpFragment.HelpInterface {

    protected DrawerLayout mDrawerLayout;
    protected NavigationView mNavigationView;
    protected TextView mTitle;
    /**
     * Index of the section last passed to showSection; -1 until the first one.
     */
    protected int mCurrentSection = -1;
    private String[] mSectionTitles;
    /** Badge type of each section (BadgesNotificationsType values), or null. */
    private String[] mSectionBadges;

    /**
     * titles and badges must line up by index, and badges must be at least as long as titles,
     * since showSection and showBadges index both with the same section number.
     */
    protected void setUpMain(String[] titles, String[] badges) {
        setContentView(R.layout.activity_main);
        mSectionTitles = titles;
        mSectionBadges = badges;
        Toolbar toolbar = findViewById(R.id.mToolbar);
        mTitle = findViewById(R.id.mTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mDrawerLayout = findViewById(R.id.mDrawerLayout);
        // The toggle ties the toolbar's drawer icon to mDrawerLayout; syncState matches the icon
        // to the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.app_name, R.string.app_name);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        mNavigationView = findViewById(R.id.mNavigationView);
        for (int i = 0; i < titles.length; i++) {
            // Item id and order are both the array index, which is why onNavigationItemSelected
            // can pass getItemId() straight to openSection.
            mNavigationView.getMenu().add(0, i, i, titles[i]);
        }
        mNavigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        mDrawerLayout.closeDrawers();
        openSection(item.getItemId());
        return true;
    }

    protected abstract void openSection(int section);

    protected abstract void resetNotification(String type);

    protected void showSection(int section, Fragment fragment) {
        mCurrentSection = section;
        mTitle.setText(mSectionTitles[section]);
        // replace drops whatever fragment was in mFragmentContainer, so each section opens from
        // the fragment passed in.
        getSupportFragmentManager().beginTransaction().replace(R.id.mFragmentContainer, fragment).commit();
        // Opening a section with a badge type resets that counter, e.g. the client's TURNS section
        // clears "turns".
        if (mSectionBadges[section] != null) {
            resetNotification(mSectionBadges[section]);
        }
    }

    /** Shows the section with the notification's extras as the fragment's arguments. */
    protected void showSection(int section, Fragment fragment, android.os.Bundle arguments) {
        fragment.setArguments(arguments);
        showSection(section, fragment);
    }

    protected Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.mFragmentContainer);
    }

    /**
     * Writes each section's unread count after its title, e.g. "Mis turnos (2)".
     */
    public void showBadges(NotificationBadgeResponse response) {
        if (response == null) return;
        // Titles are rebuilt from mSectionTitles each time, so a count that drops to 0 goes back
        // to the plain title instead of keeping an old suffix.
        for (int i = 0; i < mSectionTitles.length; i++) {
            int count = badgeCount(response, mSectionBadges[i]);
            mNavigationView.getMenu().getItem(i).setTitle(count > 0 ? mSectionTitles[i] + " (" + count + ")" : mSectionTitles[i]);
        }
    }

    private int badgeCount(NotificationBadgeResponse response, String type) {
        // Sections without a badge type, and unknown types, count 0 and keep their plain title.
        if (type == null) return 0;
        switch (type) {
            case "services": return response.getServices();
            case "turns": return response.getTurns();
            case "message_received": return response.getMessageReceived();
            case "marketing": return response.getMarketing();
            case "cupon": return response.getCupon();
            case "works": return response.getWorks();
            default: return 0;
        }
    }

    public void showAdvertising(AdvertisingPopOver advertising) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_advertising);
        ImageView image = dialog.findViewById(R.id.mImage);
        Glide.with(this).load(advertising.getBanner()).into(image);
        image.setOnClickListener(v -> {
            // A null or empty link only closes the dialog; otherwise the link is opened with
            // ACTION_VIEW before closing.
            if (advertising.getLink() != null && !advertising.getLink().isEmpty()) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(advertising.getLink())));
            }
            dialog.dismiss();
        });
        dialog.findViewById(R.id.mClose).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Back to the start screen; the stored session is deleted here because the provider presenter
     * keeps it.
     */
    public void onSuccessLogout() {
        AppPreference.deleteUserData(this);
        // NEW_TASK with CLEAR_TASK removes the main screen and everything else from the task, so
        // Back from the start screen cannot return to the logged-out session.
        startActivity(new Intent(this, StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    @Override
    public void onClickTerms() {
        // The terms-of-use title serves as both extra key and value; the policy link starts
        // HelpActivity with no extras.
        startActivity(new Intent(this, HelpActivity.class)
                .putExtra(getString(R.string.menu_title_terms_use), getString(R.string.menu_title_terms_use)));
    }

    @Override
    public void onClickPolicy() {
        startActivity(new Intent(this, HelpActivity.class));
    }

    @Override
    public void onClickVisitOurSite() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_site))));
    }

    @Override
    public void onClickRateUs() {
        // The market URI carries this app's own package name.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }
}
