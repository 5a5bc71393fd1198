/*
 * Drives SplashActivity with the BackendServer rule and the Firebase messaging and Play services
 * shadows. It covers a registration that reaches the home screen, retries after a failed token
 * fetch or an error reply, checks that stop when the activity is left early, the Play services and
 * no-network dialogs, and losing Play services while waiting. The preferences field reads the file
 * named by app_name, where the tests expect KEY_DEVICE_TOKEN and PUSH_ID to be stored.
 * Asynchronous steps are awaited with Waiting.until or by advancing the main looper's clock.
 */
package com.brisabex.enterprise.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brisabex.enterprise.R;
import com.brisabex.enterprise.Waiting;
import com.brisabex.enterprise.stubs.BackendServer;
import com.brisabex.enterprise.stubs.ShadowFirebaseMessaging;
import com.brisabex.enterprise.stubs.ShadowGoogleApiAvailability;
import com.google.android.gms.common.ConnectionResult;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is Context.MODE_PRIVATE, the mode AppPreferences opens with, so both refer to the
     * same file.
     */
    private final SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
    @Rule
    public final BackendServer backend = new BackendServer();

    @Before
    public void playServicesPresent() {
        // The shadow keeps its status in a static field, so every test first sets it back to
        // SUCCESS.
        ShadowGoogleApiAvailability.setStatus(ConnectionResult.SUCCESS);
    }

    private SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private String latestMessage() {
        // Reads the message view of the most recently shown dialog; an AlertDialog's message has
        // the id android.R.id.message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void registrationReachesTheHomeScreen() throws Exception {
        SplashActivity splash = start();
        Waiting.until(() -> shadowOf(splash).peekNextStartedActivity() != null);

        String token = preferences.getString("KEY_DEVICE_TOKEN", null);
        // Exactly one registration arrived, carrying the stored token. Being first gives it push
        // id 1, which must appear both in the preferences and in the home intent's extra.
        assertEquals(List.of(token), backend.tokens);
        assertEquals("android", backend.platforms.get(token));
        assertEquals(1, preferences.getInt("PUSH_ID", 0));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(BrisaBexHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra("KEY_PUSH_ID", 0));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aFailedTokenFetchOrRegistrationIsTriedAgain() throws Exception {
        String url = System.getProperty("api.base.url");
        // The first token fetch fails once; later fetches return the same token.
        ShadowFirebaseMessaging.failNext = true;
        // Registers after a failed fetch, then after an error status.
        for (String failing : List.of(url, url + "none/")) {
            preferences.edit().clear().commit();
            System.setProperty("api.base.url", failing);
            start();
            System.setProperty("api.base.url", url);
            Waiting.until(() -> preferences.getInt("PUSH_ID", 0) != 0);
        }
    }

    @Test
    public void leavingBeforeTheFirstCheckStopsTheChecks() {
        // A stored push id is set first; the activity is then destroyed right after setup, and
        // nine seconds of looper time must start no activity, so delayed work has to stop on the
        // way out.
        preferences.edit().putInt("PUSH_ID", 1).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void withoutPlayServicesADialogShowsAndNothingRegisters() {
        // INTERNAL_ERROR is expected to show the google_play_required message and to finish the
        // activity once that dialog is dismissed.
        ShadowGoogleApiAvailability.setStatus(ConnectionResult.INTERNAL_ERROR);
        SplashActivity splash = start();
        assertEquals(context.getString(R.string.google_play_required), latestMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // Dialog delivers its dismiss callback through the main looper, so the looper must run
        // before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());

        // SERVICE_MISSING is expected to show a framework AlertDialog that leaves the activity
        // running and stores no token, so nothing has registered.
        ShadowGoogleApiAvailability.setStatus(ConnectionResult.SERVICE_MISSING);
        splash = start();
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        assertFalse(splash.isFinishing());
        assertNull(preferences.getString("KEY_DEVICE_TOKEN", null));
    }

    @Test
    public void withoutNetworkRetryRegistersTheSameToken() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the activity is expected to show no_internet_msg. The network is
        // restored before the dialog's positive button is pressed, and the retry must register the
        // single stored token.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start();
        assertEquals(context.getString(R.string.no_internet_msg), latestMessage());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waiting.until(() -> !backend.tokens.isEmpty());
        assertEquals(List.of(preferences.getString("KEY_DEVICE_TOKEN", null)), backend.tokens);
    }

    @Test
    public void playServicesLostWhileWaitingShowDialogsAndChecksGoOn() {
        SplashActivity splash = start();
        // Play services are lost after start. Each 3 s advance of the looper is expected to add
        // two dialogs, a framework AlertDialog and then the no_internet_msg one, while no activity
        // starts.
        ShadowGoogleApiAvailability.setStatus(ConnectionResult.SERVICE_MISSING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertTrue(shown.get(shown.size() - 2) instanceof android.app.AlertDialog);
        assertEquals(context.getString(R.string.no_internet_msg), latestMessage());

        int before = shown.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(before + 2, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
