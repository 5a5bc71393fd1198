/*
 * Checks BrisaBexHomeActivity under Robolectric. It covers the address loaded with the push id,
 * the progress bar during a page load, the error layout for a failed page, the no-internet layout
 * when offline, and unbinding in onDestroy. Each test builds the activity through start with push
 * id 7. The WebViewClient's callbacks are called by hand, because the tests take the client from
 * the shadow and never wait for a real page.
 */
package com.brisabex.enterprise.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrisaBexHomeActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ActivityController<BrisaBexHomeActivity> start() {
        Intent intent = new Intent(context, BrisaBexHomeActivity.class).putExtra("KEY_PUSH_ID", 7);
        // setup takes the activity to the resumed state, so onCreate has already chosen between
        // loading the page and showing the offline layout.
        return Robolectric.buildActivity(BrisaBexHomeActivity.class, intent).setup();
    }

    @Test
    public void loadsTheWebAppWithThePushIdAndShowsProgressWhileAPageLoads() {
        BrisaBexHomeActivity activity = start().get();
        // The expected address is web_app_url from the test resources, followed by ?pushId=7 from
        // the extra.
        assertEquals("https://backend.example/?pushId=7", shadowOf(activity.webview).getLastLoadedUrl());

        WebViewClient client = shadowOf(activity.webview).getWebViewClient();
        client.onPageStarted(activity.webview, "https://backend.example/", null);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        client.onPageFinished(activity.webview, "https://backend.example/");
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void aFailedPageShowsPageNotFoundWithTheReason() {
        BrisaBexHomeActivity activity = start().get();
        // Only the description is checked; it must reach the text, because showPageNotFound
        // formats it into page_not_found.
        shadowOf(activity.webview).getWebViewClient().onReceivedError(activity.webview, -2, "net::ERR_NAME_NOT_RESOLVED", "");

        assertEquals(View.VISIBLE, activity.layoutPageNotFound.getVisibility());
        assertEquals(View.GONE, activity.webview.getVisibility());
        assertTrue(activity.txtPageNotFound.getText().toString().contains("net::ERR_NAME_NOT_RESOLVED"));
    }

    @Test
    public void noNetworkShowsTheNoInternetViewInsteadOfThePage() {
        // This must come before start, because NetworkUtils is consulted inside onCreate; a null
        // network makes onCreate return early.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BrisaBexHomeActivity activity = start().get();

        assertEquals(View.VISIBLE, activity.noInternetLayout.getVisibility());
        // A null last URL proves loadUrl never ran.
        assertNull(shadowOf(activity.webview).getLastLoadedUrl());
    }

    @Test
    public void destroyClearsTheBindingsAndASecondUnbindThrows() {
        ActivityController<BrisaBexHomeActivity> controller = start();
        BrisaBexHomeActivity activity = controller.get();
        // destroy runs onDestroy, whose unbind sets the bound fields back to null.
        controller.pause().stop().destroy();

        assertNull(activity.webview);
        // An Unbinder works only once, so a second call must throw.
        assertThrows(IllegalStateException.class, activity.unbinder::unbind);
    }
}
