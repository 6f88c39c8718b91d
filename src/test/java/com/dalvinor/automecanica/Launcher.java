package com.dalvinor.automecanica;

import android.app.Activity;

import com.dalvinor.automecanica.data.remote.EquineServices;

import org.junit.Test;

/**
 * The start command (README): plays the host's part. Starts the backend stub, stores the session
 * named by -Dsession (none, client, provider), launches SplashActivity and prints the screen that
 * shows and its visible texts. Not part of the test run.
 */
public class Launcher extends AppTest {

    @Test
    public void launch() {
        String session = System.getProperty("session", "none");
        if (session.equals("client")) {
            storeSession(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER);
        } else if (session.equals("provider")) {
            storeSession(PROVIDER_EMAIL, PROVIDER_PASSWORD, EquineServices.UserType.PROVIDER);
        }
        Activity screen = startFromSplash();
        // lets the screen's first answers from the backend arrive
        long settled = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > settled);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : visibleTexts(screen)) {
            System.out.println("  " + text);
        }
    }
}
