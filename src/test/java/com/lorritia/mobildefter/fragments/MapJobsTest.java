/*
 * Exercises the main map screen and its vehicle and load detail screens under Robolectric against
 * a running backend reached through TestSupport, checking map markers, started intents, toasts,
 * dialogs and the clipboard. Each test builds MainActivity, gets its GoogleMap through map(), and
 * then waits for markers by title, because the marker set is filled asynchronously from backend
 * replies. Filters change through filter() and searches through search(), and next() takes the
 * next started intent so a test can build the target screen from it. Firms come from signup() and
 * notes from addNote(), and tests call login() before main() so the screen starts with that person
 * already set in App.
 */
package com.lorritia.mobildefter.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lorritia.mobildefter.App;
import com.lorritia.mobildefter.AppInfo;
import com.lorritia.mobildefter.DriverInfo;
import com.lorritia.mobildefter.R;
import com.lorritia.mobildefter.TestSupport;
import com.lorritia.mobildefter.YukInfo;
import com.lorritia.mobildefter.activities.AppActivity2;
import com.lorritia.mobildefter.activities.IsVerActivity;
import com.lorritia.mobildefter.activities.MainActivity;
import com.lorritia.mobildefter.activities.WebviewActivity;
import com.lorritia.mobildefter.activities.YukActivity;
import com.lorritia.mobildefter.models.Person;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen (map filters, search, my location), vehicle detail and load detail. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    /** Signs up a firm through the backend and returns its Person_Id. */
    private static String signup(String name) throws Exception {
        // The unique suffix gives each signup its own name, email and phone. The phone always
        // starts with "0555", which the vehicle test later expects in the dial URI.
        String u = TestSupport.unique();
        return TestSupport.addPerson(name + " " + u, "tb" + u + "@map.example", "0555" + u, name + " " + u);
    }

    /**
     * No backend call is made here: only the id and name are put in the JSON, and the Person is
     * set in App for this process alone.
     */
    private static void login(String id, String name) throws Exception {
        App.setPerson(new Person(new JSONObject().put("Person_Id", id).put("Person_Name", name),
                "tb@map.example", "123456", "", "", "0"));
    }

    private static MainActivity main() {
        // setup() runs create, start and resume, so the views and the map exist when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static GoogleMap map(Activity a) {
        // A one-element array holds the map because the lambda cannot assign a local variable, and
        // waitFor polls until the async callback has filled it.
        final GoogleMap[] m = new GoogleMap[1];
        ((MapView) a.findViewById(R.id.map)).getMapAsync(g -> m[0] = g);
        TestSupport.waitFor("map", () -> m[0] != null);
        return m[0];
    }

    private static List<String> titles(GoogleMap map) {
        return map.getMarkers().stream().map(Marker::getTitle).collect(Collectors.toList());
    }

    private static Marker marker(GoogleMap map, String title) {
        // Once waitFor returns, the title is present, so get() finds it. If two markers share a
        // title, the first in getMarkers() order is returned.
        TestSupport.waitFor("marker " + title, () -> titles(map).contains(title));
        return map.getMarkers().stream().filter(k -> k.getTitle().equals(title)).findFirst().get();
    }

    private static void at(double lat, double lng, Marker m) {
        // The 1e-9 tolerance means the marker must sit exactly where the backend stored it; for
        // example, "41,0123" sent by addNote must come back as 41.0123.
        assertEquals(lat, m.getPosition().latitude, 1e-9);
        assertEquals(lng, m.getPosition().longitude, 1e-9);
    }

    /**
     * A pick in the filter spinner. Not setSelection(int): Robolectric's shadow of it calls onItemSelected at once on
     * top of the spinner's own (posted) call, so each filter's list would be requested twice and the late reply could
     * land on the next filter's map. With (int, boolean) the spinner calls onItemSelected once, as on a phone.
     */
    private static void filter(Activity a, int position) {
        ((Spinner) a.findViewById(R.id.filtreSpinner)).setSelection(position, false);
    }

    /** The next screen the app started (the location permission request aside). */
    private static Intent next() {
        Intent i;
        // Permission request intents are skipped; null comes back once no other started intent is
        // queued.
        do i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (i != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()));
        return i;
    }

    @Test
    public void filtersShowVehiclesLoadsAndWorkers() {
        MainActivity a = main();
        // Spinner position 0 is the default, vehicle view, so no filter() call is needed before
        // the first check.
        GoogleMap map = map(a);
        Marker seed = marker(map, "Kamyon - Ankara (1)->");
        at(40.99, 29.028, seed);
        List<DriverInfo> vehicles = a.getBosarac_driverList();
        for (DriverInfo d : vehicles)
            assertTrue(titles(map).contains(d.getCaption() + " (" + d.getDriverId() + ")->"));
        // Together with the loop above, equal counts mean no marker is on the map that isn't in
        // the vehicle list.
        assertEquals(vehicles.size(), map.getMarkers().size());

        filter(a, 1);
        marker(map, "Kadıköy");
        // One load marker appearing doesn't mean the rest have, so the exact count of six is
        // awaited before checking positions.
        TestSupport.waitFor("six load markers", () -> map.getMarkers().size() == 6);
        at(39.915, 32.862, marker(map, "Çankaya"));
        // Switching filters must clear the previous filter's markers, not just add new ones.
        assertFalse(titles(map).contains("Kamyon - Ankara (1)->"));

        filter(a, 2);
        at(39.97, 32.815, marker(map, "Şoför"));
        marker(map, "Taşıyıcı");
        assertFalse(titles(map).contains("Kadıköy"));
    }

    @Test
    public void searchFindsFirmsAndWorkers() throws Exception {
        String owner = signup("Arama");
        String caption = "Kamyon tb" + TestSupport.unique();
        addNote(owner, caption, "40.99", "29.03");
        MainActivity a = main();
        GoogleMap map = map(a);
        // Waiting for the new note's vehicle marker makes the search run only after the first list
        // has loaded, so a late reply cannot overwrite the search result.
        marker(map, caption + " (" + owner + ")->");

        search(a, caption);
        TestSupport.waitFor("found note", () -> titles(map).contains("Çankaya / Ankara"));
        // The note was added with FromPlace "1" and ToPlace "7", which show as these two titles;
        // the result must replace every vehicle marker and keep this order.
        assertEquals(List.of("Kadıköy / İstanbul", "Çankaya / Ankara"), titles(map));

        filter(a, 2);
        marker(map, "Taşıyıcı");
        // On the worker filter, searching a seeded worker's name keeps that worker's marker and
        // "Şoför" but drops "Taşıyıcı".
        search(a, "Mustafa Aydın");
        at(39.97, 32.815, marker(map, "Yenimahalle / Ankara"));
        assertTrue(titles(map).contains("Şoför"));
        assertFalse(titles(map).contains("Taşıyıcı"));
    }

    @Test
    public void myLocationMovesTheCameraOrSaysItIsUnknown() {
        MainActivity a = main();
        GoogleMap map = map(a);
        // The location is set before the menu click because the handler reads it from App at click
        // time; the camera must then center there at zoom 10.
        App.setMyLoc(new LatLng(41.05, 29.01));
        shadowOf(a).clickMenuItem(R.id.action_my_location);
        assertEquals(41.05, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(29.01, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(10f, map.getCameraPosition().zoom, 0f);

        // With no known location, the camera is left alone and only the string resource is
        // toasted.
        App.setMyLoc(null);
        shadowOf(a).clickMenuItem(R.id.action_my_location);
        assertEquals(a.getString(R.string.main_location_unknown), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vehicleDetailCallsCopiesTakesAndGivesJob() throws Exception {
        String owner = signup("Nakliyat"), taker = signup("Alıcı");
        String caption = "Tır tb" + TestSupport.unique();
        // Coordinates are sent with a comma as the decimal mark, and the marker check below proves
        // they are still read as 41.0123 and 29.0456.
        String note = addNote(owner, caption, "41,0123", "29,0456");
        // A rating of 4 from the taker to the owner is stored first, so the detail screen's rating
        // line shows 4.0.
        TestSupport.post(Map.of("swm", "ratefirm", "ffirm", taker, "tfirm", owner, "rting", "4", "typ", "1"));
        login(taker, "Alıcı");
        MainActivity a = main();
        GoogleMap map = map(a);
        Marker m = marker(map, caption + " (" + owner + ")->");
        at(41.0123, 29.0456, m);
        // The info-window click must be handled and must start AppActivity2; that same intent is
        // then fed to buildActivity so the detail screen gets its extras.
        assertTrue(map.performInfoWindowClick(m));
        Intent open = next();
        assertEquals(AppActivity2.class.getName(), open.getComponent().getClassName());
        AppActivity2 d = Robolectric.buildActivity(AppActivity2.class, open).setup().get();
        assertEquals(caption, text(d, R.id.caption));
        assertEquals("Boş araç tb", text(d, R.id.noteText));
        assertEquals("Kadıköy / İstanbul", text(d, R.id.FromPlaceTextView));
        assertEquals("Çankaya / Ankara", text(d, R.id.TargetPlaceTextView));
        // The date must be shown as two-digit day and month, four-digit year, then hours and
        // minutes.
        assertTrue(text(d, R.id.detailsDate).matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"));
        assertTrue(text(d, R.id.app_apk), text(d, R.id.app_apk).matches("Nakliyat \\w+ İyi 4\\.0 / +1\\.0"));

        d.findViewById(R.id.fab_ara).performClick();
        Intent call = next();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertTrue(call.getData().toString().startsWith("tel:0555"));

        // A long click on the card copies the from place to the clipboard.
        d.findViewById(R.id.id_card).performLongClick();
        ClipboardManager cm = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Kadıköy / İstanbul", cm.getPrimaryClip().getItemAt(0).getText().toString());

        d.findViewById(R.id.fab_is_al).performClick();
        // The toast shows only after the backend replies, so it is awaited; the offers table is
        // then scanned, and |= keeps sent true once any row matches both this taker and this note.
        TestSupport.waitFor("take job reply", () -> ShadowToast.showedToast("Teklifiniz ilan sahibine iletildi."));
        boolean sent = false;
        JSONArray offers = TestSupport.table("offers");
        for (int i = 0; i < offers.length(); i++)
            sent |= offers.getJSONObject(i).getString("PersonId").equals(taker) && offers.getJSONObject(i).getString("NoteId").equals(note);
        assertTrue(sent);

        d.findViewById(R.id.fab_is_ver).performClick();
        Intent give = next();
        // Giving a job opens IsVerActivity with the note's id as the NoteId extra.
        assertEquals(IsVerActivity.class.getName(), give.getComponent().getClassName());
        assertEquals(note, give.getStringExtra("NoteId"));
    }

    @Test
    public void loadDetailOpensTheOfferPage() throws Exception {
        String me = signup("Teklif");
        login(me, "Teklif");
        // Opening load details needs a known location; the last test shows the same path with
        // none.
        App.setMyLoc(new LatLng(41.0, 29.0));
        MainActivity a = main();
        GoogleMap map = map(a);
        filter(a, 1);
        assertTrue(map.performInfoWindowClick(marker(map, "Kadıköy")));
        AlertDialog pick = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Kadıköy > Çankaya", pick.getListView().getAdapter().getItem(0));
        shadowOf(pick).clickOnItem(0);
        Intent[] open = new Intent[1];
        // next() consumes the intent, so the lambda stores it on the poll that finds it rather
        // than calling next() again.
        TestSupport.waitFor("load detail", () -> (open[0] = next()) != null);
        assertEquals(YukActivity.class.getName(), open[0].getComponent().getClassName());
        YukActivity y = Robolectric.buildActivity(YukActivity.class, open[0]).setup().get();
        assertEquals("3+1 ev eşyası", text(y, R.id.ttitle));
        assertEquals("İstanbul", text(y, R.id.FromPlaceTextView));
        assertEquals("Ankara", text(y, R.id.TargetPlaceTextView));
        assertEquals("Beyaz eşyalar dahil", text(y, R.id.noteText));

        y.findViewById(R.id.teklifBtn).performClick();
        Intent page = next();
        // The page URL ends with the signed-in person's id as mid, so it varies per run.
        String url = "https://www.freight-portal.example/app/ihale-detay.aspx?tid=a3f1c2d4-0101&eid=0&mid=" + me;
        assertEquals(url, page.getStringExtra("url"));
        WebviewActivity w = Robolectric.buildActivity(WebviewActivity.class, page).setup().get();
        assertEquals(url, shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** The records' "##" forms read back field for field, empty last fields included. */
    @Test
    public void recordsReadBackTheirStringForm() {
        AppInfo a = new AppInfo(new AppInfo("7", "Başlık", "Kadıköy", "Çankaya", "not", "01.06.2025", null, "0532", "Ali",
                "Firma", false, "").toString());
        assertEquals("Kadıköy|Çankaya|not|", a.getFromPlace() + "|" + a.getToPlace() + "|" + a.getNote() + "|" + a.getNoteId());
        DriverInfo d = new DriverInfo(new DriverInfo("7", "Başlık", "Kadıköy", "Çankaya", "not", "01.06.2025", "", "", "", "",
                false, "40.1", "29.2", "", "", "", "", "", "").toString());
        // Latitude sits among many empty fields, so reading back "40.1" shows the fields are not
        // shifted when empty ones are parsed.
        assertEquals("Kadıköy|Çankaya|not|40.1", d.getFromPlace() + "|" + d.getToPlace() + "|" + d.getNote() + "|" + d.getLatitude());
        YukInfo y = new YukInfo(new YukInfo("Evden Eve", "3+1", "d1", "d2", "İstanbul", "Ankara", "3+1", "2", "4", "p", "Evet",
                "not", "").toString());
        assertEquals("not|", y.getNote() + "|" + y.getTransUid());
    }

    @Test
    public void loadEndMarkerWithoutLocationOpensNoDetail() {
        // The location is cleared before the screen is built, so the pick below finds none.
        App.setMyLoc(null);
        MainActivity a = main();
        GoogleMap map = map(a);
        filter(a, 1);
        assertTrue(map.performInfoWindowClick(marker(map, "Konak")));
        AlertDialog pick = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Şişli > Konak", pick.getListView().getAdapter().getItem(0));
        shadowOf(pick).clickOnItem(0);
        // A toast asks for the location, yet a request is still made and fails, so the second
        // toast is awaited.
        assertTrue(ShadowToast.showedToast("Detayları görüntülemek için konumunuzu açınız"));
        TestSupport.waitFor("request failed", () -> ShadowToast.showedToast("Bir hata oluştu!"));
        // A null intent means no detail screen was started.
        assertEquals(null, next());
    }

    private static String addNote(String owner, String caption, String lat, String lng) throws Exception {
        // The backend returns the new note id at data.V[0].NewId; callers match it against offers
        // rows and the NoteId extra.
        JSONObject r = TestSupport.post(Map.of("swm", "noteadd", "UserId", owner, "Type", "1", "FromPlace", "1",
                "ToPlace", "7", "Note", "Boş araç tb", "Caption", caption, "Lat", lat, "Longi", lng));
        return r.getJSONObject("data").getJSONArray("V").getJSONObject(0).getString("NewId");
    }

    private static void search(MainActivity a, String query) {
        SearchView sv = (SearchView) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // Passing true submits the query, so the activity's search listener runs just as when the
        // user presses search.
        sv.setQuery(query, true);
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
