/*
 * Robolectric tests that drive the app's background work the way Android would start it. A boot
 * broadcast schedules a tagged one-off job, and the job's platform service starts
 * UpdateLocationService. A simulated GPS fix is then sent to the backend, and a note written in
 * DeftereYaz carries the same location. Another test checks that MainActivity and the boot
 * broadcast together leave exactly one such job. The remaining tests check that the two
 * FirebaseMessagingService subclasses post notifications according to the stored notification and
 * vibration preferences and the push payload. Backend state is read through TestSupport.table, and
 * asynchronous steps are awaited with TestSupport.waitFor.
 */
package com.lorritia.mobildefter.services;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.evernote.android.job.JobManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.v21.PlatformJobService;
import com.lorritia.mobildefter.App;
import com.lorritia.mobildefter.Constants;
import com.lorritia.mobildefter.R;
import com.lorritia.mobildefter.TestSupport;
import com.lorritia.mobildefter.activities.DeftereYaz;
import com.lorritia.mobildefter.activities.MainActivity;
import com.lorritia.mobildefter.firebase.MyFirebaseMessagingService;
import com.lorritia.mobildefter.models.Person;
import com.lorritia.mobildefter.utils.DemoSyncJob;
import com.selrelio.chatapp.ui.ChatListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Background location and push notifications, each started as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * Robolectric's application for the running test; broadcasts, started and stopped services,
     * granted permissions and system services are all sent and inspected through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A fresh backend account, stored as the app's person; returns its Person_Id. */
    private String newPerson() throws Exception {
        // TestSupport.unique keeps each call's mail distinct, so lookups by this account never
        // meet rows left by another test.
        String mail = "bg" + TestSupport.unique() + "@test.example";
        String id = TestSupport.addPerson("Konum Deneme", mail, "", "");
        // The id, name and mail are joined with the same "##" separators as the fixed fields.
        // App.setPerson makes this account the current one, so the location row and the note sent
        // later carry its id, which the assertions look up.
        App.setPerson(new Person(id + "##Konum Deneme##" + mail + "##123456##-##-##0"));
        return id;
    }

    /**
     * Scans from the last row backwards, so when several rows match, the last-listed one wins;
     * returns null when none match.
     */
    private static JSONObject row(String table, String key, String value) throws Exception {
        JSONArray rows = TestSupport.table(table);
        for (int i = rows.length() - 1; i >= 0; i--)
            if (value.equals(rows.getJSONObject(i).optString(key))) return rows.getJSONObject(i);
        return null;
    }

    /**
     * Wraps row for use inside waitFor lambdas, which cannot throw checked exceptions; any failure
     * reading the table becomes an AssertionError and fails the test at once.
     */
    private static boolean has(String table, String key, String value) {
        try {
            return row(table, key, value) != null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Types a district and takes the first suggestion, as a tap on the drop-down does. */
    private static void pickDistrict(AutoCompleteTextView field, String typed) {
        field.setText(typed);
        // Suggestions only exist once the adapter has filtered the typed text, so the first item
        // is read only after the count is above zero.
        TestSupport.waitFor("suggestions for " + typed, () -> field.getAdapter().getCount() > 0);
        // Writing the suggestion's full text mimics the tap; idling the main looper afterwards
        // runs the queued text-change work before the next field is filled.
        field.setText(field.getAdapter().getItem(0).toString());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void bootSchedulesJobWhoseServiceSendsTheLocationThatNotesCarry() throws Exception {
        String id = newPerson();
        // Clearing the stored location means the latitude check further down can only pass if the
        // service itself set it.
        App.setMyLoc(null);
        // Removes job requests left by earlier tests, so the tag's request set starts empty and
        // the size check of 1 counts only this boot's job.
        JobManager.instance().cancelAll();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.waitFor("job scheduled", () -> !JobManager.instance().getAllJobRequestsForTag(DemoSyncJob.TAG).isEmpty());
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag(DemoSyncJob.TAG);
        assertEquals(1, requests.size());
        JobRequest request = requests.iterator().next();
        // The job's start delay is 15 minutes in milliseconds: 15 × 60,000 = 900,000 ms.
        assertEquals(15 * 60_000L, request.getStartMs());

        // The platform's JobScheduler calls the library's JobService with the scheduled job id.
        PlatformJobService jobService = Robolectric.buildService(PlatformJobService.class).create().get();
        // Only the job id matters here, because the library finds the scheduled request by it; the
        // remaining constructor arguments are empty.
        jobService.onStartJob(new JobParameters(null, null, request.getJobId(), new PersistableBundle(), Bundle.EMPTY,
                null, 0, false, false, false, null, null, null));
        // The job runs off the test thread, so the test polls until the shadow reports that
        // jobFinished was called.
        TestSupport.waitFor("job finished", () -> shadowOf(jobService).getIsJobFinished());
        assertTrue("a one-off job is gone once run", JobManager.instance().getAllJobRequestsForTag(DemoSyncJob.TAG).isEmpty());
        // The job's work is visible only as the service Intent it started; that same Intent is
        // used below to build the service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateLocationService.class.getName(), started.getComponent().getClassName());

        // Granted before the service is created, so its startup already sees fine location as
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Start flags 0 and start id 1. Idling the main looper afterwards lets any work the
        // service posted run before the fix arrives.
        Robolectric.buildService(UpdateLocationService.class, started).create().startCommand(0, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.99);
        fix.setLongitude(29.03);
        fix.setTime(System.currentTimeMillis());
        // The shadow LocationManager hands this fix to the listeners registered with it, which is
        // how the service receives a location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        // The backend row is keyed by this person's id. Its coordinates are compared as strings,
        // so exactly "40.99" and "29.03" must be stored.
        TestSupport.waitFor("locinsert kept", () -> has("locations", "Pid", id));
        assertEquals(40.99, App.getMyLoc().latitude, 1e-9);
        JSONObject loc = row("locations", "Pid", id);
        assertEquals("40.99", loc.getString("lat"));
        assertEquals("29.03", loc.getString("long"));
        // Once sent, the service stops and the next run is scheduled again.
        assertEquals(UpdateLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(DemoSyncJob.TAG).size());

        // DeftereYaz sends a note with that location.
        DeftereYaz yaz = Robolectric.buildActivity(DeftereYaz.class).setup().get();
        pickDistrict(yaz.findViewById(R.id.fromCity), "Kadıköy");
        pickDistrict(yaz.findViewById(R.id.targetCity), "Üsküdar");
        ((Spinner) yaz.findViewById(R.id.durum_spinner)).setSelection(1);
        // The unique text is what identifies this note's row in the notes table.
        String details = "Konum notu " + TestSupport.unique();
        ((EditText) yaz.findViewById(R.id.details)).setText(details);
        yaz.findViewById(R.id.btn_save).performClick();
        TestSupport.waitFor("note stored", () -> has("notes", "Note", details));
        JSONObject note = row("notes", "Note", details);
        // The note's latitude and longitude match the fix simulated above, showing that DeftereYaz
        // sends the location the service stored.
        assertEquals("40.99", note.getString("Latitude"));
        assertEquals("29.03", note.getString("Longitude"));
    }

    @Test
    public void mainScreenAndBootKeepOneLocationJob() throws Exception {
        newPerson();
        // Cancels earlier jobs so that creating MainActivity alone must account for the single
        // request counted next.
        JobManager.instance().cancelAll();
        Robolectric.buildActivity(MainActivity.class).setup();
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag(DemoSyncJob.TAG);
        assertEquals(1, requests.size());
        // The delay comes from Constants.LOCATION_UPDATE_MINS; for example, 15 minutes gives
        // 900,000 ms, matching the boot test's value.
        assertEquals(Constants.LOCATION_UPDATE_MINS * 60_000L, requests.iterator().next().getStartMs());

        // A boot after the main screen has scheduled its job must not add a second request under
        // the tag.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(DemoSyncJob.TAG).size());
    }

    /**
     * Every push carries a "from" value; the varargs are read as key/value pairs. For example,
     * push("message", "X", "type", "offer") gives from, message=X and type=offer. An odd count
     * throws ArrayIndexOutOfBoundsException.
     */
    private static Bundle push(String... extras) {
        Bundle b = new Bundle();
        b.putString("from", "1234567890");
        for (int i = 0; i < extras.length; i += 2) b.putString(extras[i], extras[i + 1]);
        return b;
    }

    /**
     * commit writes synchronously, so a service created right after reads the new values.
     */
    private void settings(boolean notifications, boolean vibrate) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("notifications", notifications).putBoolean("notifications_vibrate", vibrate).commit();
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns every notification posted so far in this test; counts add up across receive calls,
     * which the settings test relies on.
     */
    private List<Notification> posted() {
        return shadowOf(manager()).getAllNotifications();
    }

    /** Whether the last notification vibrates: from Android 8 its channel decides, and it must exist to be shown. */
    private boolean vibrates() {
        // Always inspects the most recently posted notification, so each call checks the push just
        // received.
        NotificationChannel channel = manager().getNotificationChannel(posted().get(posted().size() - 1).getChannelId());
        assertNotNull("notification without an existing channel is not shown", channel);
        return channel.shouldVibrate();
    }

    private static void receive(Class<? extends FirebaseMessagingService> cls, Bundle push) {
        // Creates the service and calls onMessageReceived directly with a RemoteMessage built from
        // the bundle, which is how the platform delivers a data message.
        Robolectric.buildService(cls).create().get().onMessageReceived(new RemoteMessage(push));
    }

    @Test
    public void pushPostsNotificationThatOpensMainActivity() {
        settings(true, true);
        // The main app's service reads its text from the "message" key.
        receive(MyFirebaseMessagingService.class, push("message", "Yeni teklif geldi", "type", "offer"));

        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals("Yeni teklif geldi", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(vibrates());
        // Android 12+ refuses a PendingIntent without a mutability flag (target 31+).
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("message", open.getStringExtra("todo"));
        assertEquals("Yeni teklif geldi", open.getStringExtra("msg"));
        assertEquals("offer", open.getStringExtra("type"));
    }

    @Test
    public void chatPushPostsThroughUtilsAndOpensChatList() {
        settings(true, true);
        // The chat library's service reads its text from the "data" key instead of "message".
        receive(com.selrelio.chatapp.firebase.MyFirebaseMessagingService.class, push("data", "Yük hâlâ duruyor mu?", "type", "chat"));

        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals("Yük hâlâ duruyor mu?", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(vibrates());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("chat", open.getStringExtra("type"));
    }

    @Test
    public void notificationSettingsAndPayloadDecideWhatIsPosted() {
        settings(true, false);
        // With notifications on but vibration off, the service still posts, and the channel it
        // posts to does not vibrate.
        receive(MyFirebaseMessagingService.class, push("message", "Sessiz"));
        assertEquals(1, posted().size());
        assertFalse(vibrates());
        // The second service posts too, bringing the test's running count to 2.
        receive(com.selrelio.chatapp.firebase.MyFirebaseMessagingService.class, push("data", "Sessiz sohbet"));
        assertEquals(2, posted().size());
        assertFalse(vibrates());

        // A push with a notification body only (no data payload) posts nothing of the app's own.
        receive(MyFirebaseMessagingService.class, push("gcm.notification.body", "Sadece bildirim"));
        assertEquals(2, posted().size());

        // With notifications off, neither service posts, so the count stays at the 2 posted
        // earlier.
        settings(false, true);
        receive(MyFirebaseMessagingService.class, push("message", "Kapalı"));
        receive(com.selrelio.chatapp.firebase.MyFirebaseMessagingService.class, push("data", "Kapalı"));
        assertEquals(2, posted().size());
    }
}
