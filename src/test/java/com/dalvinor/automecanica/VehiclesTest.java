/*
 * Tests the client's vehicles against the backend fixture. It covers the Mis vehículos list with
 * its type filter and swipe-to-delete, and the create, view and edit form with spinners, a date
 * picker and a photo. It also covers choosing the current vehicle from the map, dialogs across
 * recreation, and the documents screen with its image viewer. The field main holds the client's
 * main activity, and list() finds the vehicles RecyclerView through the MyVehiclesFragment inside
 * it, so main must be set and that fragment attached first. Results of child screens are delivered
 * to main by hand through returnResult. The static helpers are package-visible, and TurnsTest
 * calls addMotorcycle.
 */
package com.dalvinor.automecanica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.AddEditVehicleRequest;
import com.dalvinor.automecanica.ui.client.documents.DocumentsActivity;
import com.dalvinor.automecanica.ui.client.main.MainActivity;
import com.dalvinor.automecanica.ui.client.main.myVehicles.MyVehiclesFragment;
import com.dalvinor.automecanica.ui.client.main.myVehicles.create.CreateEditVehicleActivity;
import com.dalvinor.automecanica.ui.client.main.myVehicles.create.ImageReSizeActivity;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** My vehicles, add, view/edit/delete, current vehicle, documents and the image viewer. */
public class VehiclesTest extends AppTest {

    /**
     * Set by openVehicles or directly by a test, and read by list(). openDialogsCloseWhenRecreated
     * reassigns it after each recreate so that it points at the live instance.
     */
    private Activity main;

    /** Spinners tell their listener at layout, as on a device, not inside setSelection. */
    @Before
    public void realSpinners() {
        // Set before each test and cleared after it, so test classes that run later keep
        // Robolectric's default spinner handling.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shadowSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private Activity openVehicles() {
        storeSession(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER);
        main = startFromSplash();
        openDrawerItem(main, "Mis vehículos");
        return main;
    }

    /**
     * get() throws when no MyVehiclesFragment is attached, and getView() is null before that
     * fragment's view exists.
     */
    private RecyclerView list() {
        return ((FragmentActivity) main).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyVehiclesFragment).findFirst().get().getView().findViewById(R.id.mRecyclerView);
    }

    /**
     * Adds a motorcycle for user 1 directly through the API, with brand 101 and model Wave, and
     * returns its new id. In the list it follows the seeded car, at index 1.
     */
    static int addMotorcycle() {
        AddEditVehicleRequest r = new AddEditVehicleRequest();
        r.setUserId(1);
        r.setType("motorcycle");
        r.setBrandId(101);
        r.setModel_name("Wave");
        return EquineServices.getServiceClientEquine().addEditVehicle(r).blockingFirst().getId();
    }

    /** Hands the finished child's result to the screen that started it. */
    static void returnResult(Activity child, Activity parent) {
        // Waits for the child to finish, then gives the parent the child's own start intent
        // together with its result code and result data.
        waitFor(child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        waitFor(() -> true);
    }

    /** Answers the photo chooser the screen opens with a picked PNG file. */
    static void pickPhoto(Activity screen, View target) throws Exception {
        // Permissions are granted before the click, so the screen goes on to start its chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        target.performClick();
        Intent[] chooser = new Intent[1];
        // The array carries the intent out of the lambda. Peeking first means
        // getNextStartedActivityForResult, which takes the intent off the queue, runs only once
        // one was started.
        waitFor(() -> (chooser[0] = shadowOf(screen).peekNextStartedActivityForResult() == null ? null
                : shadowOf(screen).getNextStartedActivityForResult().intent) != null);
        // A real 16×12 RGB PNG on disk is returned as RESULT_OK data through its file Uri.
        File png = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(screen).receiveResult(chooser[0], Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitFor(() -> true);
    }

    static void select(Activity a, int spinnerId, int count, int position) {
        Spinner spinner = view(a, spinnerId);
        // Waits until the adapter exists and holds exactly count entries, so the position is not
        // applied to an adapter that is still loading. For example, count 3 and position 1 on the
        // type spinner picks car.
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == count);
        spinner.setSelection(position);
        waitFor(() -> true);
    }

    /**
     * buttonRedeem is the accept button of the delete confirmation dialogs used here.
     */
    private static void accept() {
        waitFor(() -> dialogView(R.id.buttonRedeem) != null);
        dialogView(R.id.buttonRedeem).performClick();
    }

    @Test
    public void listFiltersSwipeDeletesTheShownVehicleAndShowsEmptyState() {
        int moto = addMotorcycle();
        openVehicles();
        // The seeded car and the motorcycle make two rows. The first fabCar click leaves one row
        // reading "Moto,".
        waitFor(() -> list().getChildCount() == 2);
        view(main, R.id.fabCar).performClick();
        waitFor(() -> list().getChildCount() == 1);
        assertTrue(visibleTexts(main).contains("Moto,"));
        // swiping the only row shown (list index 1) deletes that motorcycle, not the car at index 0
        MyVehiclesFragment f = (MyVehiclesFragment) ((FragmentActivity) main).getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof MyVehiclesFragment).findFirst().get();
        // onSwiped is called directly with position 0 of the filtered adapter. The fragment must
        // map that position to the shown motorcycle, not to the car at position 0 of the full
        // list.
        f.onSwiped(list().findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT, 0);
        accept();
        waitFor(() -> backend.table("vehicles").size() == 1);
        // backend.row returns null once no row has that id.
        assertEquals(null, backend.row("vehicles", "id", moto));
        view(main, R.id.fabCar).performClick();
        waitFor(() -> list().getChildCount() == 1 && visibleTexts(main).contains("Auto,"));

        // Only the car is left, so this swipe deletes the last vehicle, and reopening the section
        // must show the empty-state title.
        f.onSwiped(list().findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT, 0);
        waitFor(() -> true);
        accept();
        waitFor(() -> backend.table("vehicles").size() == 0);
        openDrawerItem(main, "Mis vehículos");
        waitFor(() -> visibleTexts(main).contains(main.getString(R.string.vehicles_empty_title)));
    }

    @Test
    public void addVehicleRefusesMissingTypeThenSavesFormWithPhoto() throws Exception {
        openVehicles();
        waitFor(() -> list().getChildCount() == 1);
        view(main, R.id.mButtonAddVehicles).performClick();
        Activity form = next(main);
        assertTrue(form instanceof CreateEditVehicleActivity);
        // Saving with no type shows the empty_type message in a dialog. The dialog is dismissed so
        // that the later latest-dialog lookup gets the date picker.
        view(form, R.id.mSave).performClick();
        waitFor(() -> visibleTexts(form).contains(form.getString(R.string.empty_type)));
        ShadowDialog.getLatestDialog().dismiss();

        // Type position 1 is stored as "car", brand position 2 as brand_id 2, and insurer position
        // 2 as insurance_id 2.
        select(form, R.id.mSpinnerTypeVeh, 3, 1);
        select(form, R.id.mSpinnerMarkVeh, 6, 2);            // Chevrolet
        select(form, R.id.mSpinnerSecure, 3, 2);             // La Protectora
        ((EditText) view(form, R.id.mModel)).setText("Onix");
        ((EditText) view(form, R.id.mDomain)).setText("ac456zz");
        ((EditText) view(form, R.id.mCountOfKilometres)).setText("1200");
        ((EditText) view(form, R.id.mPolicyNumber)).setText("P-77");
        view(form, R.id.mExpirationPolicy).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so (2031, 0, 15) is 15 January 2031. It is shown as
        // 15/01/2031 and stored as 2031-01-15.
        picker.updateDate(2031, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals("15/01/2031", text(form, R.id.mExpirationPolicy));
        pickPhoto(form, view(form, R.id.mPhoto));
        view(form, R.id.mSave).performClick();
        // Saving finishes the form. Its result reaches main, whose list then grows to two rows and
        // shows the success toast.
        returnResult(form, main);

        waitFor(() -> list().getChildCount() == 2);
        assertTrue(visibleTexts(main).contains("Onix"));
        assertEquals(main.getString(R.string.success_create_vehicle), ShadowToast.getTextOfLatestToast());
        JsonArray rows = backend.table("vehicles");
        com.google.gson.JsonObject v = rows.get(1).getAsJsonObject();
        assertEquals("car", v.get("type").getAsString());
        assertEquals(2, v.get("brand_id").getAsInt());
        assertEquals(2, v.get("insurance_id").getAsInt());
        // The plate typed as "ac456zz" is stored uppercased. The image column holds a path
        // containing /files/ after the photo upload.
        assertEquals("AC456ZZ", v.get("domain").getAsString());
        assertEquals("2031-01-15", v.get("policy_duedate").getAsString());
        assertEquals(1200, v.get("kilometers").getAsInt());
        assertTrue(v.get("image").getAsString().contains("/files/"));
    }

    @Test
    public void viewShowsStoredInsurerThenEditsAndDeletesVehicle() {
        openVehicles();
        waitFor(() -> list().getChildCount() == 1);
        // A row click opens the form in view mode: the detalle_vehiculo title, a disabled model
        // field, and the insurer spinner set to the stored insurer.
        list().getChildAt(0).performClick();
        Activity form = next(main);
        assertEquals(form.getString(R.string.detalle_vehiculo), text(form, R.id.mTitle));
        Spinner insurer = view(form, R.id.mSpinnerSecure);
        waitFor(() -> insurer.getAdapter() != null);
        assertEquals("Seguros del Sur", insurer.getSelectedItem());
        assertFalse(view(form, R.id.mModel).isEnabled());

        // mEdit switches the form to edit mode with the editar_vehiculo title. Only the kilometres
        // change, so insurance_id must still be 1 after saving.
        view(form, R.id.mEdit).performClick();
        assertEquals(form.getString(R.string.editar_vehiculo), text(form, R.id.mTitle));
        ((EditText) view(form, R.id.mCountOfKilometres)).setText("50000");
        view(form, R.id.mSave).performClick();
        returnResult(form, main);
        waitFor(() -> visibleTexts(main).contains("km 50000"));
        assertEquals(50000, backend.row("vehicles", "id", 1).get("kilometers").getAsInt());
        assertEquals(1, backend.row("vehicles", "id", 1).get("insurance_id").getAsInt());

        // mTextSeePolicy opens the ver_p_liza screen, which shows the policy number but hides the
        // model.
        list().getChildAt(0).findViewById(R.id.mTextSeePolicy).performClick();
        Activity policy = next(main);
        assertEquals(policy.getString(R.string.ver_p_liza), text(policy, R.id.mTitle));
        assertFalse(view(policy, R.id.mModel).isShown());
        assertTrue(view(policy, R.id.mPolicyNumber).isShown());

        list().getChildAt(0).performClick();
        Activity again = next(main);
        view(again, R.id.mSave).performClick();                // "Eliminar" in view mode asks first
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        accept();
        returnResult(again, main);
        waitFor(() -> list().getChildCount() == 0);
        assertEquals(0, backend.table("vehicles").size());
    }

    @Test
    public void currentVehicleChosenOnMapIsSetAndStored() {
        int moto = addMotorcycle();
        storeSession(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER);
        main = startFromSplash();
        openDrawerItem(main, "Mapa");
        view(main, R.id.mFloatingActionButtonCurrentVehicle).performClick();
        Dialog[] shown = new Dialog[1];           // the map's GPS and permission prompts are open too
        // Several dialogs are open, so this keeps the first showing one that contains mAccept.
        waitFor(() -> (shown[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.mAccept) != null).findFirst().orElse(null)) != null);
        Dialog dialog = shown[0];
        RecyclerView rows = dialog.findViewById(R.id.mRecyclerView);
        waitFor(() -> rows.getChildCount() == 2);
        // Row 1 is the motorcycle. Accepting stores it as current_vehicle_id on user 1 and as the
        // current vehicle of the saved session.
        rows.getChildAt(1).performClick();
        dialog.findViewById(R.id.mAccept).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals(moto, backend.row("users", "id", 1).get("current_vehicle_id").getAsInt());
        assertEquals(Integer.valueOf(moto), AppPreference.getUser(main).getCurrentVehicle().getId());
    }

    /** Recreated by the system, the map's vehicle dialog and the delete confirmation close. */
    @Test
    public void openDialogsCloseWhenRecreated() {
        storeSession(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        openDrawerItem(main, "Mapa");
        view(main, R.id.mFloatingActionButtonCurrentVehicle).performClick();
        waitFor(() -> dialogView(R.id.mAccept) != null);
        // recreate() yields a new activity instance, so main is reassigned before any lookup. The
        // title returning to Inicio marks the rebuilt screen.
        main = controller.recreate().get();
        waitFor(() -> "Inicio".equals(text(main, R.id.mTitle)));
        // No open dialog may still contain mAccept after the recreation.
        assertNull(dialogView(R.id.mAccept));

        openDrawerItem(main, "Mis vehículos");
        waitFor(() -> list().getChildCount() == 1);
        MyVehiclesFragment f = (MyVehiclesFragment) ((FragmentActivity) main).getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof MyVehiclesFragment).findFirst().get();
        f.onSwiped(list().findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT, 0);
        waitFor(() -> dialogView(R.id.buttonRedeem) != null);
        main = controller.recreate().get();
        waitFor(() -> "Inicio".equals(text(main, R.id.mTitle)));
        assertNull(dialogView(R.id.buttonRedeem));
    }

    @Test
    public void documentsShowUserAndVehiclePhotosAndShareOne() throws Exception {
        File png = File.createTempFile("policy", ".png");
        ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "png", png);
        AddEditVehicleRequest r = new AddEditVehicleRequest();
        r.setVehicleId(1);
        // Gives vehicle 1 a policy image as a data URI made from the PNG's Base64 bytes, so the
        // documents screen has a policy image to open.
        r.setPolicy("data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(png.toPath())));
        EquineServices.getServiceClientEquine().addEditVehicle(r).blockingFirst();
        storeSession(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER);
        main = startFromSplash();
        openDrawerItem(main, "Mapa");
        view(main, R.id.mFloatingActionButtonDocuments).performClick();
        Activity docs = next(main);
        assertTrue(docs instanceof DocumentsActivity);
        RecyclerView rows = view(docs, R.id.mRecyclerView);
        // The documents list is expected to hold four rows, and row 3 is the one whose policy
        // image is opened.
        waitFor(() -> rows.getChildCount() == 4);
        assertTrue(visibleTexts(docs).contains("Auto - AB123CD"));
        rows.getChildAt(3).findViewById(R.id.mPolicy).performClick();
        Activity image = next(docs);
        assertTrue(image instanceof ImageReSizeActivity);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Share starts a chooser. The EXTRA_INTENT it wraps carries the image as EXTRA_STREAM,
        // which must use the content scheme rather than a file Uri.
        view(image, R.id.mShare).performClick();
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadowOf(image).getNextStartedActivity()) != null);
        Uri shared = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
    }
}
