/*
 * Base activity for the app's screens. It wraps the base context with ViewPump so that view
 * inflation passes through that library's interceptors. It also offers a long-duration Snackbar
 * helper tinted with the primary color.
 */
package com.dalvinor.automecanica;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class BaseEquineActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase){
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    protected void showMessage(String msg) {

        // The Snackbar is anchored to the window's content root, so it works whatever layout a
        // subclass sets.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG);
        snackbar.show();
        View snackView = snackbar.getView();
        snackView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }

}
