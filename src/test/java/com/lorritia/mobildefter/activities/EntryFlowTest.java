/*
 * Robolectric tests of the splash, login, sign-up and drawer screens against the running backend,
 * reached through TestSupport. Each test starts with no stored person. Accounts are made fresh
 * with unique mail addresses so tests never collide. Screens are built with
 * Robolectric.buildActivity and driven with setText and performClick. Outcomes are read from
 * toasts, field errors, started intents and the backend's persons table. The started helper
 * advances the looper clock, so screens that open the next one after a delay are still caught.
 */
package com.lorritia.mobildefter.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.lorritia.mobildefter.App;
import com.lorritia.mobildefter.R;
import com.lorritia.mobildefter.TestSupport;
import com.lorritia.mobildefter.models.Person;
import com.mikepenz.materialdrawer.Drawer;
import com.selrelio.chatapp.ui.ChatListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash, login, sign up and the drawer, through the real screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EntryFlowTest {

    /**
     * The refusal text the server sends for a wrong mail or password, expected to appear as a
     * toast.
     */
    private static final String WRONG_LOGIN = "E-posta adresi veya şifre hatalı.";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noPerson() {
        // Runs before every test, so the splash sees no stored person unless a test sets one, and
        // the login test can check that nothing was stored.
        App.setPerson(null);
    }

    // ---- splash ----

    @Test
    public void splashOfflineShowsToastAndCloses() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A disconnected Wi-Fi network makes the splash take the offline path.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("İnternet bağlantınız bulunamadı, lütfen kontrol ediniz!", ShadowToast.getTextOfLatestToast());
        // The toast appears during setup, but the screen closes only after two seconds of looper
        // clock have passed; idleFor moves that clock.
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
    }

    /** The update dialog opens the version file's url only when it is a page of the store. */
    @Test
    public void splashNewerVersionAsksToUpdate() throws Exception {
        String store = "https://play.google.com/store/apps/details?id=com.lorritia.mobildefter";
        // Each pair is the URL placed in the version reply and the URL the update button must
        // open: a store page opens as it is, any other URL is replaced by the store root.
        for (String[] c : new String[][]{{store, store}, {"https://update.example/app.apk", "https://play.google.com/store"}}) {
            // The latest dialog survives from the previous round, so the wait below looks for a
            // different one.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            Activity splash;
            TestSupport.http("GET", TestSupport.BACKEND + "__version?code=22&url=" + URLEncoder.encode(c[0], "UTF-8"), null);
            try {
                splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
                TestSupport.waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
            } finally {
                // The finally block puts back code 21 and the store URL even when no dialog
                // appears, so later tests see the usual version.
                TestSupport.http("GET", TestSupport.BACKEND + "__version?code=21&url=" + URLEncoder.encode(store, "UTF-8"), null);
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertTrue(shadowOf(dialog).getMessage().toString().contains("güncelleme"));
            // After the positive button, the test expects a VIEW intent with the chosen URL and a
            // finishing splash.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(c[1], opened.getDataString());
            assertTrue(splash.isFinishing());
        }
    }

    /** No stored person, or one whose stored password the server now refuses: the login screen. */
    @Test
    public void splashWithoutUsablePersonOpensLogin() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        started(LoginActivity.class);
        // Second case: a stored person whose password "eskisifre" the server refuses also leads to
        // login.
        App.setPerson(new Person(new JSONObject().put("Person_Id", "1").put("Person_Name", "Ahmet Yılmaz"),
                "ahmet@yilmaznakliyat.example", "eskisifre", "", "", "0"));
        Robolectric.buildActivity(SplashActivity.class).setup();
        started(LoginActivity.class);
    }

    /** Person_EnakId "0" logs in with swm login, any other value with loginenak (seed account 3). */
    @Test
    public void splashWithStoredPersonLogsInAutomatically() throws Exception {
        String mail = "oto" + TestSupport.unique() + "@test.example";
        // Each row holds the id, mail, stored Person_EnakId and expected name. The first row is a
        // fresh account with "0"; the second is seed account 3 with "3". The stored name "eski"
        // must be replaced by the server's name.
        String[][] people = {{addPerson("Otomatik Giriş", mail), mail, "0", "Otomatik Giriş"},
                {"3", "ayse@kayatasimacilik.example", "3", "Ayşe Kaya"}};
        for (String[] p : people) {
            App.setPerson(new Person(new JSONObject().put("Person_Id", p[0]).put("Person_Name", "eski"),
                    p[1], "123456", "", "", p[2]));
            Robolectric.buildActivity(SplashActivity.class).setup();
            started(MainActivity.class);
            // The stored person is replaced by the server's answer
            assertEquals(p[3], App.getPerson().getPerson_Name());
            assertEquals(p[0], App.getPerson().getPerson_Id());
            assertEquals(p[2], App.getPerson().getIsEnak());
        }
    }

    // ---- login ----

    @Test
    public void loginOpensMainAndStoresPerson() throws Exception {
        String mail = "giris" + TestSupport.unique() + "@test.example";
        String id = addPerson("Giriş Deneme", mail);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.input_email, mail);
        type(login, R.id.input_password, "123456");
        login.findViewById(R.id.btn_login).performClick();
        started(MainActivity.class);
        assertTrue(login.isFinishing());
        Person person = App.getPerson();
        assertEquals(id, person.getPerson_Id());
        assertEquals(mail, person.getPerson_Email());
        // The person is also written to the "prefs" preferences under "myPerson" and is read back
        // here through the Person string constructor.
        assertEquals("Giriş Deneme", new Person(app.getSharedPreferences("prefs", 0).getString("myPerson", "")).getPerson_Name());
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsServerMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = login.findViewById(R.id.btn_login);
        button.performClick();
        String empty = login.getString(R.string.login_empty_fields);
        assertEquals(empty, ShadowToast.getTextOfLatestToast());
        assertEquals(empty, ((EditText) login.findViewById(R.id.input_email)).getError().toString());
        assertEquals(empty, ((EditText) login.findViewById(R.id.input_password)).getError().toString());
        // An enabled button shows no request started; the button is disabled while a request is in
        // flight.
        assertTrue("nothing sent", button.isEnabled());

        type(login, R.id.input_email, "ahmet@yilmaznakliyat.example");
        type(login, R.id.input_password, "yanlis");
        button.performClick();
        assertFalse(button.isEnabled());
        TestSupport.waitFor("refusal", () -> ShadowToast.showedToast(WRONG_LOGIN));
        // After the server's refusal the button is enabled again, no person id is stored and no
        // screen is started.
        assertTrue(button.isEnabled());
        assertNull(App.getPerson().getPerson_Id());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginLinksOpenFirmAndWorkerSignup() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.link_signup).performClick();
        // Both links start SignupActivity; only the workerRegistration extra tells the firm form
        // from the worker form.
        Intent firm = shadowOf(app).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), firm.getComponent().getClassName());
        assertFalse(firm.getBooleanExtra("workerRegistration", false));
        login.findViewById(R.id.link_worker_signup).performClick();
        Intent worker = shadowOf(app).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), worker.getComponent().getClassName());
        assertTrue(worker.getBooleanExtra("workerRegistration", false));
    }

    // ---- sign up ----

    @Test
    public void signupShowsFieldErrors() {
        SignupActivity s = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // Each value breaks one rule: a 3-letter name, a mail with no domain, a 5-digit phone, a
        // 5-character password and a 2-letter firm. The second password then differs from the
        // first.
        fill(s, "Ali", "ali@", "05321", "12345", "ab");
        type(s, R.id.input_password2, "54321");
        s._signupButton.performClick();
        assertEquals("Alanları kontrol ediniz", ShadowToast.getTextOfLatestToast());
        assertEquals("İsminiz en az 4 karakter olmalı", s._nameText.getError().toString());
        assertEquals("Geçerli Mail Adresi Giriniz", s._emailText.getError().toString());
        assertEquals("Telefon numarası en az 11 karakter olmalı", s._phoneText.getError().toString());
        assertEquals("Şifreniz 6 ile 15 karakter arasında olmalı", s._passwordText.getError().toString());
        assertEquals("Şifreler uyuşmuyor", s._passwordcontrolText.getError().toString());
        assertEquals("Firma ismi en az 3 karakter olmalı", s._companyText.getError().toString());
    }

    @Test
    public void signupFirmLogsInAndSameMailIsRefused() throws Exception {
        String mail = "firma" + TestSupport.unique() + "@test.example";
        SignupActivity s = Robolectric.buildActivity(SignupActivity.class).setup().get();
        fill(s, "Firma Sahibi", mail, "05321234567", "123456", "Deneme Nakliyat");
        s._signupButton.performClick();
        started(MainActivity.class);
        JSONObject row = person(mail);
        assertEquals("Deneme Nakliyat", row.getString("Person_FirmName"));
        // A firm sign-up leaves Wrkrtyp empty, and the app logs in with the new account's id.
        assertEquals("", row.getString("Wrkrtyp"));
        assertEquals(row.getString("Person_Id"), App.getPerson().getPerson_Id());

        // A second sign-up with the same mail must be refused by the server, with the button
        // re-enabled.
        SignupActivity again = Robolectric.buildActivity(SignupActivity.class).setup().get();
        fill(again, "Başka Biri", mail, "05329876543", "654321", "Başka Firma");
        again._signupButton.performClick();
        TestSupport.waitFor("refusal", () -> ShadowToast.showedToast("Bu e-posta adresiyle kayıtlı bir hesap bulunmaktadır."));
        assertTrue(again._signupButton.isEnabled());
    }

    @Test
    public void signupWorkerNeedsWorkerType() throws Exception {
        String mail = "isci" + TestSupport.unique() + "@test.example";
        Intent intent = new Intent(app, SignupActivity.class).putExtra("workerRegistration", true);
        SignupActivity s = Robolectric.buildActivity(SignupActivity.class, intent).setup().get();
        // The worker form hides the firm name field and shows the worker type spinner.
        assertEquals(View.GONE, s.textInputLayout.getVisibility());
        assertEquals(View.VISIBLE, s.workerTypeSpinner.getVisibility());
        fill(s, "İşçi Deneme", mail, "05321234567", "123456", "");
        s._signupButton.performClick();
        // refused on the phone, before anything is sent
        assertTrue(ShadowToast.showedToast("Lütfen işçi tipini seçiniz."));

        Spinner types = s.workerTypeSpinner;
        // Position 4 is stored as Wrkrtyp "4"; idleFor lets the posted selection callback run
        // before the next click.
        types.setSelection(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        s._signupButton.performClick();
        started(MainActivity.class);
        JSONObject row = person(mail);
        assertEquals("4", row.getString("Wrkrtyp"));
        assertEquals("", row.getString("Person_FirmName"));
    }

    // ---- drawer ----

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        App.setPerson(new Person(new JSONObject().put("Person_Id", "1").put("Person_Name", "Ahmet Yılmaz"),
                "ahmet@yilmaznakliyat.example", "123456", "", "", "0"));
        // The chat list needs a registered chat user
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("xmpp_jid", "1_mds@chat.ledger-app.example").commit();
        Drawer drawer = drawerOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Each pair is a drawer item identifier and the activity class its selection must start.
        Object[][] items = {{1, MainActivity.class}, {2, DeftereYaz.class}, {3, UserProfile.class},
                {4, ChatListActivity.class}, {7, AboutActivity.class}, {8, SssActivity.class},
                {9, AlinanTekliflerList.class}, {10, IslerimList.class}};
        for (Object[] item : items) {
            while (shadowOf(app).getNextStartedActivity() != null) ;
            // Passing true fires the item's click listener, as a tap would.
            drawer.setSelection((Integer) item[0], true);
            Intent next = shadowOf(app).getNextStartedActivity();
            assertNotNull("item " + item[0], next);
            assertEquals("item " + item[0], ((Class<?>) item[1]).getName(), next.getComponent().getClassName());
        }
    }

    // ---- helpers ----

    /** Idles the main looper, moving its clock on (postDelayed), until an activity of cls is started. */
    private Intent started(Class<?> cls) {
        // A one-element array lets the lambda hand the found intent back.
        Intent[] found = new Intent[1];
        TestSupport.waitFor(cls.getSimpleName() + " started", 30_000, () -> {
            // Each poll moves the clock by 100 ms, so delayed starts fire; the 30-second limit is
            // wall-clock time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Consumes and discards started intents of other classes until one matches cls.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void fill(SignupActivity s, String name, String mail, String phone, String password, String company) {
        s._nameText.setText(name);
        s._emailText.setText(mail);
        s._phoneText.setText(phone);
        s._passwordText.setText(password);
        // The same password goes into both fields, so the confirmation always matches.
        s._passwordcontrolText.setText(password);
        s._companyText.setText(company);
    }

    /** A firm account made directly on the backend (password 123456); returns its Person_Id. */
    private static String addPerson(String name, String mail) throws Exception {
        // Fixed phone and firm name; only the name and mail vary.
        return TestSupport.addPerson(name, mail, "05320000000", "Test Firma");
    }

    private static JSONObject person(String mail) throws Exception {
        // Scans the backend's persons table by Person_Mail and fails the test if no row matches.
        JSONArray persons = TestSupport.table("persons");
        for (int i = 0; i < persons.length(); i++)
            if (mail.equals(persons.getJSONObject(i).getString("Person_Mail"))) return persons.getJSONObject(i);
        throw new AssertionError("no person " + mail);
    }

    private static Drawer drawerOf(MainActivity main) throws Exception {
        // The drawer field is private, so it is read by reflection.
        Field f = MainActivity.class.getDeclaredField("drawer");
        f.setAccessible(true);
        return (Drawer) f.get(main);
    }
}
