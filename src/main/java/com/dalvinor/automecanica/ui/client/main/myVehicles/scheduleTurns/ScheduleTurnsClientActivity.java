package com.dalvinor.automecanica.ui.client.main.myVehicles.scheduleTurns;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.ui.client.main.myVehicles.scheduleTurns.fragments.SelectDateAndHourFragment;

/**
 * Screen opened from the vehicle list in select mode: it shows SelectDateAndHourFragment, where the
 * user picks a day, an hour and a note for the turn.
 */
public class ScheduleTurnsClientActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_turns_client);
        Toolbar mToolbar = findViewById(R.id.mToolbar);
        TextView mTitle = findViewById(R.id.mTitle);
        mTitle.setText(getString(R.string.seleccione_fecha_y_horario));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(null);

        // A recreated activity gets its fragment back from the FragmentManager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, new SelectDateAndHourFragment())
                    .commit();
        }
    }
}
