/*
 * Tests the discounts screen and the coupon flow on both sides, against the stub backend. The
 * client side lists catalogue and external coupons, claims them through a dialog, shows and swipes
 * away its own coupons, and is opened from a coupon push. The provider side validates codes in a
 * dialog and gets one toast per outcome. Helpers share the waiting rules: row scrolls to a
 * position and waits for its holder, and clickInDialog waits for a dialog view. texts flattens a
 * row's text into one string, and swipeLeft replays a finger drag. redeemAsClient claims a
 * catalogue coupon through the API, which gives provider-side tests a code to enter.
 */
package com.dalvinor.automecanica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.response.PostCouponResponse;
import com.dalvinor.automecanica.ui.client.main.promotion.PromotionsAdapter;
import com.dalvinor.automecanica.ui.client.main.promotion.myCoupons.MyCouponsActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Discounts, claiming coupons, my coupons, a provider redeeming a code, the coupon notification. */
public class CouponsTest extends AppTest {

    /** The code is read from the middle line; a message with a single line break has none and stays whole. */
    @Test
    public void successMessageWithOneLineBreakIsKeptWhole() {
        String message = "Cupón solicitado\r\nTu cupón:Código:\"AB-12\"";
        JsonObject json = new JsonObject();
        json.addProperty("success", message);
        // The text has exactly one \r\n, so getSuccessMessage must return the success property
        // unchanged through Gson.
        assertEquals(message, new Gson().fromJson(json, PostCouponResponse.class).getSuccessMessage());
    }

    @Test
    public void homeSeeAllShowsCatalogueAndCuponStarCoupons() {
        storeSession(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER);
        Activity main = startFromSplash();
        view(main, R.id.tvDiscountsAll).performClick();
        // Runs the main looper's queued work so the fragment switch triggered by the click is done
        // before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Descuentos", ((TextView) view(main, R.id.mTitle)).getText().toString());
        RecyclerView list = view(main, R.id.mRecyclerView);
        waitFor(() -> list.getAdapter() instanceof PromotionsAdapter);
        // the 3 current catalogue coupons, then the 2 motor CuponStar ones (not the expired nor the pizzeria)
        assertEquals(5, list.getAdapter().getItemCount());
        // Row 0 is the first catalogue coupon and row 3 the first coupon of the second group.
        assertTrue(texts(row(list, 0)).contains("Taller Mecánico San Telmo"));
        assertTrue(texts(row(list, 3)).contains("20% en lavado premium"));
        // The icon used to validate a code is hidden for clients; validate below relies on it
        // being shown to providers.
        assertEquals(View.GONE, view(main, R.id.imageViewRedeemCoupon).getVisibility());
    }

    @Test
    public void claimCuponStarAndCatalogueCouponsThenShowCode() {
        storeSession(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER);
        Activity main = startFromSplash();
        openDrawerItem(main, "Descuentos");
        RecyclerView list = view(main, R.id.mRecyclerView);
        waitFor(() -> list.getAdapter() instanceof PromotionsAdapter);
        // Claiming the external coupon at row 3 creates a request row whose code is copied into
        // the client's user_coupons.
        row(list, 3).performClick();
        clickInDialog(R.id.buttonRedeem);
        waitFor(() -> backend.table("user_coupons").size() == 1);
        String code = backend.table("cuponstar_requests").get(0).getAsJsonObject().get("code").getAsString();
        assertEquals(code, backend.row("user_coupons", "user_id", 1).get("code").getAsString());
        waitFor(() -> visibleTexts(main).contains("El cupón se agregó a tus cupones"));

        // Row 0 is catalogue coupon 1, claimed next so the client owns 2 coupons.
        row(list, 0).performClick();
        clickInDialog(R.id.buttonRedeem);
        waitFor(() -> backend.row("user_coupons", "catalog_id", 1) != null);

        view(main, R.id.radioButtonCouponsRedeemed).performClick();
        RecyclerView mine = view(main, R.id.recyclerView);
        waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getItemCount() == 2);
        row(mine, 0).performClick();
        waitFor(() -> dialogView(R.id.textViewCode) != null);
        String shown = ((TextView) dialogView(R.id.textViewCode)).getText().toString();
        // Either code is accepted because the order of the 2 claimed coupons in the list is not
        // part of the check.
        assertTrue(shown.equals(code) || shown.equals(backend.row("user_coupons", "catalog_id", 1).get("code").getAsString()));
    }

    @Test
    public void myCouponsSwipeDeleteAndEmptyState() {
        storeSession(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER);
        Activity main = startFromSplash();
        openDrawerItem(main, "Descuentos");
        view(main, R.id.radioButtonCouponsRedeemed).performClick();
        RecyclerView mine = view(main, R.id.recyclerView);
        waitFor(() -> visibleTexts(main).contains("Todavía no obtuviste cupones"));
        // Swiping the empty-state row must neither remove anything nor throw.
        swipeLeft(mine, 0);   // the empty row can't be swiped (it used to crash)

        redeemAsClient(1);
        // Switching tabs away and back makes the list load again and show the coupon claimed
        // through the API.
        view(main, R.id.radioButtonDiscount).performClick();
        view(main, R.id.radioButtonCouponsRedeemed).performClick();
        waitFor(() -> mine.getAdapter().getItemCount() == 1 && texts(row(mine, 0)).contains("Taller Mecánico San Telmo"));
        swipeLeft(mine, 0);
        // The delete confirmation reuses the buttonRedeem id for its confirm button.
        clickInDialog(R.id.buttonRedeem);
        waitFor(() -> backend.table("user_coupons").size() == 0);
        waitFor(() -> visibleTexts(main).contains("Todavía no obtuviste cupones"));

        // The floating button opens the standalone coupons screen, which must show the same empty
        // state.
        view(main, R.id.mFabCoupon).performClick();
        Activity activity = next(main);
        assertTrue(activity instanceof MyCouponsActivity);
        waitFor(() -> visibleTexts(activity).contains("Todavía no obtuviste cupones"));
    }

    @Test
    public void providerRedeemsClientCode() {
        String code = redeemAsClient(1);   // a coupon of the stored provider's catalogue
        storeSession(PROVIDER_EMAIL, PROVIDER_PASSWORD, EquineServices.UserType.PROVIDER);
        Activity main = startFromSplash();
        openDrawerItem(main, "Descuentos");

        // An unknown code, a valid one, then the same one again: each outcome is told apart by its
        // toast.
        validate(main, "AM-WRONG");
        waitFor(() -> "El cupón no pudo ser validado".equals(ShadowToast.getTextOfLatestToast()));
        validate(main, code);
        waitFor(() -> "El cupón fue canjeado con éxito".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> dialogView(R.id.buttonClose) != null);
        // Redeeming sets used on the client's coupon row, which is why the third attempt is
        // refused.
        assertTrue(backend.row("user_coupons", "code", code).get("used").getAsBoolean());
        // a used code is refused
        validate(main, code);
        waitFor(() -> "El cupón ya fue utilizado".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void couponNotificationOpensMyCoupons() {
        storeSession(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER);
        // Extras as a coupon reminder push would carry them; the app opens discounts on page 1
        // with the own-coupons tab checked.
        Activity main = startFromSplash(new Intent().putExtra("type", "coupon_remember").putExtra("coupon_id", "1"));
        assertEquals("Descuentos", ((TextView) view(main, R.id.mTitle)).getText().toString());
        assertEquals(1, ((ViewPager) view(main, R.id.viewPagerDiscounts)).getCurrentItem());
        assertTrue(((RadioButton) view(main, R.id.radioButtonCouponsRedeemed)).isChecked());
        waitFor(() -> visibleTexts(main).contains("Todavía no obtuviste cupones"));
    }

    private void validate(Activity main, String code) {
        view(main, R.id.imageViewRedeemCoupon).performClick();
        // The code dialog opens asynchronously after the icon tap, so its field must exist before
        // text is set.
        waitFor(() -> dialogView(R.id.editTextCode) != null);
        ((EditText) dialogView(R.id.editTextCode)).setText(code);
        dialogView(R.id.buttonRedeem).performClick();
    }

    private static String redeemAsClient(int couponId) {
        String token = login(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER).getAccessToken();
        // Returns the code the backend issued, for the provider to type in.
        return EquineServices.getServiceClientV2().couponRedeem(token, couponId).blockingFirst().getCode();
    }

    private static void clickInDialog(int id) {
        waitFor(() -> dialogView(id) != null);
        dialogView(id).performClick();
    }

    static View row(RecyclerView list, int position) {
        // Scrolling first lets the holder be created; without it findViewHolderForAdapterPosition
        // returns null for rows off screen.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String texts(View view) {
        StringBuilder b = new StringBuilder();
        // Appends each text view's text followed by a newline, depth first, so callers can test
        // with contains.
        if (view instanceof TextView) b.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return b.toString();
    }

    /** Drags the row leftwards across the list with the finger, as a user swipes it away. */
    private static void swipeLeft(RecyclerView list, int position) {
        View item = row(list, position);
        // The drag starts at 90% of the list width, vertically centred on the row.
        float y = item.getTop() + item.getHeight() / 2f, x = list.getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // 10 moves of 8% each bring the finger to 10% of the width, 30 ms apart.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x - i * list.getWidth() * 0.08f, y, 0));
        }
        // Lifts at the same 10% point 330 ms after the down, which is 30 ms after the last move.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x - list.getWidth() * 0.8f, y, 0));
        long until = System.currentTimeMillis() + 1000;
        // Spends one wall-clock second inside waitFor so work started by the gesture can run
        // before the caller checks the list.
        waitFor(() -> System.currentTimeMillis() > until);
    }
}
