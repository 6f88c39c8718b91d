/*
 * Drives the service-provider side of the app through Robolectric against the test backend, and
 * checks the rows that backend holds after each action. The static helpers seed turns through the
 * real client, log the provider in and start from the splash screen, wait for lists to reach a row
 * count, and work the date, time and calendar widgets. Each test signs in first, walks the screens
 * by clicks and dialogs, and then reads the `backend` tables to confirm what reached the server.
 * Turn screens opened for a result must get that result fed back before the turn list reloads.
 */
package com.dalvinor.automecanica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvinor.automecanica.data.entity.Turn;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.PostRequest;
import com.dalvinor.automecanica.data.remote.requests.PostSaveRemoveRequest;
import com.dalvinor.automecanica.data.remote.requests.TurnAddRequest;
import com.dalvinor.automecanica.ui.serviceProvider.detailRequest.DetailRequestProviderActivity;
import com.dalvinor.automecanica.ui.serviceProvider.main.MainProviderActivity;
import com.dalvinor.automecanica.ui.serviceProvider.main.turn.turnSelected.TurnSelectedActivity;
import com.dalvinor.automecanica.ui.serviceProvider.nearlyjobs.NearbyJobsActivity;
import com.google.gson.JsonObject;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The provider's nearby jobs, a job's detail, saved jobs, turns, agenda and turn notifications. */
public class ProviderWorkTest extends AppTest {

    /**
     * Formats the day as year-month-day with `Locale.US`, the same form the `turns` rows store and
     * the assertions compare against.
     */
    private static String date(Calendar day) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    /** A turn with provider 10, asked for by the client (pending) or booked by the provider (approved). */
    private static int turn(Calendar day, String hour, boolean byProvider) {
        // Every turn made this way carries the default note, so only the test that needs a
        // note-less turn uses the four-argument form.
        return turn(day, hour, byProvider, "Frenos");
    }

    /**
     * Sends the turn through `turnsAdd` as the chosen account and returns the id the backend gave
     * the new row.
     */
    private static int turn(Calendar day, String hour, boolean byProvider, String note) {
        Turn turn = new Turn();
        turn.setDate(date(day));
        turn.setHour(hour);
        turn.setNote(note);
        turn.setServiceProviderId(10);
        // A turn the provider books has no vehicle, while a client's request names vehicle 1.
        turn.setVehicleId(byProvider ? null : 1);
        turn.setUserName("Marta Ruiz");
        TurnAddRequest request = new TurnAddRequest();
        // The token decides who creates the turn: the provider account when `byProvider` is true,
        // otherwise the client account.
        request.setAccessToken(byProvider ? login(PROVIDER_EMAIL, PROVIDER_PASSWORD, EquineServices.UserType.PROVIDER).getAccessToken()
                : login(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER).getAccessToken());
        request.setTurn(turn);
        EquineServices.getServiceClientV2().turnsAdd(request).blockingFirst();
        // Takes the id from the last row of `turns`, so this holds only while the backend appends
        // new turns at the end.
        return backend.table("turns").get(backend.table("turns").size() - 1).getAsJsonObject().get("id").getAsInt();
    }

    private static Activity provider(Intent extras) {
        // The provider session is stored before launch, so the splash screen skips the login step.
        storeSession(PROVIDER_EMAIL, PROVIDER_PASSWORD, EquineServices.UserType.PROVIDER);
        return startFromSplash(extras);
    }

    private static RecyclerView list(Activity activity, int id, int count) {
        RecyclerView list = view(activity, id);
        // Returns only once the adapter exists and holds exactly `count` rows, which makes the
        // count itself part of the check.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    private static void clickRow(RecyclerView list, int position) {
        // The holder is null until the row is laid out, so the click waits for it.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Picks this day and then this time in the date and time dialogs the two fields open. */
    private static void pickDateAndTime(View dateField, View timeField, Calendar day, int hour, int minute) {
        dateField.performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is always true, so this is a single pass through `waitFor` between
        // confirming the date and opening the time dialog.
        waitFor(() -> true);
        timeField.performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(hour, minute);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** The day cell of the month the agenda shows. */
    private static TextView calendarDay(View view, int day) {
        // A matching cell is a visible `CheckedTextView` whose text is the day number and whose
        // parent page sits at the grandparent's scroll offset, so days from the neighbouring
        // months held in the pager are skipped.
        if (view instanceof CheckedTextView && ((TextView) view).getText().toString().equals("" + day) && view.getVisibility() == View.VISIBLE
                && ((View) view.getParent()).getLeft() == ((View) view.getParent().getParent()).getScrollX()) {
            return (TextView) view;
        }
        // Searches depth-first and returns the first match; the result is null when no visible
        // page shows that day.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = calendarDay(((ViewGroup) view).getChildAt(i), day);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void homeShowsNearbyJobsAndAllOfThemPageByPage() {
        // Eleven new posts plus the two already seeded make 13 jobs, so both lists first show a
        // page of 10.
        for (int i = 0; i < 11; i++) {
            EquineServices.getServiceClientEquine().createEditPost(new PostRequest().setUser_id("2").setTitle("Trabajo " + i)
                    .setDescription("Detalle").setCategory_id("1").setLatitude(-34.62).setLongitude(-58.37)).blockingFirst();
        }
        Activity main = provider(null);
        list(main, R.id.rvNearbyJobs, 10);
        view(main, R.id.tvNearbyJobsAll).performClick();
        Activity jobs = next(main);
        assertTrue(jobs instanceof NearbyJobsActivity);
        RecyclerView all = list(jobs, R.id.rvNearbyJobs, 10);
        // Scrolling to the last row of the first page loads the next page, so the same list grows
        // to 13.
        all.scrollToPosition(9);
        list(jobs, R.id.rvNearbyJobs, 13);
    }

    @Test
    public void jobDetailShowsJobSavesUnsavesAndLeadsToClient() {
        Activity main = provider(null);
        // With no posts added, the two seeded jobs are listed, and row 0 is the job whose id 2
        // appears in the saved-post checks below.
        clickRow(list(main, R.id.rvNearbyJobs, 2), 0);
        Activity detail = next(main);
        assertTrue(detail instanceof DetailRequestProviderActivity);
        assertTrue(shows(detail, "Pinchadura"));
        assertTrue(shows(detail, "Necesito cambiar una cubierta."));
        assertTrue(shows(detail, "Creado el 02/03/2024 09:00"));
        assertTrue(visibleTexts(detail).stream().anyMatch(t -> t.matches("Laura Gómez\na \\d+\\.\\d\\d km")));

        // The same button toggles: the first click saves the job for provider 10 and switches the
        // label, and the second click removes the row again.
        view(detail, R.id.llSave).performClick();
        waitFor(() -> shows(detail, "Quitar de guardados"));
        assertEquals(10, backend.row("saved_posts", "post_id", 2).get("service_provider_id").getAsInt());
        view(detail, R.id.llSave).performClick();
        waitFor(() -> shows(detail, "Guardar trabajo"));
        assertNull(backend.row("saved_posts", "post_id", 2));

        view(detail, R.id.mHowArrive).performClick();
        // The route intent carries the job's latitude and longitude as the destination.
        assertEquals("http://maps.google.com/maps?daddr=-34.595,-58.4", shadowOf(detail).getNextStartedActivity().getDataString());
        view(detail, R.id.mContainerChat).performClick();
        // The chat screen is started with a provider id of 2, which the assertion takes as the
        // value to expect.
        assertEquals(2, shadowOf(detail).getNextStartedActivity().getIntExtra("PROVIDER_ID", -1));
    }

    @Test
    public void savedJobsListsTheJobsTheProviderSaved() {
        // Saves job 1 for provider 10 straight through the service before login, so the saved list
        // has exactly one row.
        EquineServices.getServiceClientEquine().savePost(new PostSaveRemoveRequest("1", "10")).blockingFirst();
        Activity main = provider(null);
        openDrawerItem(main, "Trabajos guardados");
        clickRow(list(main, R.id.mList, 1), 0);
        Activity detail = next(main);
        assertTrue(shows(detail, "Ruido en el tren delantero"));
        assertTrue(shows(detail, "Quitar de guardados"));
    }

    @Test
    public void providerAcceptsOneTurnAndRejectsAnotherWithReason() {
        // Both turns fall on the same day and come from the client, so both are pending for the
        // provider.
        int first = turn(day(0), "10:00", false), second = turn(day(0), "11:00", false);
        Activity main = provider(null);
        openDrawerItem(main, "Turnos");
        // The backend check below shows that row 1 holds the first (10:00) turn, so the turn
        // created later is listed above it.
        clickRow(list(main, R.id.recyclerViewTurn, 2), 1);
        Activity turn = next(main);
        view(turn, R.id.buttonAcceptTurn).performClick();
        waitFor(turn::isFinishing);
        assertEquals("approved", backend.row("turns", "id", first).get("status").getAsString());

        // Hands `RESULT_OK` back for the turn screen that `main` started for a result, after which
        // the list reloads with only the still-pending turn.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        clickRow(list(main, R.id.recyclerViewTurn, 1), 0);
        Activity other = next(main);
        view(other, R.id.buttonRejectTurn).performClick();
        // Accepting with an empty reason only raises a toast and leaves the dialog open, so the
        // same dialog is looked up again for the reason.
        dialogWith(R.id.buttonAccept).findViewById(R.id.buttonAccept).performClick();
        assertEquals("Por favor indique el motivo", ShadowToast.getTextOfLatestToast());
        ((EditText) dialogWith(R.id.editTextReason).findViewById(R.id.editTextReason)).setText("Sin repuestos");
        dialogWith(R.id.buttonAccept).findViewById(R.id.buttonAccept).performClick();
        waitFor(other::isFinishing);
        JsonObject rejected = backend.row("turns", "id", second);
        assertEquals("rejected", rejected.get("status").getAsString());
        assertEquals("Sin repuestos", rejected.get("cancel_reason").getAsString());
    }

    @Test
    public void providerProposesAnotherDateAndHour() {
        int id = turn(day(0), "10:00", false);
        Activity main = provider(null);
        openDrawerItem(main, "Turnos");
        clickRow(list(main, R.id.recyclerViewTurn, 1), 0);
        Activity turn = next(main);
        view(turn, R.id.buttonEditTurn).performClick();
        // The edit dialog's decor view is used to reach its date and time fields.
        View dialog = dialogWith(R.id.buttonEdit).getWindow().getDecorView();
        // Moves the turn three days on, at 16:15.
        pickDateAndTime(dialog.findViewById(R.id.textViewDate), dialog.findViewById(R.id.textViewTime), day(3), 16, 15);
        dialog.findViewById(R.id.buttonEdit).performClick();
        Button accept = view(turn, R.id.buttonAcceptTurn);
        // After a new date is picked, the accept button confirms that date, so the turn goes to
        // `review` and is not approved.
        assertEquals("Confirmar nueva fecha", accept.getText().toString());
        accept.performClick();
        waitFor(turn::isFinishing);
        JsonObject stored = backend.row("turns", "id", id);
        assertEquals("review", stored.get("status").getAsString());
        assertEquals(date(day(3)), stored.get("date").getAsString());
        assertEquals("16:15", stored.get("hour").getAsString());
        // The last notification row is the one this change wrote, addressed to user 1 with type
        // `turn_review`.
        JsonObject toClient = backend.table("notifications").get(backend.table("notifications").size() - 1).getAsJsonObject();
        assertEquals("turn_review", toClient.get("type").getAsString());
        assertEquals(1, toClient.get("user_id").getAsInt());
    }

    @Test
    public void agendaMarksTheMonthsTurnsListsADayAndAddsATurn() {
        Calendar other = day(0);
        // Always picks a different day of the same month as `day(0)`: the 1st, or the 2nd when
        // `day(0)` is itself the 1st; for example, the 15th gives 1 and the 1st gives 2.
        other.set(Calendar.DAY_OF_MONTH, other.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        turn(other, "12:00", true);
        Activity main = provider(null);
        openDrawerItem(main, "Agenda");
        // A day with turns is marked by a `DotSpan` on the cell's text, and the wait lasts until
        // the agenda has loaded and drawn it.
        waitFor(() -> {
            TextView cell = calendarDay(main.getWindow().getDecorView(), other.get(Calendar.DAY_OF_MONTH));
            return cell != null && cell.getText() instanceof Spanned
                    && ((Spanned) cell.getText()).getSpans(0, cell.length(), DotSpan.class).length > 0;
        });
        calendarDay(main.getWindow().getDecorView(), other.get(Calendar.DAY_OF_MONTH)).performClick();
        waitFor(() -> shows(main, "Marta Ruiz"));

        view(main, R.id.imageViewAdd).performClick();
        Activity form = next(main);
        assertTrue(form instanceof TurnSelectedActivity);
        pickDateAndTime(view(form, R.id.textViewDate), view(form, R.id.textViewTime), day(1), 9, 0);
        ((EditText) view(form, R.id.editTextNameClient)).setText("Ana Sosa");
        ((EditText) view(form, R.id.editTextNumberPhone)).setText("1155550003");
        ((EditText) view(form, R.id.editTextModel)).setText("Corsa");
        // Name, phone and model alone leave confirm disabled; it enables only once the description
        // is filled in.
        assertFalse(view(form, R.id.buttonConfirmTurn).isEnabled());
        ((EditText) view(form, R.id.editTextDescription)).setText("Service");
        assertTrue(view(form, R.id.buttonConfirmTurn).isEnabled());
        view(form, R.id.buttonConfirmTurn).performClick();
        waitFor(form::isFinishing);
        JsonObject stored = backend.row("turns", "user_name", "Ana Sosa");
        assertEquals(date(day(1)), stored.get("date").getAsString());
        assertEquals("09:00", stored.get("hour").getAsString());
        // A turn the provider books from the agenda is stored as approved at once, with no pending
        // step.
        assertEquals("approved", stored.get("status").getAsString());
    }

    @Test
    public void turnNotificationOpensThatTurnToAcceptOrReject() {
        int id = turn(day(0), "10:00", false);
        // The notification extras make the main screen open the turn list and then the turn
        // itself; here the id is passed as a String.
        Activity main = provider(new Intent().putExtra("type", "turn_pending").putExtra("turn_id", "" + id));
        assertEquals("Turnos", ((TextView) view(main, R.id.mTitle)).getText().toString());
        Activity turn = next(main);
        // The turn screen receives the whole `Turn` as the `TURN` parcelable, and its id matches
        // the notified one.
        assertEquals(id, (int) ((Turn) turn.getIntent().getParcelableExtra("TURN")).getId());
        assertTrue(shows(turn, "Aceptar"));
        assertTrue(shows(turn, "Rechazar"));
    }

    @Test
    public void turnNotificationReachesTheOpenScreen() {
        int id = turn(day(0), "10:00", false);
        storeSession(PROVIDER_EMAIL, PROVIDER_PASSWORD, EquineServices.UserType.PROVIDER);
        // The activity is already running when the notification arrives, so the extras come
        // through `newIntent` with an int id, and the turn still opens.
        ActivityController<MainProviderActivity> main = Robolectric.buildActivity(MainProviderActivity.class).setup();
        main.newIntent(new Intent().putExtra("type", "turn_pending").putExtra("turn_id", id));
        Activity turn = next(main.get());
        assertEquals(id, (int) ((Turn) turn.getIntent().getParcelableExtra("TURN")).getId());
    }

    @Test
    public void turnWithoutNoteOpensToo() {
        // A null note is the only difference from the test above; the turn screen still shows its
        // actions.
        int id = turn(day(0), "10:00", false, null);
        Activity turn = next(provider(new Intent().putExtra("type", "turn_pending").putExtra("turn_id", "" + id)));
        assertTrue(shows(turn, "Aceptar"));
    }
}
