package com.lorritia.mobildefter.main6tmp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.lorritia.mobildefter.App;
import com.lorritia.mobildefter.R;
import com.lorritia.mobildefter.activities.AppActivity2;
import com.lorritia.mobildefter.activities.LoginActivity;
import com.lorritia.mobildefter.activities.MainActivity;
import com.lorritia.mobildefter.fragments.HaritaFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Main6SmokeTest {

    static void waitFor(BooleanSupplier c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!c.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(c.getAsBoolean());
    }

    @Test
    public void login() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button b = a.findViewById(R.id.btn_login);
        b.performClick();
        assertEquals("E-posta ve şifrenizi giriniz", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.input_email)).setText("ahmet@yilmaznakliyat.example");
        ((EditText) a.findViewById(R.id.input_password)).setText("yanlis");
        b.performClick();
        waitFor(() -> "E-posta adresi veya şifre hatalı.".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) a.findViewById(R.id.input_password)).setText("123456");
        b.performClick();
        waitFor(() -> { Intent n = shadowOf(a).peekNextStartedActivity(); return n != null && n.getComponent().getClassName().endsWith("MainActivity"); });
        assertEquals("1", App.getPerson().getPerson_Id());
        a.findViewById(R.id.link_worker_signup).performClick();
        Intent n;
        do { n = shadowOf(a).getNextStartedActivity(); } while (n != null && !n.getComponent().getClassName().endsWith("SignupActivity"));
        assertTrue(n.getBooleanExtra("workerRegistration", false));
    }

    @Test
    public void main() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final MainActivity m = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("todo", "message")).setup().get();
        Intent chat = shadowOf(m).getNextStartedActivity();
        System.out.println("after create: " + chat);
        waitFor(() -> m.getBosarac_driverList().size() > 0);
        HaritaFragment h = (HaritaFragment) m.getSupportFragmentManager().findFragmentByTag("harita");
        Field f = HaritaFragment.class.getDeclaredField("mMap");
        f.setAccessible(true);
        waitFor(() -> { try { return f.get(h) != null; } catch (Exception e) { return false; } });
        GoogleMap map = (GoogleMap) f.get(h);
        waitFor(() -> map.getMarkers().size() == m.getBosarac_driverList().size());
        System.out.println("markers: " + map.getMarkers().size());
        Marker mk = map.getMarkers().get(0);
        System.out.println("title " + mk.getTitle());
        while (shadowOf(m).getNextStartedActivity() != null) {}
        assertTrue(map.performInfoWindowClick(mk));
        Intent d = shadowOf(m).getNextStartedActivity();
        assertEquals(AppActivity2.class.getName(), d.getComponent().getClassName());
        assertNotNull(d.getStringExtra("NoteId"));
        System.out.println("extras " + d.getExtras());
        // my location
        App.setMyLoc(null);
        m.goToMyLocation();
        assertEquals("Konumunuz henüz alınamadı, lütfen konum servislerinizi açınız", ShadowToast.getTextOfLatestToast());
        App.setMyLoc(new LatLng(41.0, 29.0));
        m.goToMyLocation();
        assertEquals(41.0, map.getCameraPosition().target.latitude, 0.001);
        // search
        m.search("Demir");
        waitFor(() -> map.getMarkers().size() > 0 && m.getBosarac_driverList().size() == 1);
        System.out.println("search " + m.getBosarac_driverList().get(0).getDriverFirmName());
        // menu inflated
        assertNotNull(((android.support.v7.widget.Toolbar) m.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView());
        MainActivity.setResultsMessage(true);
        assertEquals(android.view.View.VISIBLE, m.findViewById(R.id.noResults).getVisibility());
        // detail screen
        Activity det = Robolectric.buildActivity(AppActivity2.class, d).setup().get();
        System.out.println("AppActivity2 ok " + ((android.widget.TextView) det.findViewById(R.id.app_apk)).getText());
    }

    @Test
    public void splashStoredPerson() throws Exception {
        App.setPerson(new com.lorritia.mobildefter.models.Person("2##Mehmet Demir##mehmet@demirlojistik.example##123456##uuid##x##0"));
        final com.lorritia.mobildefter.activities.SplashActivity s = Robolectric.buildActivity(com.lorritia.mobildefter.activities.SplashActivity.class).setup().get();
        long end = System.currentTimeMillis() + 20000;
        Intent n = null;
        while (n == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            n = shadowOf(s).getNextStartedActivity();
            Thread.sleep(10);
        }
        System.out.println("splash -> " + n);
        assertEquals(MainActivity.class.getName(), n.getComponent().getClassName());
    }
}
