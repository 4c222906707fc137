/*
 * Robolectric tests of ledger notes, price requests, job and offer lists with their detail
 * screens, rating, profile editing, photo upload and the list filters, run against the backend.
 * setUp makes a fresh firm account, stores it as the current person and sets a fixed location. The
 * helpers create notes, jobs and offers directly with swm commands. Each test arranges its data on
 * the server, drives the real screens, then checks both the views and the backend tables through
 * row and waitForRow.
 */
package com.lorritia.mobildefter.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.lorritia.mobildefter.App;
import com.lorritia.mobildefter.R;
import com.lorritia.mobildefter.TestSupport;
import com.lorritia.mobildefter.adapters.AppAdapterAracIhale;
import com.lorritia.mobildefter.adapters.AppAdapterYukIhale;
import com.lorritia.mobildefter.models.Person;
import com.yalantis.ucrop.UCrop;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.lorritia.mobildefter.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ledger notes, job requests, job and offer lists, rating, profile and the offer filter, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LedgerJobsTest {

    /**
     * me is the Person_Id of the account made in setUp, and myMail is that account's mail.
     */
    private String me, myMail;

    @Before
    public void setUp() throws Exception {
        myMail = "tc" + TestSupport.unique() + "@firm.example";
        me = firm("Ben", myMail);
        // The id comes first in the '##'-separated Person string, and the password 123456 matches
        // the account addPerson made.
        App.setPerson(new Person(me + "##Ben##m##123456##c####0"));
        App.setMyLoc(new LatLng(40.99, 29.03));
    }

    // ---- helpers ----

    private static JSONObject post(String... kv) throws Exception {
        Map<String, String> p = new LinkedHashMap<>();
        // Arguments are read as key, value pairs; the LinkedHashMap keeps them in the order given,
        // and an odd count throws.
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return TestSupport.post(p);
    }

    private static JSONObject first(JSONObject reply) throws Exception {
        // The first row of the reply's data.V array.
        return reply.getJSONObject("data").getJSONArray("V").getJSONObject(0);
    }

    /** A new firm account; returns its Person_Id. */
    private static String firm(String name) throws Exception {
        return firm(name, "tc" + TestSupport.unique() + "@firm.example");
    }

    private static String firm(String name, String mail) throws Exception {
        // The phone is "0530" plus the name's length, so firm("Ben") gets "05303" and "Ben
        // Nakliyat". The profile test checks both.
        return TestSupport.addPerson(name, mail, "0530" + name.length(), name + " Nakliyat");
    }

    private static String note(String owner, String text) throws Exception {
        // Notes are saved with Type 1, places 1 and 7, and the setUp location.
        return first(post("swm", "noteadd", "UserId", owner, "Type", "1", "FromPlace", "1", "ToPlace", "7",
                "Note", text, "Lat", "40.99", "Longi", "29.03")).getString("NewId");
    }

    /** Another firm asks a price for the note (as IsVerActivity sends it); returns the job's Id. */
    private static String job(String firm, String noteId, String price, String room) throws Exception {
        // Only the firm, note, price and room vary; distances, floors and dates are fixed.
        return first(post("swm", "jobfortruck_add", "PersonId", firm, "NoteId", noteId, "price", price, "dist1", "1",
                "dist2", "7", "room", room, "floor1", "0", "floor2", "2", "dt1", "2025.07.01", "dt2", "2025.07.02")).getString("NewId");
    }

    private static String offer(String firm, String noteId) throws Exception {
        return first(post("swm", "truckforjob_add", "PersonId", firm, "NoteId", noteId)).getString("NewId");
    }

    private static void waitForRow(String what, String table, String key, String value, String field, String expected) {
        waitFor(what, () -> {
            try {
                JSONObject r = row(table, key, value);
                // optString gives "" for a missing field, so a row without the field never matches
                // a non-empty expected value.
                return r != null && expected.equals(r.optString(field));
            } catch (Exception e) {
                // A failing table read fails the test instead of counting as not yet.
                throw new AssertionError(e);
            }
        });
    }

    /** Waits for the list's cards and taps the one whose view {@code id} shows {@code text}; returns the started detail intent. */
    private static Intent tapCard(RecyclerView list, int id, String text) {
        // Waits for data, then idles so the list lays out its children; only attached children are
        // searched, so a card not laid out is not found.
        waitFor("cards", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (text.equals(((TextView) card.findViewById(id)).getText().toString())) {
                card.performClick();
                // The returned intent is used by the tests to build the detail screen.
                return nextStarted();
            }
        }
        throw new AssertionError("no card showing " + text);
    }

    /** Answers the confirmation dialog with yes and waits until the detail screen closes. */
    private static void confirm(Activity detail) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("detail closed", detail::isFinishing);
        // The detail closes only after the server's answer, which must be the success toast.
        assertEquals("İşlem Başarılı", ShadowToast.getTextOfLatestToast());
    }

    private static JSONObject row(String table, String key, String value) throws Exception {
        JSONArray rows = TestSupport.table(table);
        for (int i = 0; i < rows.length(); i++)
            if (value.equals(rows.getJSONObject(i).optString(key))) return rows.getJSONObject(i);
        // Returns the first row whose key matches, or null when none does.
        return null;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next screen started, once the screen's fixed 3 s progress dialog is over. */
    private static Intent awaitStarted() {
        Intent[] got = new Intent[1];
        waitFor("next screen", () -> {
            // Each poll moves the clock by 500 ms, so the 3 s dialog ends after about six polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return (got[0] = nextStarted()) != null;
        });
        return got[0];
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Types into a suggestion field and waits until the backend's suggestions are its adapter. */
    private static void suggest(AutoCompleteTextView field, String typed, String expected) {
        field.setText(typed);
        // Suggestions arrive from the backend after typing, and matching the first item's text
        // makes sure they belong to this input rather than an earlier one.
        waitFor("suggestions for " + typed, () -> field.getAdapter() != null && field.getAdapter().getCount() > 0
                && field.getAdapter().getItem(0).toString().equals(expected));
    }

    /** Picks the given row of the shown suggestions, as a tap on the drop-down does. */
    private static void pick(AutoCompleteTextView field, int position) {
        // The drop-down must be showing for setListSelection to take effect; performCompletion
        // then takes the selected row.
        field.showDropDown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        field.setListSelection(position);
        field.performCompletion();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- ledger note ----

    @Test
    public void ledgerNoteIsSavedAndListed() throws Exception {
        DeftereYaz a = start(DeftereYaz.class, new Intent());
        AutoCompleteTextView from = a.findViewById(R.id.fromCity), to = a.findViewById(R.id.targetCity);
        EditText details = a.findViewById(R.id.details);
        View save = a.findViewById(R.id.btn_save);

        // several suggestions: the one picked is the one saved
        suggest(from, "İst", "Kadıköy / İstanbul");
        // More than one suggestion makes picking row 0 a real choice.
        assertTrue(from.getAdapter().getCount() > 1);
        TextView item = (TextView) from.getAdapter().getView(0, null, null);
        int bg = ((ColorDrawable) from.getDropDownBackground()).getColor();
        // The gap in luminance between the drop-down background and the item text must exceed 0.5;
        // the cast needs a ColorDrawable background.
        assertTrue("suggestions readable", Math.abs(Color.luminance(bg) - Color.luminance(item.getCurrentTextColor())) > 0.5);
        pick(from, 0);
        assertEquals("Kadıköy / İstanbul", from.getText().toString());
        suggest(to, "Çank", "Çankaya / Ankara");
        pick(to, 0);

        // The save rules are checked in order: empty details, then no status chosen, then no
        // location.
        save.performClick();
        assertEquals("Detay boş olamaz", details.getError().toString());
        assertEquals("Kayıt Başarısız", ShadowToast.getTextOfLatestToast());

        details.setText("Boş kamyon, 10 ton");
        save.performClick();
        assertEquals("Lütfen durumunuzu seçiniz!", ShadowToast.getTextOfLatestToast());

        ((Spinner) a.findViewById(R.id.durum_spinner)).setSelection(2);
        App.setMyLoc(null);
        save.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Konumunuz tespit edilemedi"));

        App.setMyLoc(new LatLng(40.99, 29.03));
        save.performClick();
        // Key and field are both Person_Id, so this waits only for the note to exist.
        waitForRow("note saved", "notes", "Person_Id", me, "Person_Id", me);
        JSONObject n = row("notes", "Person_Id", me);
        assertEquals("2", n.getString("Type"));
        // The picked places are stored as ids "1" and "7", while notelist gives back their names.
        assertEquals("1", n.getString("FromPlace"));
        assertEquals("7", n.getString("ToPlace"));
        Intent main = awaitStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        JSONArray listed = post("swm", "notelist", "PersonId", me).getJSONArray("data");
        assertEquals(1, listed.length());
        assertEquals("Kadıköy / İstanbul", listed.getJSONObject(0).getString("FromPlace"));
        assertEquals("Boş kamyon, 10 ton", listed.getJSONObject(0).getString("Note"));
    }

    // ---- job request ----

    @Test
    public void priceRequestIsSent() throws Exception {
        String owner = firm("Sahip"), noteId = note(owner, "Boş araç");
        IsVerActivity a = start(IsVerActivity.class, new Intent().putExtra("NoteId", noteId));
        ((EditText) a.findViewById(R.id.tasima_fiyati)).setText("2500");

        AutoCompleteTextView from = a.findViewById(R.id.bulundugu_ilce), to = a.findViewById(R.id.gidecegi_ilce);
        suggest(from, "Üsk", "Üsküdar / İstanbul");
        pick(from, 0);
        suggest(to, "Ank", "Çankaya / Ankara");
        // Position 1 takes the second suggestion, "Keçiören / Ankara".
        pick(to, 1);
        assertEquals("Keçiören / Ankara", to.getText().toString());

        EditText d1 = a.findViewById(R.id.etxt_fromdate);
        long t = SystemClock.uptimeMillis();
        // A touch-down on the date field opens the date picker.
        d1.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        // The month is zero-based, so 6 is July and the field shows "2025.07.20".
        dlg.updateDate(2025, 6, 20);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2025.07.20", d1.getText().toString());

        ((Spinner) a.findViewById(R.id.oda_sayisi)).setSelection(3);
        ((Spinner) a.findViewById(R.id.gidecegi_kat_sayisi)).setSelection(2);
        a.findViewById(R.id.imageButton_teklif).performClick();
        // Status "0" marks the new request as not yet answered.
        waitForRow("job saved", "jobs", "PersonId", me, "Status", "0");
        JSONObject j = row("jobs", "PersonId", me);
        assertEquals(noteId, j.getString("NoteId"));
        assertEquals("2500", j.getString("Price"));
        // Üsküdar is stored as dist1 "2" and Keçiören as dist2 "8"; Floor1 stays at its first
        // position, "0".
        assertEquals("2", j.getString("dist1"));
        assertEquals("8", j.getString("dist2"));
        assertEquals("3", j.getString("Room"));
        assertEquals("0", j.getString("Floor1"));
        assertEquals("2", j.getString("Floor2"));
        assertEquals("2025.07.20", j.getString("dt1"));
        // Sending opens IslerimList after the progress dialog.
        assertEquals(IslerimList.class.getName(), awaitStarted().getComponent().getClassName());
    }

    // ---- my jobs ----

    @Test
    public void myJobsAcceptRejectThenRate() throws Exception {
        String other = firm("Veren"), noteId = note(me, "Boş araç");
        // Two requests from the same firm on my note differ in price, so their cards are told
        // apart by the price text.
        String yes = job(other, noteId, "1800", "3"), no = job(other, noteId, "900", "1");

        AracTeklifDetail d = start(AracTeklifDetail.class, tapCard(
                start(IslerimList.class, new Intent()).findViewById(R.id.driverList), R.id.tasima_fiyati, "1800"));
        assertEquals("Veren Nakliyat", ((TextView) d.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("3", ((TextView) d.findViewById(R.id.oda_sayisi)).getText().toString());
        d.findViewById(R.id.btnIsiAl).performClick();
        confirm(d);
        // Accepting sets Status "1", and rejecting sets Status "2".
        waitForRow("job accepted", "jobs", "Id", yes, "Status", "1");

        d = start(AracTeklifDetail.class, tapCard(
                start(IslerimList.class, new Intent()).findViewById(R.id.driverList), R.id.tasima_fiyati, "900"));
        d.findViewById(R.id.btnIsiReddet).performClick();
        confirm(d);
        waitForRow("job rejected", "jobs", "Id", no, "Status", "2");

        // accepted: no more accept / reject, the other firm can be rated
        d = start(AracTeklifDetail.class, tapCard(
                start(IslerimList.class, new Intent()).findViewById(R.id.driverList), R.id.tasima_fiyati, "1800"));
        // An accepted job hides the accept and reject buttons and shows rating instead.
        assertEquals(View.GONE, d.findViewById(R.id.teklifBtnLayout).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.ratingLayout).getVisibility());
        d.findViewById(R.id.rateDriver).performClick();
        Intent rate = nextStarted();
        assertEquals(RatingActivity.class.getName(), rate.getComponent().getClassName());
        RatingActivity r = start(RatingActivity.class, rate);
        assertEquals("Veren Nakliyat", ((TextView) r.findViewById(R.id.firm)).getText().toString());
        // TFirm carries the other firm's id to the rating screen.
        assertEquals(other, rate.getStringExtra("TFirm"));
    }

    // ---- received offers ----

    @Test
    public void receivedOffersAcceptReject() throws Exception {
        // Two offers from firm Alan on two of my notes, told apart by the note text shown in
        // txtFromCity.
        String a = firm("Alan"), yes = offer(a, note(me, "Kadıköy yükü")), no = offer(a, note(me, "Bakırköy yükü"));

        YukTeklifDetail d = start(YukTeklifDetail.class, tapCard(
                start(AlinanTekliflerList.class, new Intent()).findViewById(R.id.appList), R.id.txtFromCity, "Kadıköy yükü"));
        assertEquals("Alan Nakliyat", ((TextView) d.findViewById(R.id.tv_name)).getText().toString());
        d.findViewById(R.id.btnIsiAl).performClick();
        confirm(d);
        waitForRow("offer accepted", "offers", "Id", yes, "Status", "1");

        d = start(YukTeklifDetail.class, tapCard(
                start(AlinanTekliflerList.class, new Intent()).findViewById(R.id.appList), R.id.txtFromCity, "Bakırköy yükü"));
        d.findViewById(R.id.btnIsiReddet).performClick();
        confirm(d);
        waitForRow("offer rejected", "offers", "Id", no, "Status", "2");
    }

    // ---- rating ----

    @Test
    public void ratingNeedsAScoreThenIsSent() throws Exception {
        String other = firm("Puan"), noteId = note(me, "Boş araç");
        RatingActivity r = start(RatingActivity.class, new Intent().putExtra("TFirm", other).putExtra("NoteId", noteId)
                .putExtra("RateType", "1").putExtra("OfferFirm", "Puan Nakliyat"));
        View send = r.findViewById(R.id.button1);
        send.performClick();
        // Sending with no stars is refused on the phone.
        assertEquals("Bir değerlendirme puanı giriniz.", ShadowToast.getTextOfLatestToast());

        ((RatingBar) r.findViewById(R.id.ratingBar1)).setRating(4);
        // Four stars are labelled "İyi".
        assertEquals("İyi", ((TextView) r.findViewById(R.id.ratingText)).getText().toString());
        ((EditText) r.findViewById(R.id.commentText)).setText("Zamanında geldi");
        send.performClick();
        waitFor("rating screen closed", r::isFinishing);
        assertEquals("Değerlendirmeniz kaydedildi.", ShadowToast.getTextOfLatestToast());
        JSONObject row = row("ratings", "tfirm", other);
        assertEquals(me, row.getString("ffirm"));
        // The rating reaches the backend as the float text "4.0", with my id as ffirm.
        assertEquals("4.0", row.getString("rting"));
        assertEquals("Zamanında geldi", row.getString("comnt"));
    }

    // ---- profile ----

    @Test
    public void profileEditsAndPhotoUpload() throws Exception {
        UserProfile p = start(UserProfile.class, new Intent());
        TextView mail = p.findViewById(R.id.userMail);
        waitFor("profile shown", () -> myMail.equals(mail.getText().toString()));
        // The phone "05303" comes from firm("Ben").
        assertEquals("0530" + "Ben".length(), ((TextView) p.findViewById(R.id.userPhone)).getText().toString());
        assertEquals("Ben Nakliyat", ((TextView) p.findViewById(R.id.userFirmName)).getText().toString());

        String newMail = "tc" + TestSupport.unique() + "@yeni.example";
        // Each edit opens its field, saves, and waits until the shown text changes; the rows are
        // then checked on the backend.
        edit(p, R.id.editPhoneBtn, R.id.editUserPhone, "05551234567", R.id.savePhoneBtn, R.id.userPhone);
        edit(p, R.id.editMailBtn, R.id.editUserMail, newMail, R.id.saveMailBtn, R.id.userMail);
        edit(p, R.id.editFirmBtn, R.id.editUserFirmName, "Yeni Lojistik", R.id.saveFirmBtn, R.id.userFirmName);
        JSONObject u = row("persons", "Person_Id", me);
        assertEquals("05551234567", u.getString("Person_Phone"));
        assertEquals(newMail, u.getString("Person_Mail"));
        assertEquals("Yeni Lojistik", u.getString("Person_FirmName"));

        // photo: camera -> crop -> upload
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        p.findViewById(R.id.profileImage).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The test writes the picture the camera would write to the EXTRA_OUTPUT path, then
        // returns RESULT_OK.
        writeJpeg(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 64, 48);
        shadowOf(p).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        // The crop screen follows the camera result under UCrop's request code.
        ShadowActivity.IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        writeJpeg(cropped.getPath(), 8, 8);    // small: the backend stand-in chokes on a large imgarry
        shadowOf(p).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        waitFor("photo uploaded", () -> {    // Picasso batches on the (fake) clock: let it run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return (me + "_pic.png").equals(App.getPerson().getPerson_Img());
        });
        // The stored name is the id plus "_pic.png", both on the person row and in the images
        // table with a non-zero size.
        assertEquals(me + "_pic.png", row("persons", "Person_Id", me).getString("Person_Img"));
        assertTrue(row("images", "name", me + "_pic.png").getInt("bytes") > 0);
    }

    private static void edit(Activity p, int editBtn, int field, String value, int saveBtn, int shown) {
        // The edit button reveals the field, and the save button sends it; the helper returns once
        // the shown text equals the value.
        p.findViewById(editBtn).performClick();
        ((EditText) p.findViewById(field)).setText(value);
        p.findViewById(saveBtn).performClick();
        waitFor("saved " + value, () -> value.equals(((TextView) p.findViewById(shown)).getText().toString()));
    }

    private static void writeJpeg(String path, int w, int h) throws Exception {
        // A small solid-colour image saved as JPEG at quality 90.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    // ---- offer list filter ----

    @Test
    public void offerListsFilterByRooms() throws Exception {
        String other = firm("Filtre"), noteId = note(me, "Boş araç");
        // Two requests with rooms "3" and "1" and one offer, all on the same note.
        job(other, noteId, "1500", "3");
        job(other, noteId, "700", "1");
        offer(other, noteId);
        // The list filters show or hide this view of MainActivity, so the screen is built first to
        // read it.
        View noResults = start(MainActivity.class, new Intent()).findViewById(R.id.noResults);

        RecyclerView jobs = start(IslerimList.class, new Intent()).findViewById(R.id.driverList);
        waitFor("jobs", () -> jobs.getAdapter() != null && jobs.getAdapter().getItemCount() == 2);
        AppAdapterAracIhale ad = (AppAdapterAracIhale) jobs.getAdapter();
        // Filter "3" leaves 1 request, "5" leaves none and shows noResults, and "" brings both
        // back.
        filter(ad.getFilter(), "3", ad, 1);
        assertEquals(View.GONE, noResults.getVisibility());
        filter(ad.getFilter(), "5", ad, 0);
        assertEquals(View.VISIBLE, noResults.getVisibility());
        filter(ad.getFilter(), "", ad, 2);    // always from the whole list, not the last result
        assertEquals(View.GONE, noResults.getVisibility());

        RecyclerView offers = start(AlinanTekliflerList.class, new Intent()).findViewById(R.id.appList);
        waitFor("offers", () -> offers.getAdapter() != null && offers.getAdapter().getItemCount() == 1);
        AppAdapterYukIhale yd = (AppAdapterYukIhale) offers.getAdapter();
        // Filter "3" leaves no offer, and noResults is shown again.
        filter(yd.getFilter(), "3", yd, 0);
        assertEquals(View.VISIBLE, noResults.getVisibility());
    }

    private static void filter(Filter f, String q, RecyclerView.Adapter<?> ad, int expected) {
        // Filtering finishes asynchronously, so the helper waits on the item count rather than
        // checking at once.
        f.filter(q);
        waitFor("filtered by " + q, () -> ad.getItemCount() == expected);
    }

    // ---- refusals of the server reach the user ----

    @Test
    public void refusedEditAndSelfRatingAreReported() throws Exception {
        UserProfile p = start(UserProfile.class, new Intent());
        waitFor("profile shown", () -> myMail.equals(((TextView) p.findViewById(R.id.userMail)).getText().toString()));
        p.findViewById(R.id.editMailBtn).performClick();
        ((EditText) p.findViewById(R.id.editUserMail)).setText("ahmet@yilmaznakliyat.example");    // a seed account's
        p.findViewById(R.id.saveMailBtn).performClick();
        // The server refuses the taken mail; the edit layout stays open, and both the shown and
        // stored mail keep the old value.
        waitFor("refusal", () -> "Değişiklik yaparken bir hata oluştu!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, p.findViewById(R.id.editMailLayout).getVisibility());
        assertEquals(myMail, ((TextView) p.findViewById(R.id.userMail)).getText().toString());
        assertEquals(myMail, row("persons", "Person_Id", me).getString("Person_Mail"));

        // Rating one's own firm is refused: the error toast appears and no rating row is stored.
        RatingActivity r = start(RatingActivity.class, new Intent().putExtra("TFirm", me).putExtra("NoteId", "0")
                .putExtra("RateType", "2").putExtra("OfferFirm", "Ben Nakliyat"));
        ((RatingBar) r.findViewById(R.id.ratingBar1)).setRating(5);
        r.findViewById(R.id.button1).performClick();
        waitFor("rating screen closed", r::isFinishing);
        assertEquals("Bir Hata Oluştu", ShadowToast.getTextOfLatestToast());
        assertEquals(null, row("ratings", "tfirm", me));
    }
}
