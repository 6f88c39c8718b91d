/*
 * Covers the client's repair requests and the help screens reached from the map, driving
 * Robolectric screens and checking the `posts` rows the backend holds. Before each test the real
 * spinner selection is switched on, and after it the property is cleared again, so the form's
 * spinners behave as real `Spinner`s here and the setting does not leak into other test classes.
 * `openMap` logs in the client and keeps the main activity in `main` for the tests to start from;
 * `addPost` seeds extra requests straight through the service.
 */
package com.dalvinor.automecanica;

import static com.dalvinor.automecanica.VehiclesTest.pickPhoto;
import static com.dalvinor.automecanica.VehiclesTest.returnResult;
import static com.dalvinor.automecanica.VehiclesTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.PostRequest;
import com.dalvinor.automecanica.general.requests.SeeRequestActivity;
import com.dalvinor.automecanica.ui.client.createRequest.CreateRequestActivity;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Locale;

/** Post, list, see, edit and finish repair requests; insurers and tow trucks. */
public class RequestsTest extends AppTest {

    /**
     * Set by each test that starts from the splash screen; later screens are reached from it with
     * `next`.
     */
    private Activity main;

    @Before
    public void realSpinners() {
        // Turns on real spinner selection, which `select` relies on while filling the form.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shadowSpinners() {
        // Cleared after every test so the setting affects only this class.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private Activity openMap() {
        storeSession(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER);
        main = startFromSplash();
        openDrawerItem(main, "Mapa");
        return main;
    }

    /**
     * Seeds an active request at fixed coordinates, whose description is the title plus a full
     * stop and whose end lies far in the future; `from` sets the start, which the list sorts on.
     */
    private static void addPost(int userId, String category, String title, String from) {
        EquineServices.getServiceClientEquine().createEditPost(new PostRequest().setUser_id("" + userId).setTitle(title)
                .setDescription(title + ".").setFrom(from).setTo("2099-01-01 10:00:00").setStatus("active")
                .setCategory_id(category).setLatitude(-34.604).setLongitude(-58.382)).blockingFirst();
    }

    @Test
    public void postRequestRefusesMissingFieldsThenSendsDatesAddressAndPhoto() throws Exception {
        // The flow checks each required part in turn: a photo, then the category, the description
        // with the title, and the location.
        openMap();
        view(main, R.id.mFloatingActionButtonSpanner).performClick();
        Activity form = next(main);
        assertTrue(form instanceof CreateRequestActivity);
        assertFalse(view(form, R.id.mPost).isEnabled());           // no photo yet
        pickPhoto(form, view(form, R.id.mTextNoImage));
        assertTrue(view(form, R.id.mPost).isEnabled());
        view(form, R.id.mPost).performClick();
        waitFor(() -> visibleTexts(form).contains(form.getString(R.string.error_select_category)));
        select(form, R.id.mSelectCategory, 7, 2);                  // Gomerías; "9" is left out
        view(form, R.id.mPost).performClick();
        // A missing description shows as an error on the field itself, not as a visible message.
        assertEquals(form.getString(R.string.error_empty_description), ((EditText) view(form, R.id.mDescription)).getError().toString());
        ((EditText) view(form, R.id.mDescription)).setText("Se desinfla la rueda.");
        ((EditText) view(form, R.id.mTitleRequest)).setText("Rueda pinchada");
        view(form, R.id.mPost).performClick();
        waitFor(() -> visibleTexts(form).contains(form.getString(R.string.error_select_location)));

        select(form, R.id.mSpinnerVehicle, 2, 1);
        view(form, R.id.mDateFrom).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month index is zero-based, so 4 is the fifth month, stored as 05; thirty days after
        // the tenth of that 31-day month is the ninth of the next month, which the end field
        // shows.
        picker.updateDate(2031, 4, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals("06/09/2031", text(form, R.id.mDateTo));     // 30 days on, until changed
        assertTrue(view(form, R.id.mDateTo).isEnabled());
        view(form, R.id.mDateTo).performClick();
        DatePickerDialog end = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The end field opens its own date dialog rather than reusing the start dialog.
        assertTrue(end != picker && end.isShowing());
        end.updateDate(2031, 4, 20);
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Address found = new Address(Locale.getDefault());
        found.setAddressLine(0, "Av. Rivadavia 1000, CABA");
        found.setLatitude(-34.609);
        found.setLongitude(-58.383);
        // The geocoder shadow returns this one address for any query, so the search list shows one
        // row.
        shadowOf(PlacesClient.getGeocoder(form)).setFromLocation(Collections.singletonList(found));
        view(form, R.id.mAddress).performClick();
        Dialog location = ShadowDialog.getLatestDialog();
        ((com.google.android.material.textfield.TextInputLayout) location.findViewById(R.id.mAddress)).getEditText().setText("Rivadavia");
        RecyclerView places = location.findViewById(R.id.mList);
        waitFor(() -> places.getChildCount() == 1);
        places.getChildAt(0).performClick();
        // Picking the row copies its address line into the dialog field before confirming.
        waitFor(() -> ((com.google.android.material.textfield.TextInputLayout) location.findViewById(R.id.mAddress))
                .getEditText().getText().toString().equals("Av. Rivadavia 1000, CABA"));
        location.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Av. Rivadavia 1000, CABA", text(form, R.id.mAddress));
        view(form, R.id.mPost).performClick();
        waitFor(form::isFinishing);

        // Index 2 is the third row, after the two seeded posts.
        JsonObject post = backend.table("posts").get(2).getAsJsonObject();
        assertEquals("Rueda pinchada", post.get("title").getAsString());
        assertEquals("Se desinfla la rueda.", post.get("description").getAsString());
        assertEquals(2, post.get("category_id").getAsInt());
        assertEquals(1, post.get("vehicle_id").getAsInt());
        // Only the date parts are compared, since the time after them is not asserted.
        assertTrue(post.get("from").getAsString().startsWith("2031-05-10 "));
        assertTrue(post.get("to").getAsString().startsWith("2031-05-20 "));
        assertEquals(-34.609, post.get("latitude").getAsDouble(), 1e-6);
        // The single photo from `pickPhoto` is sent as the post's one image.
        assertEquals(1, post.getAsJsonArray("images").size());
    }

    @Test
    public void myRequestsNewestFirstSeeEditKeepsDatesThenFinish() {
        // An older start date puts this post after the seeded one, because the list shows the
        // newest first.
        addPost(1, "3", "Cambio de aceite", "2020-01-01 10:00:00");
        storeSession(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER);
        main = startFromSplash();
        openDrawerItem(main, "Mis solicitudes");
        RecyclerView rows = view(main, R.id.mList);
        waitFor(() -> rows.getChildCount() == 2);
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.mName)).getText().toString().endsWith("2024"));
        assertTrue(((TextView) rows.getChildAt(1).findViewById(R.id.mName)).getText().toString().endsWith("2020"));
        assertEquals("Lubricentros", ((TextView) rows.getChildAt(1).findViewById(R.id.mTitle)).getText().toString());

        rows.getChildAt(0).performClick();
        Activity see = next(main);
        assertTrue(see instanceof SeeRequestActivity);
        assertEquals("Hace ruido al doblar.", text(see, R.id.mDescription));
        assertEquals("Talleres", text(see, R.id.mCategoria));
        assertTrue(text(see, R.id.mDateFrom).startsWith("Publicado el 01"));
        assertTrue(text(see, R.id.mDateTo).endsWith("2099"));
        assertTrue(view(see, R.id.mTextVehicle).isShown());

        view(see, R.id.mEdit).performClick();
        Activity form = next(see);
        // The form fills from the stored post, so typing waits until the category spinner holds
        // the saved category at position 1.
        waitFor(() -> ((android.widget.Spinner) view(form, R.id.mSelectCategory)).getSelectedItemPosition() == 1);
        ((EditText) view(form, R.id.mDescription)).setText("Ruido al doblar a la derecha.");
        view(form, R.id.mPost).performClick();
        // Each screen returns its result to the one below it, so the list reloads after the edit.
        returnResult(form, see);
        returnResult(see, main);
        JsonObject post = backend.row("posts", "id", 1);
        assertEquals("Ruido al doblar a la derecha.", post.get("description").getAsString());
        // Editing changes only the description; the stored dates and the vehicle stay as they
        // were.
        assertEquals("2024-03-01 10:00:00", post.get("from").getAsString());
        assertEquals("2099-12-31 23:59:59", post.get("to").getAsString());
        assertEquals(1, post.get("vehicle_id").getAsInt());

        waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).performClick();
        Activity again = next(main);
        view(again, R.id.mPost).performClick();                    // finish the request
        returnResult(again, main);
        // Finishing the request removes it from the backend, so the list drops to one row.
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals(null, backend.row("posts", "id", 1));
    }

    @Test
    public void insurersAndTowTrucksListHelpAndContactDetail() {
        openMap();
        view(main, R.id.mFloatingActionButtonInsurance).performClick();
        Activity insurers = next(main);
        RecyclerView rows = view(insurers, R.id.mRecyclerView);
        waitFor(() -> rows.getChildCount() == 2);
        // The count label matches the two insurer rows.
        assertEquals("2", text(insurers, R.id.insuranceCant));
        view(insurers, R.id.fabDialog).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        help.findViewById(R.id.exitBtn).performClick();
        // The help dialog's exit button closes it.
        assertFalse(help.isShowing());

        rows.getChildAt(0).performClick();
        Activity detail = next(insurers);
        assertEquals("Seguros del Sur", text(detail, R.id.mTitle));
        assertEquals("Seguros para autos y motos.", text(detail, R.id.mDescription));
        RecyclerView contact = view(detail, R.id.mRecyclerView);
        // Four contact rows come from the insurer's details, and row 2 opens the web address with
        // `ACTION_VIEW`.
        waitFor(() -> contact.getAdapter().getItemCount() == 4);    // phone, cell, web, e-mail
        contact.getChildAt(2).performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://127.0.0.1/segurosdelsur", web.getDataString());
        // Row 3 may not be laid out yet, so the list scrolls and waits for its holder before the
        // click.
        contact.scrollToPosition(3);
        waitFor(() -> contact.findViewHolderForAdapterPosition(3) != null);
        contact.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("mailto:contacto@segurosdelsur.test", shadowOf(detail).getNextStartedActivity().getDataString());

        // `main` is still the map screen, so the tow truck list opens from it next.
        view(main, R.id.mFloatingActionButtonTow).performClick();
        Activity cranes = next(main);
        RecyclerView towing = view(cranes, R.id.mList);
        waitFor(() -> towing.getChildCount() == 2);
        assertEquals("2", text(cranes, R.id.towingCant));
        towing.getChildAt(1).performClick();
        Activity crane = next(cranes);
        assertEquals("Auxilio 24h", text(crane, R.id.mTitle));
        // The tow truck detail shows a rating bar.
        assertTrue(view(crane, R.id.mRatingBar).isShown());
    }
}
