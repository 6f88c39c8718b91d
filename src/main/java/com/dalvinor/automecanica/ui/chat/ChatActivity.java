/*
 * Hosts a chat with one service provider. It reads the provider id, name and picture from the
 * launching intent and starts a presenter for that provider. It then places a conversation
 * fragment that receives the same three values as arguments. When the presenter later calls
 * loadProviderProfile, the toolbar image and title start opening the provider's rating screen.
 */
package com.dalvinor.automecanica.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.general.rate.RateActivity;
import com.dalvinor.automecanica.ui.BaseActivity;
import com.dalvinor.automecanica.ui.chat.fragment.conversation.ConversationFragment;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChatActivity extends BaseActivity implements ChatContract.View {

    /**
     * These keys serve both as intent extras for this activity and as argument keys for the
     * fragment, so callers and the fragment must use the same names.
     */
    public static final String PROVIDER_ID = "PROVIDER_ID";
    public static final String PROVIDER_NAME = "PROVIDER_NAME";
    public static final String PROVIDER_PICTURE = "PROVIDER_PICTURE";

    private ViewPager mViewPager;
    private Toolbar mToolbar;
    private TextView mTitle;
    private CircleImageView mImageTitle;

    private ChatPresenter mPresenter;

    private int providerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // -1 marks a missing id; a missing id or a null name leads to the finish call below.
        providerId = getIntent().getIntExtra(PROVIDER_ID, -1);

        String name = getIntent().getStringExtra(PROVIDER_NAME);
        String picture = getIntent().getStringExtra(PROVIDER_PICTURE);

        if(providerId == -1 || name == null){
            finish();
        }

        // providerId is read first because the presenter's constructor uses it to request the
        // provider profile. The result is observed on the main thread, so it arrives after
        // onCreate returns, when the views found below are already set.
        startPresenter();

        // Resizing the window for the soft keyboard keeps the chat input in view while typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mToolbar = (Toolbar) findViewById(R.id.mToolbarChat);
        mTitle = (TextView) findViewById(R.id.mTitleChat);
        mImageTitle = (CircleImageView) findViewById(R.id.mImageTitle);

        setSupportActionBar(mToolbar);
        // The built-in title is blanked because the provider's name is shown in mTitle instead.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ConversationFragment fragment = new ConversationFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(PROVIDER_ID, providerId);
        bundle.putString(PROVIDER_NAME, name);
        bundle.putString(PROVIDER_PICTURE, picture);

        // The fragment reads the provider values from its arguments, not from this activity's
        // intent.
        fragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mFragmentContainer, fragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, and the superclass handler is never called.
        return true;
    }

    public void setProfileToolbar(String name, String avatar) {
        // A null avatar hides the image view. Otherwise Glide loads the URL, shows the provider
        // placeholder until the image arrives and skips the animation.
        if(avatar == null){
            mImageTitle.setVisibility(View.GONE);
        }else{
            Glide.with(this)
                    .load(avatar)
                    .placeholder(R.drawable.placeholder_provider)
                    .dontAnimate()
                    .into(mImageTitle);
        }
        mTitle.setText(name);
    }

    @Override
    public void loadProviderProfile(ServiceProvider provider) {
        mImageTitle.setOnClickListener(view -> goToProviderProfile(provider));
        // Tapping the title forwards to the image's click listener, so both open the same profile.
        mTitle.setOnClickListener(view -> mImageTitle.performClick());
    }

    public void goToProviderProfile(ServiceProvider provider) {
        Intent i = new Intent(this, RateActivity.class);
        i.putExtra("ARG_SERVICE_PROVIDER", provider);
        // If a rating activity is already in the task, CLEAR_TOP closes the activities above it
        // instead of stacking another one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(i);
    }

    @Override
    public void startPresenter() {
        mPresenter = new ChatPresenter(this, providerId);
        mPresenter.startView(this);
    }

    @Override
    public void showLoading(Boolean visibility) {

    }

    @Override
    protected void onDestroy() {
        // Lets the presenter drop its view reference and cancel the profile request before the
        // activity is torn down.
        mPresenter.onDestroy();
        super.onDestroy();
    }
}
