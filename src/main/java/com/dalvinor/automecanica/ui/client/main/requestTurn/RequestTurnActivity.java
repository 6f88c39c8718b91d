/*
 * Runs a four-step turn request flow in one container: date and time, vehicle, summary, and
 * confirmation. The activity owns a single Turn that every step reads and fills through getTurn,
 * so data entered in one step is available to the next. Steps move forward only through
 * nextFragment, which raises a shared index, swaps the container and pushes a back-stack entry.
 * onBackPressed lowers the same index in step with the fragment manager's pop, and titles sit in a
 * list that runs parallel to the fragment list and uses that index.
 */
package com.dalvinor.automecanica.ui.client.main.requestTurn;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.data.entity.Turn;
import com.dalvinor.automecanica.ui.BaseActivity;
import com.dalvinor.automecanica.ui.client.main.requestTurn.fragment.RequestSentFragment;
import com.dalvinor.automecanica.ui.client.main.requestTurn.fragment.ResumeTurnFragment;
import com.dalvinor.automecanica.ui.client.main.requestTurn.fragment.SelectDateAndTimeFragment;
import com.dalvinor.automecanica.ui.client.main.requestTurn.fragment.selectVehicle.SelectVehicleFragment;

import java.util.ArrayList;
import java.util.List;

public class RequestTurnActivity extends BaseActivity {

    public static final int REQUEST_CODE = 101;
    public static final String NEW_TURN = "NEW_TURN";
    public static final String RESUME_REQUEST_TURN = "TURN";

    private SelectDateAndTimeFragment sdt = new SelectDateAndTimeFragment();
    private SelectVehicleFragment svf = new SelectVehicleFragment();
    private ResumeTurnFragment rtf = new ResumeTurnFragment();
    private RequestSentFragment rsf = new RequestSentFragment();
    /**
     * Steps in flow order; position i here matches title i in listTitle and the value of
     * currentFragment.
     */
    private List<Fragment> listFragment = new ArrayList<>();
    /**
     * Filled in onCreate rather than in the constructor because getString needs the activity's
     * resources, which are not ready at construction time.
     */
    private List<String> listTitle;
    /**
     * Index of the visible step, from 0 (date and time) to 3 (confirmation).
     */
    private Integer currentFragment;
    private ImageView mImageViewBack;
    private TextView mTitle;
    /**
     * Created once per activity instance, so it survives fragment swaps but is new whenever the
     * activity itself is created again.
     */
    private Turn turn;

    public Turn getTurn() {
        return turn;
    }

    /**
     * Fragments and the Turn are built at construction so every step reaches the same Turn through
     * getTurn as soon as it is shown.
     */
    public RequestTurnActivity() {
        listFragment.add(sdt);
        listFragment.add(svf);
        listFragment.add(rtf);
        listFragment.add(rsf);
        listTitle = new ArrayList<>();
        currentFragment = 0;
        turn = new Turn();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_turn);
        listTitle.add(getString(R.string.seleccione_fecha_y_horario));
        listTitle.add(getString(R.string.seleccione_un_vehiculo));
        listTitle.add(getString(R.string.resumen_turno));
        listTitle.add(getString(R.string.confirmacion));

        mImageViewBack = findViewById(R.id.imageViewBack);
        mImageViewBack.setOnClickListener(view -> onBackPressed());

        // If the starting intent carries a ServiceProvider under PROVIDER, its id and name are
        // copied onto the turn; without it those turn fields stay unset.
        ServiceProvider serviceProvider = getIntent().getParcelableExtra("PROVIDER");

        if (serviceProvider != null) {
            // The provider id is a string but the turn stores an int, so a non-numeric id throws
            // NumberFormatException out of onCreate.
            turn.setServiceProviderId(Integer.parseInt(serviceProvider.getId()));
            turn.setProvider(serviceProvider.getName());
        }

        if (savedInstanceState != null) {
            currentFragment = getSupportFragmentManager().getBackStackEntryCount();
            turn = savedInstanceState.getParcelable(RESUME_REQUEST_TURN);
        }

        mTitle = findViewById(R.id.mTitle);
        mTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mTitle.setText(listTitle.get(currentFragment));

        // The first step is placed without addToBackStack, so the back stack holds one entry per
        // nextFragment call and its depth equals currentFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, sdt).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(RESUME_REQUEST_TURN, turn);
    }

    @Override
    public void onBackPressed() {
        // The confirmation step closes the flow instead of going back
        if (currentFragment == listFragment.size() - 1) {
            finish();
        } else {
            // From a middle step the index and title go back before super pops the entry that
            // nextFragment pushed; at step 2, for example, the index becomes 1 and the vehicle
            // title shows as the vehicle step returns.
            if (currentFragment > 0) {
                --currentFragment;
                mTitle.setText(listTitle.get(currentFragment));
                mImageViewBack.setVisibility(View.VISIBLE);
            } else {
                // At the first step no pushed entry remains, so the activity is finished.
                finish();
            }
            super.onBackPressed();
        }
    }

    /**
     * Called by a step once its input is accepted; the caller must not be on the last step,
     * because the index would run past both lists. The slide animations cover both this replace
     * and its later pop.
     */
    public void nextFragment() {
        ++currentFragment;
        mTitle.setText(listTitle.get(currentFragment));
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
                .replace(R.id.fragmentContainer, listFragment.get(currentFragment)).addToBackStack(null)
                .commit();
    }
}
