/*
 * Drives MainActivity under Robolectric against a MockWebServer that answers the version check.
 * Most tests build the activity first and enqueue the server's answer afterwards, and the POST
 * sent from onCreate waits until then. The version-check callback finishes on OkHttp's thread, so
 * assertions about its dialogs poll the main looper through awaitDialog, and clicks are followed
 * by an idle so their listeners run before the asserts.
 */
package com.dordavik.accessmnha.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dordavik.accessmnha.R;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MockWebServer plays the version server on the port that api_get_mob_app_version names. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void startServer() throws Exception {
        // Port 8080 must match the port in the api_get_mob_app_version resource, which the
        // activity posts to.
        server.start(8080);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** The server holds the version check until the test enqueues its answer. */
    private static MainActivity start() {
        // setup() drives the activity through onCreate, so the web page load and the version POST
        // are both issued before this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static MockResponse version(String version) {
        // Builds the JSON the version check reads, for example version("2.0") gives {"appVersion":
        // "2.0"}.
        return new MockResponse().setBody("{\"appVersion\": \"" + version + "\"}");
    }

    /** The callback runs on OkHttp's thread and posts its dialog to the main looper. */
    private static AlertDialog awaitDialog(int steps) throws InterruptedException {
        // Polls at most steps times, 50 ms apart, so awaitDialog(100) waits about five seconds and
        // awaitDialog(10) about half a second; it returns early once any dialog exists and returns
        // null if none appears.
        for(int i = 0; i < steps && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(Dialog dialog) {
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    /** AlertDialog hands the click to its listener through the main looper. */
    private static void click(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertErrorDialog(MainActivity activity, String message, int code) throws InterruptedException {
        AlertDialog dialog = awaitDialog(100);
        assertEquals(activity.getString(R.string.dialog_title_alert), shadowOf(dialog).getTitle());
        // Error dialogs append the code on a new line, so showErrorCancelDialog("Broken", 7) must
        // read "Broken\n[ERROR CODE : 7]".
        assertEquals(message + "\n[ERROR CODE : " + code + "]", message(dialog));
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog);
    }

    @Test
    public void startShowsWebAppAndPostsVersionCheck() throws Exception {
        MainActivity activity = start();
        server.enqueue(version("1.0"));

        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertNotNull(activity.getSupportActionBar());
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(activity.getString(R.string.app_web_url), shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" " + AssistApplication.USER_AGENT));
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        // The version check goes out as a POST to /getMobAppVersion even though its form is empty.
        assertEquals("POST /getMobAppVersion HTTP/1.1", request.getRequestLine());
        // The manifest's own versionName: no dialog.
        assertNull(awaitDialog(10));
    }

    @Test
    public void otherVersionAsksToUpdate() throws Exception {
        MainActivity activity = start();
        server.enqueue(version("2.0"));

        AlertDialog dialog = awaitDialog(100);
        assertEquals(activity.getString(R.string.dialog_title_confirm), shadowOf(dialog).getTitle());
        click(dialog);
        // Confirming opens app_web_url in a view intent and finishes the activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.app_web_url), intent.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void versionCheckErrorsShowTheirCodes() throws Exception {
        MockResponse[] answers = {
                new MockResponse().setResponseCode(500),
                new MockResponse().setBody("not json"),
                new MockResponse().setBody("{\"version\": \"1.0\"}"),
                version("2.0").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)};
        // Codes pair with answers by index: HTTP 500 gives 1402, a body that is not JSON and JSON
        // without appVersion both give 1902, and a connection cut during the body gives 1702.
        int[] codes = {1402, 1902, 1902, 1702};
        for(int i = 0; i < answers.length; i++) {
            // Clears the previous round's dialog, otherwise awaitDialog would return it at once.
            ShadowAlertDialog.reset();
            MainActivity activity = start();
            server.enqueue(answers[i]);

            assertErrorDialog(activity, activity.getString(R.string.dialog_message_data_error), codes[i]);
            // After the click the activity keeps running, so these errors do not close the app.
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void failedPackageLookupShows1102() throws Exception {
        MainActivity activity = start();
        // Removed after start, so the package lookup made when the version reply arrives fails.
        shadowOf(activity.getPackageManager()).removePackage(activity.getPackageName());
        server.enqueue(version("1.0"));

        // The wait only ensures some dialog appeared; the loop checks every shown dialog, not just
        // the latest, for the code.
        awaitDialog(100);
        boolean shown = false;
        for(Dialog dialog : ShadowDialog.getShownDialogs())
            shown |= message(dialog).endsWith("\n[ERROR CODE : 1102]");
        assertTrue(shown);
    }

    @Test
    public void noServerShows1123() throws Exception {
        // Stopping the server before start leaves nothing listening on 8080, so the POST fails to
        // connect and the network error with code 1123 is expected.
        server.shutdown();
        MainActivity activity = start();

        assertErrorDialog(activity, activity.getString(R.string.dialog_message_network_error), 1123);
    }

    @Test
    public void backClosesByDefault() {
        MainActivity activity = start();
        server.enqueue(version("1.0"));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageSetsWhatBackDoes() {
        MainActivity activity = start();
        server.enqueue(version("1.0"));
        WebView webView = activity.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A URL on another host is not intercepted, so the WebView loads it and Back keeps its
        // earlier setting.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://localhost:8080/page?close=false"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "assist://setBackPressedClose?close=false&message=Stay"));
        activity.onBackPressed();
        // With close=false Back shows the page's message as a toast instead of finishing.
        assertEquals("Stay", ShadowToast.getTextOfLatestToast());
        // Without a message parameter the toast falls back to back_pressed_message.
        client.shouldOverrideUrlLoading(webView, "assist://setBackPressedClose?close=false");
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.back_pressed_message), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        client.shouldOverrideUrlLoading(webView, "assist://setBackPressedClose?close=true");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorDialogsAreNotCancelable() throws Exception {
        MainActivity activity = start();
        server.enqueue(version("1.0"));

        // Both dialogs read the same, but only the finish variant ends the activity once its
        // button is clicked.
        activity.showErrorCancelDialog("Broken", 7);
        assertErrorDialog(activity, "Broken", 7);
        assertFalse(activity.isFinishing());
        activity.showErrorFinishDialog("Broken", 8);
        assertErrorDialog(activity, "Broken", 8);
        assertTrue(activity.isFinishing());
    }
}
