/*
 * Application subclass that fills process-wide statics in onCreate (itself, its context and an
 * AppPreferences), then starts crash reporting, a background chat setup and job scheduling. The
 * signed-in Person is cached in a static and kept in the "prefs" file as its toString text. A
 * Volley queue is made on first use, and a location, a user list and a login string sit in plain
 * static slots. The static getters return null before onCreate runs, and getPerson and setPerson
 * need getInstance() to be set.
 */
package com.lorritia.mobildefter;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.multidex.MultiDex;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.crashlytics.android.Crashlytics;
import com.lorritia.mobildefter.models.Person;
import com.lorritia.mobildefter.utils.AppPreferences;
import com.lorritia.mobildefter.utils.DemoJobCreator;
import com.evernote.android.job.JobManager;
import com.google.android.gms.maps.model.LatLng;
import com.selrelio.chatapp.ChatLibrary;
import com.sendbird.android.model.User;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class App extends Application {

    private static String isEnak;
    private static App instance;
    private static Context context;
    private static AppPreferences sAppPreferences;

    public static AppPreferences getAppPreferences() {
        return sAppPreferences;
    }

    public static Boolean isPro() {
        return false;
    }

    public static String getProPackage() {
        return "com.lorritia.mobildefter";
    }

    private static Person person;
    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        App.context = context;
    }

    /**
     * Like users and isEnak, this is held only in memory and is null again in a new process.
     */
    private static LatLng myLoc;

    public static LatLng getMyLoc() {
        return myLoc;
    }

    public static void setMyLoc(LatLng myLoc) {
        App.myLoc = myLoc;
    }

    public static void setLoginApp(String isEnak){
        App.isEnak = isEnak;
    };

    public static String getLoginApp(){
        return isEnak;
    };

    /**
     * A null per is stored as the empty string, so getPerson in a new process then builds a Person
     * from "". commit() finishes writing before this method returns.
     */
    public static void setPerson(Person per) {
        person = per;
        SharedPreferences settings;
        settings = getInstance().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (per != null)
            editor.putString("myPerson", per.toString());
        else
            editor.putString("myPerson", "");
        editor.commit();
    }

    public static Person getPerson() {
        Person result;
        // The prefs are read only while the cache is empty. The Person built there is cached, so
        // the result is never null.
        if (person != null)
            result = person;
        else {
            SharedPreferences settings;
            settings = getInstance().getSharedPreferences("prefs", Context.MODE_PRIVATE);
            person = new Person(settings.getString("myPerson", ""));
            result = person;
        }

        return result;
    }

    public static App getInstance() {
        return instance;
    }

    private RequestQueue requestQueue;

    /**
     * The one Volley queue of the process, started on first use. Screens and services add their
     * requests here, so no call starts dispatcher threads of its own.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        return requestQueue;
    }

    public static void setInstance(App instance) {
        App.instance = instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed right after super, since it needs the attached base context.
        MultiDex.install(this);
    }
    private static List<User> users;

    public static List<User> getUsers() {
        return users;
    }

    public static void setUsers(List<User> users) {
        App.users = users;
    }

    @Override
    public void onCreate() {
        // The statics are set before anything else, so getInstance, getContext and
        // getAppPreferences return values from here on.
        sAppPreferences = new AppPreferences(this);
        context         = getApplicationContext();
        instance        = this;
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        new initChatLib().execute();
        JobManager.create(this).addJobCreator(new DemoJobCreator());
    }

    private class initChatLib extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            ChatLibrary chatLibrary = new ChatLibrary();
            // This runs on a background thread. It reads App.instance, which is set before this
            // task starts, and takes the server address from the string resources.
            chatLibrary.initialize(App.instance,getResources().getString(R.string.server),false);
            return null;
        }
    }
}
