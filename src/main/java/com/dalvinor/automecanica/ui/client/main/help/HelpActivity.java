/*
 * Hosts either the terms-of-use or the privacy-policy fragment under a toolbar. The choice depends
 * on whether the launching intent has an extra keyed by the terms title string, and the same test
 * picks the toolbar text.
 */
package com.dalvinor.automecanica.ui.client.main.help;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.general.privacyPolicy.PrivacyPolicyFragment;
import com.dalvinor.automecanica.general.termsOfUse.TermsOfUseFragment;

public class HelpActivity extends AppCompatActivity {

    FrameLayout mFragmentContainer;
    Toolbar mToolbar;
    TextView mTitle;

    @Override
    public boolean onSupportNavigateUp() {

        // Returning true tells the framework the up arrow was handled.
        onBackPressed();    //if you press the back button in the mToolbar this code will execute.
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_main);

        mToolbar = findViewById(R.id.mToolbar);
        mFragmentContainer = findViewById(R.id.mFragmentContainer);
        mTitle = findViewById(R.id.mTitle);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Clearing the action bar title leaves mTitle as the only visible heading.
        getSupportActionBar().setTitle(null);

        // Only the extra's presence matters: any non-null value selects terms of use, and a
        // missing extra falls back to the privacy policy.
        String termsUse = getIntent().getStringExtra(getString(R.string.menu_title_terms_use));

        Fragment fragment = termsUse != null ? new TermsOfUseFragment() : new PrivacyPolicyFragment();

        // Repeats the lookup from above, so the title always matches the chosen fragment.
        mTitle.setText(getIntent().getStringExtra(getString(R.string.menu_title_terms_use)) ==
                null ? getString(R.string.menu_privacy_policy) : getString(R.string.menu_title_terms_use));
        // replace swaps out whatever fragment the container already holds, so a recreated activity
        // does not stack a second one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mFragmentContainer, fragment)
                .commit();
    }
}
