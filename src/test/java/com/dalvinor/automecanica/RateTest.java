/*
 * Covers the workshop profile a client reaches from the nearby list on the home screen, and checks
 * each action against the `backend` tables. `profile` opens the first workshop through
 * `HomeTest.home`, and `errorShown` recognises the error alert the profile raises on a refused
 * request. The tests cover coupons, reviews, ratings, reports, calls, and handing a booking result
 * back to the screen that opened the profile.
 */
package com.dalvinor.automecanica;

import static com.dalvinor.automecanica.HomeTest.LOCATION;
import static com.dalvinor.automecanica.HomeTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.ui.client.main.requestTurn.RequestTurnActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** A provider's profile (RateActivity), opened from the nearby workshops of the client home. */
public class RateTest extends AppTest {

    /** The profile of the nearest workshop, Taller Mecánico San Telmo (id 10). */
    private Activity profile() {
        Activity main = home(true, LOCATION);
        // Row 0 of the nearby list is the workshop the class comment names, id 10.
        tap(main, R.id.rvNearbyJobs, 0);
        return next(main);
    }

    /**
     * True only while the latest dialog is an error-type alert and the activity shows this message
     * at the same time.
     */
    private static boolean errorShown(Activity activity, String message) {
        return ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlertType() == SweetAlertDialog.ERROR_TYPE
                && shows(activity, message);
    }

    @Test
    public void profileShowsDataReviewsAndCouponsAndRedeemsOnce() {
        Activity profile = profile();
        assertEquals("Taller Mecánico San Telmo", text(profile, R.id.mName));
        assertEquals("Talleres", text(profile, R.id.mCategory));
        assertEquals("Defensa 900", text(profile, R.id.mAddress));
        waitFor(() -> shows(profile, "Muy buena atención.") && shows(profile, "10% en service completo"));
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) view(profile, R.id.mRecyclerCoupons)).getAdapter().getItemCount());
        // Claims the single coupon twice; on the second pass the row already exists, so the wait
        // returns at once.
        for (int i = 0; i < 2; i++) {
            tap(profile, R.id.mRecyclerCoupons, 0);
            dialogWith(cn.pedant.SweetAlert.R.id.confirm_button).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
            waitFor(() -> backend.row("user_coupons", "catalog_id", 1) != null);
        }
        // the second claim is refused by the server, with its reason
        waitFor(() -> errorShown(profile, "Ya tenés este cupón"));
        // Only one claim row exists, held by user 1.
        assertEquals(1, backend.table("user_coupons").size());
        assertEquals(1, backend.row("user_coupons", "catalog_id", 1).get("user_id").getAsInt());
    }

    @Test
    public void sendReviewThenItsButtonHides() {
        Activity profile = profile();
        // The view is kept before sending so its visibility can be checked once the review is
        // stored.
        View send = view(profile, R.id.mContainerSentReview);
        waitFor(() -> shows(profile, "Muy buena atención."));
        send.performClick();
        Dialog review = dialogWith(R.id.mRate);
        ((RatingBar) review.findViewById(R.id.mRate)).setRating(5);
        ((EditText) review.findViewById(R.id.editTextReview)).setText("Excelente");
        review.findViewById(R.id.buttonSend).performClick();
        // Waits for both the stored review and the hidden send button, since the button hides only
        // after the send succeeds.
        waitFor(() -> backend.row("reviews", "user_id", 1) != null && send.getVisibility() == View.GONE);
        assertEquals("Excelente", backend.row("reviews", "user_id", 1).get("review").getAsString());
        assertTrue(shows(profile, "Excelente"));
    }

    @Test
    public void rateReportAndCallReachTheBackend() {
        Activity profile = profile();
        // no stars chosen: the rating dialog asks; the server refuses none and takes 2
        view(profile, R.id.mRate).performClick();
        Dialog rate = dialogWith(R.id.mSubmit);
        rate.findViewById(R.id.mSubmit).performClick();
        // The server rejects a rating of zero, and the alert shows its message.
        waitFor(() -> errorShown(profile, "La calificación debe ser de 1 a 5"));
        ((RatingBar) rate.findViewById(R.id.mRate)).setRating(2);
        rate.findViewById(R.id.mSubmit).performClick();
        // With 2 stars set in the dialog, the same submit stores the first rating row.
        waitFor(() -> backend.table("ratings").size() == 1);
        // stars chosen on the screen are sent from there
        ((RatingBar) view(profile, R.id.mRateBar)).setRating(4);
        view(profile, R.id.mRate).performClick();
        waitFor(() -> backend.table("ratings").size() == 2);
        assertEquals(4, backend.table("ratings").get(1).getAsJsonObject().get("rating").getAsInt());

        view(profile, R.id.mReport).performClick();
        Dialog report = dialogWith(R.id.mReportMessage);
        ((EditText) report.findViewById(R.id.mReportMessage)).setText("No respetó el presupuesto");
        report.findViewById(R.id.mSubmit).performClick();
        // The report is stored against workshop 10.
        waitFor(() -> backend.row("reports", "service_provider_id", 10) != null);

        // Earlier intents are cleared so the next started activity is the dial intent.
        shadowOf(profile).clearNextStartedActivities();
        view(profile, R.id.mCall).performClick();
        // The call is recorded as a contact between user 1 and workshop 10, alongside the dial
        // intent.
        waitFor(() -> backend.row("contacts", "user_id", 1) != null);
        Intent dial = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(10, backend.row("contacts", "user_id", 1).get("service_provider_id").getAsInt());
    }

    @Test
    public void requestTurnOpensBookingAndItsResultReturnsToTheCaller() {
        Activity profile = profile();
        shadowOf(profile).clearNextStartedActivities();
        view(profile, R.id.mRequestTurn).performClick();
        // Booking is started for a result, carrying the workshop as a `ServiceProvider` whose id
        // is the String "10".
        Intent booking = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(RequestTurnActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("10", ((ServiceProvider) booking.getParcelableExtra("PROVIDER")).getId());
        // A `RESULT_OK` from booking finishes the profile and passes the same code on to its
        // caller.
        shadowOf(profile).receiveResult(booking, Activity.RESULT_OK, null);
        assertTrue(profile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
    }
}
