/*
 * Covers the client's turn flow against the backend fixture. It requests a turn from a provider's
 * rate screen through the date, vehicle and summary steps, lists turns by month, confirms or
 * cancels a turn, and opens one from a notification. turn() seeds turns through the same API
 * clients the app uses, logging in as the client and, when a status is given, as the provider, and
 * returns the id of the newest turns row. Assertions read the stored rows back from backend to
 * check what the screens sent. Provider 10, vehicle 1 and user 1 are the seeded ids the tests rely
 * on.
 */
package com.dalvinor.automecanica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;


import com.dalvinor.automecanica.data.entity.Turn;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.ServiceProviderRequest;
import com.dalvinor.automecanica.data.remote.requests.TurnAddRequest;
import com.dalvinor.automecanica.data.remote.requests.TurnEditRequest;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.general.rate.RateActivity;
import com.dalvinor.automecanica.ui.client.main.MainActivity;
import com.dalvinor.automecanica.ui.serviceProvider.main.turn.turnSelected.TurnSelectedActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** A client requests a turn, browses their turns, confirms or cancels one, opens one from a notification. */
public class TurnsTest extends AppTest {

    /** A turn the client asks of provider 10 (through the API), optionally moved by the provider to this status. */
    private static int turn(Calendar day, String hour, String providerStatus) {
        // The turn is made for provider 10 and vehicle 1 and dated in yyyy-MM-dd. Locale.US keeps
        // the digits in that format whatever the default locale is.
        Turn turn = new Turn();
        turn.setServiceProviderId(10);
        turn.setVehicleId(1);
        turn.setDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
        turn.setHour(hour);
        turn.setNote("Frenos");
        TurnAddRequest request = new TurnAddRequest();
        request.setAccessToken(login(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER).getAccessToken());
        request.setTurn(turn);
        // blockingFirst waits for the add call to answer before the turns table is read.
        EquineServices.getServiceClientV2().turnsAdd(request).blockingFirst();
        // The id is taken from the last row of the turns table, so the add must have appended its
        // row there.
        int id = backend.table("turns").get(backend.table("turns").size() - 1).getAsJsonObject().get("id").getAsInt();
        // A null providerStatus leaves the turn as the client created it. Otherwise the provider's
        // token moves it to that status, e.g. "review", which the client list later shows as
        // Modificado.
        if (providerStatus != null) {
            EquineServices.getServiceClientV2().turnsEdit(new TurnEditRequest(id,
                    login(PROVIDER_EMAIL, PROVIDER_PASSWORD, EquineServices.UserType.PROVIDER).getAccessToken(), providerStatus)).blockingFirst();
        }
        return id;
    }

    /** Taps a day on a framework CalendarView, as a finger would, through the month view's virtual day views. */
    private static boolean pickDay(View view, Calendar day) {
        // Searches the view tree depth-first for the framework's SimpleMonthView. That view
        // exposes each day as a virtual view whose id is the day of the month, so the 15th is
        // virtual id 15.
        AccessibilityNodeProvider provider = view.getAccessibilityNodeProvider();
        if (view.getClass().getSimpleName().equals("SimpleMonthView") && provider != null) {
            AccessibilityNodeInfo info = provider.createAccessibilityNodeInfo(day.get(Calendar.DAY_OF_MONTH));
            // The content description must equal the date formatted as "dd MMMM yyyy". A month
            // view with the same day number in another month or year is skipped, and the search
            // goes on.
            if (info != null && String.valueOf(info.getContentDescription())
                    .equals(android.text.format.DateFormat.format("dd MMMM yyyy", day.getTimeInMillis()).toString())) {
                // ACTION_CLICK on the virtual day selects it as a touch would, and its result is
                // what fillStepOne asserts.
                return provider.performAction(day.get(Calendar.DAY_OF_MONTH), AccessibilityNodeInfo.ACTION_CLICK, null);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (pickDay(((ViewGroup) view).getChildAt(i), day)) return true;
            }
        }
        // False when no month view in this subtree showed the day.
        return false;
    }

    private static Activity requestTurnScreen(Activity main) {
        // Fetches the providers within radius 50 of these coordinates and keeps the one whose id
        // is "10". get() throws if it is missing, so the test stops here.
        ServiceProviderRequest request = new ServiceProviderRequest().setLatitude("-34.6212").setLongitude("-58.3731").setRadius("50");
        ServiceProvider provider = new ServiceProvider(EquineServices.getServiceClient().getServiceProviders(request).blockingFirst()
                .stream().filter(p -> p.getId().equals("10")).findFirst().get());
        // RateActivity receives the provider through ARG_SERVICE_PROVIDER. Its request-turn button
        // starts the request screen that next(rate) returns.
        Activity rate = Robolectric.buildActivity(RateActivity.class, new Intent(main, RateActivity.class)
                .putExtra(RateActivity.ARG_SERVICE_PROVIDER, provider)).setup().get();
        view(rate, R.id.mRequestTurn).performClick();
        return next(rate);
    }

    /**
     * A null day leaves the calendar on its current date, and a null hour leaves the picker as
     * shown. quarter is written as the picker's minute value, which the app reads on a 15-minute
     * grid, so hour 10 with quarter 2 becomes 10:30.
     */
    private static void fillStepOne(Activity request, Calendar day, Integer hour, Integer quarter, String note) {
        if (day != null) assertTrue(pickDay(view(request, R.id.datePicker), day));
        TimePicker picker = view(request, R.id.timerPicker);
        if (hour != null) {
            picker.setHour(hour);
            picker.setMinute(quarter);
        }
        ((EditText) view(request, R.id.editTextViewDescription)).setText(note);
        view(request, R.id.buttonSiguiente).performClick();
        waitFor(() -> true);
    }

    /**
     * Scans every dialog Robolectric recorded as shown and counts only those still showing. An
     * alert of this type that was already dismissed does not count.
     */
    private static boolean alertShowing(int type) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d instanceof SweetAlertDialog
                && ((SweetAlertDialog) d).getAlertType() == type);
    }

    @Test
    public void clientRequestsTurnAndSeesItInMyTurns() {
        storeSession(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER);
        Activity request = requestTurnScreen(startFromSplash());
        Calendar tomorrow = day(1);
        // Tomorrow at hour 10, quarter 2, gives 10:30 with this note. The title must then move to
        // the vehicle step.
        fillStepOne(request, tomorrow, 10, 2, "Cambio de aceite");
        assertEquals("Seleccioná un vehículo", ((TextView) view(request, R.id.mTitle)).getText().toString());
        // Picks the first vehicle row. The summary must then show 10:30 and that vehicle's model.
        tap(request, R.id.recyclerViewVehicles, 0);
        waitFor(() -> shows(request, "10:30"));
        assertTrue(shows(request, "Fiesta"));
        view(request, R.id.buttonConfirmRequest).performClick();
        // buttonMyTurn appears once the request has been answered, so the backend row read below
        // exists.
        waitFor(() -> request.findViewById(R.id.buttonMyTurn) != null);

        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow.getTime());
        // The stored row is found by its note. It must hold the summary's date and hour, status
        // pending, vehicle 1 and provider 10.
        JsonObject stored = backend.row("turns", "note", "Cambio de aceite");
        assertEquals(date, stored.get("date").getAsString());
        assertEquals("10:30", stored.get("hour").getAsString());
        assertEquals("pending", stored.get("status").getAsString());
        assertEquals(1, stored.get("vehicle_id").getAsInt());
        assertEquals(10, stored.get("service_provider_id").getAsInt());

        view(request, R.id.buttonMyTurn).performClick();
        assertTrue(request.isFinishing());
        Activity main = next(request);
        assertEquals("Mis turnos", ((TextView) view(main, R.id.mTitle)).getText().toString());
        // Mis turnos opens on the current month. When tomorrow falls in the next month, for
        // example a request made on the last day of a month, the right arrow moves there first.
        if (tomorrow.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) view(main, R.id.imageViewArrowRight).performClick();
        waitFor(() -> shows(main, "Pendiente"));
        // A list row starts with the two-digit day followed by " de " and ends with the hour. For
        // 2030-05-07 at 10:30 that is a text starting "07 de " and ending "10:30hs.".
        assertTrue(visibleTexts(main).stream().anyMatch(t -> t.startsWith(date.substring(8) + " de ") && t.endsWith("10:30hs.")));
    }

    @Test
    public void summaryStepKeepsItsTurnWhenRecreated() {
        storeSession(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER);
        Activity first = requestTurnScreen(startFromSplash());
        // A second instance is built from the request screen's class and intent, so a controller
        // is available to recreate it.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(first.getClass(), first.getIntent()).setup();
        fillStepOne(screen.get(), day(1), 10, 2, "Cambio de aceite");
        tap(screen.get(), R.id.recyclerViewVehicles, 0);
        waitFor(() -> shows(screen.get(), "10:30"));
        // After recreate, the screen must still be on the summary step, titled Resumen del turno,
        // with the same hour.
        Activity again = screen.recreate().get();
        waitFor(() -> shows(again, "10:30"));
        assertEquals("Resumen del turno", text(again, R.id.mTitle));
    }

    @Test
    public void stepOneRefusesPastTimeAndEmptyNoteAndTakesTheShownTime() {
        storeSession(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER);
        Activity request = requestTurnScreen(startFromSplash());
        // Hour 0, minute 0 on today's date is not later than the current time, so the step shows
        // the past-time message.
        fillStepOne(request, null, 0, 0, "Ruido");
        waitFor(() -> shows(request, "La hora seleccionada debe ser mayor a la actual"));
        // A later time with an empty note is refused with the description message, and the title
        // stays on the date-and-time step.
        fillStepOne(request, day(1), 11, 0, "");
        waitFor(() -> shows(request, "Agregue una descripción"));   // a snackbar shows once the one before it has gone
        assertEquals("Seleccioná fecha y horario", ((TextView) view(request, R.id.mTitle)).getText().toString());

        // A picker left as shown gives the time it shows, on the 15-minute grid; a vehicle without a photo can be picked.
        VehiclesTest.addMotorcycle();
        Activity other = requestTurnScreen(startFromSplash());
        TimePicker picker = view(other, R.id.timerPicker);
        // The picker's minute value is an index on the 15-minute grid, so a minute value of 3 is
        // formatted as "45". The hour is not padded, e.g. "9:45".
        String shown = picker.getHour() + ":" + String.format(Locale.US, "%02d", picker.getMinute() * 15);
        fillStepOne(other, day(1), null, null, "Ruido");
        tap(other, R.id.recyclerViewVehicles, 1);
        waitFor(() -> shows(other, shown));
    }

    @Test
    public void myTurnsListsMonthNewestFirstAndConfirmsReviewedTurn() {
        // first is the 1st of the current month and last is its final day, e.g. the 30th in a
        // 30-day month. Both turns therefore fall in the month that Mis turnos opens on.
        Calendar first = day(0), last = day(0);
        first.set(Calendar.DAY_OF_MONTH, 1);
        last.set(Calendar.DAY_OF_MONTH, first.getActualMaximum(Calendar.DAY_OF_MONTH));
        // A pending turn at 9:00 on the first day, and a turn moved to review at 18:00 on the last
        // day.
        int pending = turn(first, "9:00", null), review = turn(last, "18:00", "review");
        storeSession(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER);
        Activity main = startFromSplash();
        openDrawerItem(main, "Mis turnos");
        waitFor(() -> shows(main, "Modificado"));
        List<String> texts = visibleTexts(main);
        // The later-dated Modificado turn must be listed before the earlier Pendiente one, i.e.
        // newest first.
        assertTrue(texts.indexOf("Modificado") < texts.indexOf("Pendiente"));

        // The next month has no turns, so the empty view shows. Going back to this month restores
        // the list.
        view(main, R.id.imageViewArrowRight).performClick();
        waitFor(() -> view(main, R.id.textViewEmptyList).isShown());
        view(main, R.id.imageViewArrowLeft).performClick();
        waitFor(() -> shows(main, "Modificado"));

        // a later change by the provider raises the turns badge, which returning from the turn resets
        EquineServices.getServiceClientV2().turnsEdit(new TurnEditRequest(pending,
                login(PROVIDER_EMAIL, PROVIDER_PASSWORD, EquineServices.UserType.PROVIDER).getAccessToken(), "approved")).blockingFirst();
        // Newest first, row 0 is the reviewed turn. Its button reads Confirmar Turno, and
        // confirming it stores the status approved.
        tap(main, R.id.recyclerViewTurn, 0);
        Activity turn = next(main);
        assertTrue(turn instanceof TurnSelectedActivity);
        Button accept = view(turn, R.id.buttonAcceptTurn);
        assertEquals("Confirmar Turno", accept.getText().toString());
        accept.performClick();
        waitFor(turn::isFinishing);
        assertEquals("approved", backend.row("turns", "id", review).get("status").getAsString());

        // TurnSelectedActivity was started for a result, so RESULT_OK is handed back to main by
        // hand with that started intent, which makes the month reload.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // After the reload, no turn shows Modificado, and the approved turns show Aceptado.
        waitFor(() -> !shows(main, "Modificado") && shows(main, "Aceptado"));
        // Polls the notifications table until no row for user 1 in the turns section still has its
        // badge set.
        waitFor(() -> {
            for (com.google.gson.JsonElement e : backend.table("notifications")) {
                JsonObject n = e.getAsJsonObject();
                if (n.get("user_id").getAsInt() == 1 && "turns".equals(n.get("section").getAsString()) && n.get("badge").getAsBoolean()) return false;
            }
            return true;
        });
    }

    @Test
    public void clientCancelsPendingTurnWithReason() {
        // A pending turn today, with no provider status. Row 0 of Mis turnos is opened to cancel
        // it.
        int id = turn(day(0), "23:45", null);
        storeSession(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER);
        Activity main = startFromSplash();
        openDrawerItem(main, "Mis turnos");
        tap(main, R.id.recyclerViewTurn, 0);
        Activity turn = next(main);
        view(turn, R.id.buttonCancelTurn).performClick();
        // The cancel dialog holds a reason field. Accepting stores its text as cancel_reason
        // together with the status cancelled.
        waitFor(() -> dialogView(R.id.editTextReason) != null);
        ((EditText) dialogView(R.id.editTextReason)).setText("Viajo ese día");
        dialogView(R.id.buttonAccept).performClick();
        waitFor(turn::isFinishing);
        JsonObject stored = backend.row("turns", "id", id);
        assertEquals("cancelled", stored.get("status").getAsString());
        assertEquals("Viajo ese día", stored.get("cancel_reason").getAsString());
    }

    @Test
    public void turnNotificationOpensThatTurn() {
        int id = turn(day(0), "23:30", "review");
        storeSession(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER);
        // turn_id travels as a string extra. The notification route shows Mis turnos and then
        // starts the turn screen, whose TURN parcelable must carry the same id.
        Activity main = startFromSplash(new Intent().putExtra("type", "turn_review").putExtra("turn_id", "" + id));
        assertTrue(main instanceof MainActivity);
        assertEquals("Mis turnos", ((TextView) view(main, R.id.mTitle)).getText().toString());
        Activity turn = next(main);
        assertEquals(id, (int) ((Turn) turn.getIntent().getParcelableExtra("TURN")).getId());
        assertTrue(shows(turn, "Confirmar Turno"));
    }

    @Test
    public void failedRequestsShowAnErrorInsteadOfCrashing() {
        // A user whose id and access token the backend does not know, so its authenticated
        // requests are refused.
        UserClient stranger = new com.google.gson.Gson().fromJson("{\"id\":999,\"access_token\":\"unknown\"}", UserClient.class);
        AppPreference.setUser(org.robolectric.RuntimeEnvironment.getApplication(), stranger);
        // turn_id 1 makes the notification route load a turn as this unknown user, besides the
        // month list.
        Activity main = startFromSplash(new Intent().putExtra("type", "turn_review").putExtra("turn_id", "1"));
        // the month and the notified turn both fail: errors are shown and no progress dialog is left open
        waitFor(() -> alertShowing(SweetAlertDialog.ERROR_TYPE) && !alertShowing(SweetAlertDialog.PROGRESS_TYPE));
        Activity request = requestTurnScreen(main);
        // A valid step one still fails at the request, and the backend's "Usuario inexistente"
        // message is shown.
        fillStepOne(request, day(1), 11, 0, "Ruido");
        waitFor(() -> shows(request, "Usuario inexistente"));
    }
}
