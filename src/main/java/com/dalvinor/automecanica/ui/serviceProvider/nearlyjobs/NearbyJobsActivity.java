/*
 * Shows a scrolling list of nearby job posts for a service provider, loading further pages as the
 * user reaches the bottom. onCreate builds the toolbar and asks the presenter for the first page.
 * The presenter answers through showNearlyJobs, which replaces the adapter, and
 * showNextNearlyJobs, which appends to it. A scroll listener asks for the next page; the
 * noMorePages flag and the progress bar's visibility keep it from asking again once the data ran
 * out or while a load is running. Coming back from a post's detail screen with RESULT_OK reloads
 * from the first page.
 */
package com.dalvinor.automecanica.ui.serviceProvider.nearlyjobs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvinor.automecanica.BaseEquineActivity;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.EmptyAdapter;
import com.dalvinor.automecanica.adapters.NearbyJobsAdapter;
import com.dalvinor.automecanica.adapters.NearlyJobsAdapterHome;
import com.dalvinor.automecanica.data.entity.RequestService;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.data.remote.response.PostResponse;
import com.dalvinor.automecanica.ui.serviceProvider.detailRequest.DetailRequestProviderActivity;

import java.util.List;

public class NearbyJobsActivity extends BaseEquineActivity implements NearlyJobsContract.View {
    /**
     * Set once a page comes back null, empty or shorter than 10 items, and cleared only when the
     * list is reloaded after the detail screen returns RESULT_OK.
     */
    private Boolean noMorePages = false;
    private NearlyJobsContract.Presenter presenter;

    private Toolbar toolbar;
    private TextView tvTitle;

    private RecyclerView rvNearbyJobs;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_jobs);

        toolbar = findViewById(R.id.mToolbar);
        tvTitle = findViewById(R.id.mTitle);
        rvNearbyJobs = findViewById(R.id.rvNearbyJobs);
        progressBar = findViewById(R.id.progressbar);

        setSupportActionBar(toolbar);
        // The action bar's own title is blanked because tvTitle shows the screen title instead.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tvTitle.setText(getString(R.string.nearby_jobs));

        // The presenter must exist before the first page is requested on the next line.
        startPresenter();
        presenter.getNearlyJobs();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation is routed through the same handling as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void showNearlyJobs(List<PostResponse> data) {
        // The presenter passes null only from its error callback, so null means a failed request,
        // while an empty list is a successful response with no jobs.
        if (data == null) {
            rvNearbyJobs.setAdapter(new EmptyAdapter(getString(R.string.error_generic)));
            return;
        }
        if (data.isEmpty()) {
            rvNearbyJobs.setAdapter(new EmptyAdapter(getString(R.string.no_nearby_jobs)));
        } else {
            // Tapping a post opens its detail screen with a RequestService built from it. Request
            // code 100 lets onActivityResult recognise the return and reload.
            rvNearbyJobs.setAdapter(new NearbyJobsAdapter(data, new NearlyJobsAdapterHome.ItemOnClick() {
                @Override
                public void onClickPost(PostResponse postResponse) {
                    Intent intentDetailPost = new Intent(NearbyJobsActivity.this, DetailRequestProviderActivity.class);
                    intentDetailPost.putExtra("ARG_REQUEST_SERVICE", new RequestService(postResponse));
                    startActivityForResult(intentDetailPost, 100);
                }

                @Override
                public void onClickWorkShop(ServiceProvider serviceProvider) {

                }
            }));

            rvNearbyJobs.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    // True when the last visible position is the adapter's last index; with 10
                    // items this means position 9 is on screen.
                    boolean isLastItem = linearLayoutManager.findLastVisibleItemPosition() == rvNearbyJobs.getAdapter().getItemCount() - 1;
                    // At least 10 items means the first page came back full. A GONE progress bar
                    // means no request is running, because showLoading(true) makes it visible for
                    // the whole call.
                    if (!noMorePages && totalItemCount >= 10 && isLastItem && progressBar.getVisibility() == View.GONE) {
                        presenter.getNextPageNearlyJobs();
                    }
                }
            });
        }
    }

    @Override
    public void showNextNearlyJobs(List<PostResponse> data) {
        if (data == null || data.isEmpty()) {
            // An empty or failed next page ends paging until the next full reload.
            noMorePages = true;
            return;
        }
        // A short page, for example 7 items, is still appended but marks the end, so scrolling
        // requests no further pages.
        if (data.size() < 10) {
            noMorePages = true;
        }
        // If an EmptyAdapter is showing, the page is dropped rather than appended.
        if (rvNearbyJobs.getAdapter() instanceof NearbyJobsAdapter) {
            ((NearbyJobsAdapter) rvNearbyJobs.getAdapter()).addList(data);
        }
    }

    @Override
    public void showErrorAlert(String message) {

    }

    @Override
    public void startPresenter() {
        presenter = new NearlyJobsPresenter(this, this);
    }

    @Override
    public void showProgressDialog() {

    }

    @Override
    public void hideProgressDialog() {

    }

    @Override
    public void showLoading(Boolean isLoading) {
        // Swaps the list for the progress bar while loading. The progress bar's visibility also
        // acts as the in-flight flag read by the scroll listener.
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
            rvNearbyJobs.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            rvNearbyJobs.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resets paging and reloads page one, which replaces the adapter with fresh data.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            noMorePages = false;
            presenter.getNearlyJobs();
        }
    }
}
