/*
 * Shows the splash layout, waits briefly, then picks the first screen from the stored session. A
 * saved client goes to the client main screen, a saved provider goes to the provider main screen,
 * and anyone else goes to the start screen. When a logged-in user arrives with a "type" extra,
 * that kind and its numeric id are copied onto the outgoing intent so the main screen can act on
 * it. The splash then finishes itself, so Back never returns to it.
 */
package com.dalvinor.automecanica;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.entity.UserProvider;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.start.StartActivity;
import com.dalvinor.automecanica.ui.client.main.MainActivity;
import com.dalvinor.automecanica.ui.serviceProvider.main.MainProviderActivity;

public class SplashActivity extends BaseEquineActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // This bundle is captured once and read again inside the delayed block when the payload is
        // forwarded.
        Bundle extras = getIntent().getExtras();

        // After a 200 ms delay the session is read and the next screen launched; the no-argument
        // Handler posts to the looper of the thread running onCreate, the main thread.
        new Handler().postDelayed(() -> {

            UserClient userClient = AppPreference.getUser(this);
            UserProvider userProvider = AppPreference.getUserProvider(this);
            Intent intent;
            // A stored client takes priority when both a client and a provider are stored.
            if (userClient != null) {
                intent = new Intent(this, MainActivity.class);
            } else if (userProvider != null) {
                intent = new Intent(this, MainProviderActivity.class);
            } else {
                intent = new Intent(this, StartActivity.class);
            }

            // A logged-in user opened from a notification: forward its payload
            if (getIntent().getExtras() != null && !(userClient == null && userProvider == null)
                    && getIntent().getExtras().getString("type") != null) {

                // Re-reads the stored client instead of reusing userClient; the result is the same
                // screen choice as above.
                if (AppPreference.getUser(this) != null) {
                    intent = new Intent(this, MainActivity.class);
                } else {
                    intent = new Intent(this, MainProviderActivity.class);
                }

                // Ids arrive as strings and are forwarded as ints, e.g. a turn_id of "42" becomes
                // the int extra 42. Integer.parseInt throws NumberFormatException if the id is
                // missing or not numeric. An unknown type keeps the chosen screen but adds no
                // extras.
                switch (extras.getString("type")) {
                    case "turn_pending":
                        intent.putExtra("type", "turn_pending");
                        intent.putExtra("turn_id", Integer.parseInt(extras.getString("turn_id")));
                        break;
                    case "turn_approved_service_provider":
                        intent.putExtra("type", "turn_approved_service_provider");
                        intent.putExtra("turn_id", Integer.parseInt(extras.getString("turn_id")));
                        break;
                    case "turn_approved_user":
                        intent.putExtra("type", "turn_approved_user");
                        intent.putExtra("turn_id", Integer.parseInt(extras.getString("turn_id")));
                        break;
                    case "turn_review":
                        intent.putExtra("type", "turn_review");
                        intent.putExtra("turn_id", Integer.parseInt(extras.getString("turn_id")));
                        break;
                    case "turn_remember":
                        intent.putExtra("type", "turn_remember");
                        intent.putExtra("turn_id", Integer.parseInt(extras.getString("turn_id")));
                        break;
                    case "coupon_remember":
                        intent.putExtra("type", "coupon_remember");
                        intent.putExtra("coupon_id", Integer.parseInt(extras.getString("coupon_id")));
                        break;
                    case "chat_new_message":
                        intent.putExtra("type", "chat_new_message");
                        intent.putExtra("sender_id", Integer.parseInt(extras.getString("sender_id")));
                        break;
                    default:
                        break;
                }
            }

            // finish() after startActivity removes the splash from the back stack.
            startActivity(intent);
            finish();
        }, 200);

    }

}
