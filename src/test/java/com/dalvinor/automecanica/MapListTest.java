/*
 * Robolectric tests that drive the client and provider main screens in map mode and list mode
 * against the backend data the base test class provides. Each test stores a session, fixes the
 * device location and opens a drawer section through open. It then reads the current list page
 * through page and rows, which bind every adapter item into a new holder. The map is never ready,
 * so the map tests reach the fragments' presenters and private preview methods by reflection,
 * through field and call. Started screens and links are checked through started, and dialogs that
 * sit under other dialogs are found through shownWith.
 */
package com.dalvinor.automecanica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.RequestService;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.PostRequest;
import com.dalvinor.automecanica.general.rate.RateActivity;
import com.dalvinor.automecanica.ui.client.detailRequest.DetailRequestActivity;
import com.dalvinor.automecanica.ui.client.createRequest.CreateRequestActivity;
import com.dalvinor.automecanica.ui.client.documents.DocumentsActivity;
import com.dalvinor.automecanica.ui.client.insurance.InsuranceActivity;
import com.dalvinor.automecanica.ui.client.main.MainActivity;
import com.dalvinor.automecanica.ui.client.main.crane.CraneActivity;
import com.dalvinor.automecanica.ui.client.main.map.MapClientFragment;
import com.dalvinor.automecanica.ui.client.main.map.MapClientPresenter;
import com.dalvinor.automecanica.ui.client.main.requestTurn.RequestTurnActivity;
import com.dalvinor.automecanica.ui.serviceProvider.detailRequest.DetailRequestProviderActivity;
import com.dalvinor.automecanica.ui.serviceProvider.main.map.MapProviderContract;
import com.dalvinor.automecanica.ui.serviceProvider.main.map.MapProviderFragment;
import com.dalvinor.automecanica.ui.serviceProvider.main.map.MapProviderPresenter;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Map and list modes of both main screens; the Google map is never ready here, so pins go through the presenters. */
public class MapListTest extends AppTest {

    /**
     * Fixed point set by open before the main screen starts; tests reuse it as the map fragment's
     * location fix and as the origin of presenter radius queries.
     */
    private Location mHere;

    /** Opens the main screen of the stored account (located in central Buenos Aires) and one drawer section. */
    private Activity open(boolean client, String section) {
        // The session must be stored before startFromSplash so the splash screen leads to the
        // client or the provider main screen.
        if (client) storeSession(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER);
        else storeSession(PROVIDER_EMAIL, PROVIDER_PASSWORD, EquineServices.UserType.PROVIDER);
        mHere = new Location("gps");
        mHere.setLatitude(-34.6037);
        mHere.setLongitude(-58.3816);
        // Set on the application before launch so the first distance and radius requests start
        // from this point.
        EquineApplication.getInstance().setCurrentLocation(mHere);
        Activity main = startFromSplash();
        openDrawerItem(main, section);
        return main;
    }

    /**
     * The fragment now in the main container; it changes with each drawer section opened, so
     * callers cast it to the fragment type they expect.
     */
    private static Fragment section(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.mFragmentContainer);
    }

    /** The view of the list page showing now. */
    private static View page(Activity main) {
        ViewPager pager = view(main, R.id.mViewPager);
        // Asking the adapter for the item at the current position yields that page's fragment,
        // whose view holds the list, the search box and the radius bar.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /** First line (provider or client name, or the empty message) of each row of the list page showing now, bound as the list binds it. */
    private static List<String> rows(Activity main) {
        RecyclerView list = page(main).findViewById(R.id.mList);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // A list with no adapter yet yields an empty result, so a waitFor comparing rows keeps
        // polling instead of throwing.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Binding each position into a new holder, instead of reading the RecyclerView's
            // children, gives every row even before layout; passing the view type lets
            // empty-message rows use their own layout.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView text = holder.itemView.findViewById(R.id.mNameDistance);
            // Rows without mNameDistance are read through the empty-message title; split keeps
            // only the text before the first newline, so a name followed by a distance line yields
            // just the name.
            if (text == null) text = holder.itemView.findViewById(R.id.mEmptyTitle);
            if (text != null) rows.add(text.getText().toString().split("\n")[0]);
        }
        return rows;
    }

    /**
     * getDeclaredField looks only at the owner's exact runtime class, so a field declared in a
     * superclass is not found.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * getDeclaredMethod needs the exact declared parameter type and searches only the owner's own
     * class; private methods work after setAccessible.
     */
    private static void call(Object owner, String name, Class<?> type, Object arg) throws Exception {
        Method method = owner.getClass().getDeclaredMethod(name, type);
        method.setAccessible(true);
        method.invoke(owner, arg);
    }

    /** The dialog showing now that holds this view (other dialogs, like the location permission one, may show over it). */
    private static Dialog shownWith(int id) {
        // Scans every dialog shown so far and returns the first still showing that contains the
        // id; null lets callers poll with waitFor.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing() && dialog.findViewById(id) != null) return dialog;
        return null;
    }

    private static String started(Activity main) {
        // getNextStartedActivity consumes the intent, so each call returns the following start.
        // Explicit intents give the class name; implicit ones give action and data, such as a DIAL
        // intent with a tel: URI.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    /**
     * Client tabs: 8 of them, with tab 1 selected on arrival; tab 0 lists three workshops in this
     * order.
     */
    @Test
    public void clientListFiltersTabByRadiusAndKeywordShowsBannerAndOpensProvider() {
        Activity main = open(true, "Lista");
        TabLayout tabs = view(main, R.id.mTabLayout);
        waitFor(() -> tabs.getTabCount() == 8 && tabs.getSelectedTabPosition() == 1);
        tabs.getTabAt(0).select();
        List<String> talleres = Arrays.asList("Taller Mecánico San Telmo", "Electricidad Caballito", "Taller La Plata");
        waitFor(() -> rows(main).equals(talleres));

        SeekBar seek = page(main).findViewById(R.id.mSeekDistance);
        // setProgress alone does not end a drag, so the test calls onStopTrackingTouch as a
        // finished drag would; at progress 9 the label reads 16 km and the third workshop drops
        // out.
        seek.setProgress(9);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        waitFor(() -> rows(main).equals(talleres.subList(0, 2)));
        assertEquals("a 16\nkm", ((TextView) page(main).findViewById(R.id.mDistance)).getText().toString());

        EditText search = page(main).findViewById(R.id.mSearch);
        // Typing first one letter and then the whole word mimics successive edits; the rows must
        // settle on the final keyword's single match.
        search.setText("B");
        search.setText("Baterías");
        waitFor(() -> rows(main).equals(Arrays.asList("Electricidad Caballito")));

        View banner = view(main, R.id.mAdBanner);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        assertEquals("android.intent.action.VIEW http://127.0.0.1/promo-clientes", started(main));
        // A one-element array lets the lambda store the last intent it read, because locals
        // captured by a lambda must be effectively final.
        String[] nextBanner = new String[1];                       // 10 s later: the one for all, not the providers' one
        // Each click consumes one started intent; clicking repeats until the banner has rotated
        // away from the clients' link.
        waitFor(() -> { banner.performClick(); return !(nextBanner[0] = started(main)).endsWith("promo-clientes"); });
        assertEquals("android.intent.action.VIEW http://127.0.0.1/promo-todos", nextBanner[0]);

        ((RecyclerView) page(main).findViewById(R.id.mList)).getChildAt(0).performClick();
        // The first row opens the rating screen with the provider parcelable, whose id must be 13.
        Activity rate = next(main);
        assertTrue(rate instanceof RateActivity);
        assertEquals("13", ((ServiceProvider) rate.getIntent().getParcelableExtra("ARG_SERVICE_PROVIDER")).getId());
    }

    /**
     * Provider tabs: 7 at first, with one job row; after the drawer's "Ver" item the same
     * TabLayout shows 8 tabs, tab 1 selected and 7 rows, and tab 2 narrows these to one.
     */
    @Test
    public void providerListShowsJobsOrProvidersByFilterAndOpensJob() {
        Activity main = open(false, "Lista");
        TabLayout tabs = view(main, R.id.mTabLayout);
        waitFor(() -> tabs.getTabCount() == 7 && rows(main).equals(Arrays.asList("Juan Pérez")));
        ((RecyclerView) page(main).findViewById(R.id.mList)).getChildAt(0).performClick();
        Activity detail = next(main);
        assertTrue(detail instanceof DetailRequestProviderActivity);
        assertTrue(visibleTexts(detail).contains("Ruido en el tren delantero"));

        // The detail screen was only started, so drawer items are still opened on main.
        openDrawerItem(main, "Ver");
        waitFor(() -> tabs.getTabCount() == 8 && tabs.getSelectedTabPosition() == 1 && rows(main).size() == 7);
        tabs.getTabAt(2).select();
        waitFor(() -> rows(main).equals(Arrays.asList("Gomería Palermo")));
    }

    /**
     * fabs and screens are parallel arrays: the button at index i must start the screen at index
     * i, checked right after each click because started consumes intents in order.
     */
    @Test
    public void clientMapFillsTabsOpensFabScreensAndKeepsTabInList() throws Exception {
        Activity main = open(true, "Mapa");
        TabLayout tabs = view(main, R.id.mTabLayout);
        waitFor(() -> tabs.getTabCount() == 8 && tabs.getSelectedTabPosition() == 1);
        int[] fabs = {R.id.mFloatingActionButtonDocuments, R.id.mFloatingActionButtonInsurance, R.id.mFloatingActionButtonTow,
                R.id.mFloatingActionButtonSpanner};
        Class<?>[] screens = {DocumentsActivity.class, InsuranceActivity.class, CraneActivity.class, CreateRequestActivity.class};
        for (int i = 0; i < fabs.length; i++) {
            view(main, fabs[i]).performClick();
            assertEquals(screens[i].getName(), started(main));
        }
        // The current-vehicle dialog's accept button must end in the success toast and set user
        // 1's current_vehicle_id to 1 in the backend.
        view(main, R.id.mFloatingActionButtonCurrentVehicle).performClick();
        waitFor(() -> shownWith(R.id.mAccept) != null);
        shownWith(R.id.mAccept).findViewById(R.id.mAccept).performClick();
        waitFor(() -> main.getString(R.string.veh_culo_actual_exito).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.row("users", "id", 1).get("current_vehicle_id").getAsInt());

        // the location fix the ready map would give; then the chosen tab carries over to the list
        Field location = MapClientFragment.class.getDeclaredField("mLocationMap");
        // Written into the section fragment, which is the MapClientFragment here, before a tab is
        // chosen.
        location.setAccessible(true);
        location.set(section(main), mHere);
        tabs.getTabAt(3).select();
        openDrawerItem(main, "Lista");
        // Read again because the list section has its own TabLayout; the check is that it opens on
        // tab 3 with that tab's single provider.
        TabLayout listTabs = view(main, R.id.mTabLayout);
        waitFor(() -> listTabs.getTabCount() == 8 && listTabs.getSelectedTabPosition() == 3 && rows(main).equals(Arrays.asList("Lubricentro Belgrano")));
    }

    /**
     * Calls the client presenter directly with a 5 km radius; the two results land in the
     * fragment's provider list, nearest workshop first.
     */
    @Test
    public void clientMapPinsComeByRadiusAndProviderPreviewActs() throws Exception {
        Activity main = open(true, "Mapa");
        MapClientFragment map = (MapClientFragment) section(main);
        ((MapClientPresenter) field(map, "mPresenter")).getServiceProviders(new Category().setName("Talleres").setId("1"), mHere, 5f, false);
        waitFor(() -> map.getServiceProviders().size() == 2);
        ServiceProvider taller = map.getServiceProviders().get(0);
        assertEquals("Taller Mecánico San Telmo", taller.getName());
        assertEquals("Electricidad Caballito", map.getServiceProviders().get(1).getName());

        // buttons and opened are parallel; null marks the favorite button, which starts nothing
        // and is checked by the favorites row for provider 10 instead.
        int[] buttons = {R.id.mCheckFavorite, R.id.mCall, R.id.mInfo, R.id.mHowArrive, R.id.mSolicitar};
        String[] opened = {null, "android.intent.action.DIAL tel:+54 1143000010", RateActivity.class.getName(),
                "android.intent.action.VIEW http://maps.google.com/maps?daddr=-34.6212,-58.3731", RequestTurnActivity.class.getName()};
        for (int i = 0; i < buttons.length; i++) {
            // The preview is opened again before each button, so every click acts on a freshly
            // shown dialog for the same workshop.
            call(map, "openServiceProviderPReview", ServiceProvider.class, taller);
            MainActivity host = (MainActivity) main;
            assertTrue(host.previewProviderDialog.isShowing());
            assertEquals("Taller Mecánico San Telmo", ((TextView) host.previewProviderDialog.findViewById(R.id.mProviderName)).getText().toString());
            host.previewProviderDialog.findViewById(buttons[i]).performClick();
            if (opened[i] == null) waitFor(() -> backend.row("favorites", "service_provider_id", 10) != null);
            else assertEquals(opened[i], started(main));
        }
        // After all buttons, the backend must hold a contact row for provider 10 from user 1.
        waitFor(() -> backend.row("contacts", "service_provider_id", 10) != null);
        assertEquals(1, backend.row("contacts", "service_provider_id", 10).get("user_id").getAsInt());
    }

    /**
     * Provider map: 7 tabs with tab 0 selected; three FABs start insurance, tow and the redeem
     * fragment.
     */
    @Test
    public void providerMapFillsTabsByFilterOpensFabsAndJobPreview() throws Exception {
        Activity main = open(false, "Mapa");
        TabLayout tabs = view(main, R.id.mTabLayout);
        waitFor(() -> tabs.getTabCount() == 7 && tabs.getSelectedTabPosition() == 0);
        view(main, R.id.mFloatingActionButtonInsurance).performClick();
        assertEquals(InsuranceActivity.class.getName(), started(main));
        view(main, R.id.mFloatingActionButtonTow).performClick();
        assertEquals(CraneActivity.class.getName(), started(main));
        view(main, R.id.mFloatingActionButtonRedeem).performClick();
        waitFor(() -> ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("Redeem Coupon") != null);

        // providers and posts by the visible radius, as the map's camera would ask for them
        MapProviderFragment map = (MapProviderFragment) section(main);
        // Collects each list the presenter hands to showServiceProviders or showSaveRequests, in
        // call order.
        List<List<?>> shown = new ArrayList<>();
        // A dynamic proxy stands in for the fragment as the presenter's view; every method returns
        // null, so only the lists passed to the two show methods are recorded.
        MapProviderContract.View pins = (MapProviderContract.View) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MapProviderContract.View.class}, (proxy, method, args) -> {
                    if (method.getName().startsWith("showS")) shown.add((List<?>) args[0]);   // showServiceProviders, showSaveRequests
                    return null;
                });
        MapProviderPresenter presenter = new MapProviderPresenter(pins, main);
        // A 3 km radius must return one workshop as the first recorded list.
        presenter.getServiceProviders(new Category().setName("Talleres").setId("1"), mHere, 3f, false);
        waitFor(() -> shown.size() == 1);
        assertEquals(1, shown.get(0).size());
        assertEquals("Taller Mecánico San Telmo", ((ServiceProvider) shown.get(0).get(0)).getName());
        presenter.getSavedRequest(new Category().setName("Todos").setId("0"), mHere, 1f, false);
        waitFor(() -> shown.size() == 2);
        assertEquals(1, shown.get(1).size());
        RequestService job = (RequestService) shown.get(1).get(0);
        call(map, "openPostedJobPreview", RequestService.class, job);
        Dialog preview = shownWith(R.id.mDetail);
        assertEquals("Juan Pérez", ((TextView) preview.findViewById(R.id.mTitle)).getText().toString());
        preview.findViewById(R.id.mDetail).performClick();
        assertEquals(DetailRequestProviderActivity.class.getName(), started(main));

        // As on the client map, the tab chosen after "Ver" (tab 2) must still be selected when the
        // list section opens.
        openDrawerItem(main, "Ver");
        waitFor(() -> tabs.getTabCount() == 8 && tabs.getSelectedTabPosition() == 1);
        tabs.getTabAt(2).select();
        openDrawerItem(main, "Lista");
        TabLayout listTabs = view(main, R.id.mTabLayout);
        waitFor(() -> listTabs.getSelectedTabPosition() == 2 && rows(main).equals(Arrays.asList("Gomería Palermo")));
    }

    /**
     * Tab 2 of the provider list holds one job; "aceite" must leave only the empty message, and
     * "CUBIERTA" in capitals must match the same job again.
     */
    @Test
    public void providerJobPagesFilterKeywordOnDeviceAndShowEmptyMessage() {
        Activity main = open(false, "Lista");
        TabLayout tabs = view(main, R.id.mTabLayout);
        waitFor(() -> tabs.getTabCount() == 7);
        tabs.getTabAt(2).select();
        waitFor(() -> rows(main).equals(Arrays.asList("Laura Gómez")));
        EditText search = page(main).findViewById(R.id.mSearch);
        search.setText("aceite");
        waitFor(() -> rows(main).equals(Arrays.asList(main.getString(R.string.empty_posted_job))));
        search.setText("CUBIERTA");
        waitFor(() -> rows(main).equals(Arrays.asList("Laura Gómez")));
        // clearing the search loads the jobs once more, not the providers
        page(main).findViewById(R.id.mImageClear).performClick();
        // A fixed pause instead of a condition: the check is that the rows stay the same, which a
        // polling wait would accept at once.
        long settled = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(Arrays.asList("Laura Gómez"), rows(main));
    }

    @Test
    public void eventRequestOnProviderListOpensItsDetail() {
        // The event post is created before launch, with blockingFirst, so it exists when the list
        // first loads; its end time lies far ahead so it stays active.
        EquineServices.getServiceClientEquine().createEditPost(new PostRequest().setUser_id("1").setTitle("Encuentro de clásicos")
                .setDescription("Exposición de autos.").setFrom("2026-01-01 10:00:00").setTo("2099-01-01 10:00:00").setStatus("active")
                .setCategory_id("9").setLatitude(-34.604).setLongitude(-58.382)).blockingFirst();
        Activity main = open(false, "Lista");
        TabLayout tabs = view(main, R.id.mTabLayout);
        waitFor(() -> tabs.getTabCount() == 7);
        openDrawerItem(main, "Ver");
        waitFor(() -> tabs.getTabCount() == 8);
        // Selects each tab whose label is empty; if more than one had no label, the last of them
        // would stay selected.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // the Event tab is the one left without a name
            if (((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab)).getText().length() == 0) tabs.getTabAt(i).select();
        }
        waitFor(() -> rows(main).equals(Arrays.asList("Juan Pérez")));
        ((RecyclerView) page(main).findViewById(R.id.mList)).getChildAt(0).performClick();
        Activity detail = next(main);
        assertTrue(detail instanceof DetailRequestActivity);
        assertTrue(visibleTexts(detail).contains("Encuentro de clásicos"));
    }
}
