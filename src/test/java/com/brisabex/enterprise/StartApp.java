/*
 * Starts the app under Robolectric from the package's launch intent, with the BackendServer rule
 * serving the API. It waits until the first screen starts another activity, then opens that one
 * and prints the screen names, the backend's registered tokens and the WebView's last loaded
 * address. Every screen goes through open, which turns an intent's component class name into an
 * activity class and runs it to the resumed state.
 */
package com.brisabex.enterprise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.brisabex.enterprise.stubs.BackendServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app from its launcher activity against stubs/ and prints each screen:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent needs a component; asSubclass throws ClassCastException if the named class is
        // not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so work done in onCreate, such
        // as loadUrl, has already happened.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Screen: " + activity.getLocalClassName());
        return activity;
    }

    @Rule
    public final BackendServer backend = new BackendServer();

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        // Waiting.until runs the main looper while network replies arrive on other threads, and
        // fails after its step limit.
        Waiting.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        System.out.println("Backend: registered tokens " + backend.tokens);
        // getNextStartedActivity removes the intent it returns; the peek above leaves it in place.
        Activity home = open(shadowOf(splash).getNextStartedActivity());
        System.out.println("Splash finished: " + splash.isFinishing() + "; WebView loaded " + shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
