/*
 * Checks where SplashActivity sends the app once its intro video ends: to login with no key, to
 * MainActivity with a key and no trip, or to RequestActivity with the current trip's id and type.
 * Other tests feed the version and delivery callbacks directly, so a version other than the app's
 * own shows the update dialog and an unreadable answer opens ErrorConectActivity. A key the server
 * rejects shows a toast. With the network off, the splash screen opens the retry screen, whose
 * result is handed back to the splash activity by hand.
 */
package com.welnodex.peyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnodex.peyk.Login.LoginActivity;
import com.welnodex.peyk.Public.ErrorConectActivity;
import com.welnodex.peyk.Public.MainActivity;
import com.welnodex.peyk.Public.SplashActivity;
import com.welnodex.peyk.Public.SplashDeliveryCallback;
import com.welnodex.peyk.Public.SplashVersionCallback;
import com.welnodex.peyk.ui.order.RequestActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dialog.UpdateDialog;

/** The splash screen asks the version when its video ends and routes by key and current trip. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /**
     * Turns the network back on after every test, so the failure test can't leave later tests
     * offline.
     */
    @After
    public void online() throws Exception {
        Host.network(true);
    }

    /** Launches the splash screen and ends its intro video, which asks the version. */
    private static SplashActivity splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The video never plays here, so its completion is fired by hand; that is what asks for
        // the version.
        shadowOf(splash.videoView).getOnCompletionListener().onCompletion(null);
        return splash;
    }

    private static void assertStarted(Class<?> expected, Intent started) {
        // Only the target class name is compared, which ignores extras and flags.
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    @Test
    public void routesToLoginMainOrTheCurrentTrip() throws Exception {
        // No login has happened yet in this test, so there is no key and the splash screen goes to
        // login and closes.
        SplashActivity splash = splash();
        assertStarted(LoginActivity.class, Host.waitForStarted());
        assertTrue(splash.isFinishing());

        String key = Host.login(Host.PHONE);
        // Clears any trip left on this account, so the key alone routes to MainActivity.
        Host.clearTrips(key);
        splash();
        assertStarted(MainActivity.class, Host.waitForStarted());

        int id = Host.addDelivery("1", "box");
        // Accepting the new delivery makes it the current trip, which the next launch must open.
        Host.post("https://api.delivery.example/9e890a3c86/accept-delivery",
                "securityKey", key, "deliveryId", String.valueOf(id), "type", "box");
        splash();
        Intent trip = Host.waitForStarted();
        assertStarted(RequestActivity.class, trip);
        assertEquals(String.valueOf(id), trip.getStringExtra("deliveryId"));
        assertEquals("box", trip.getStringExtra("type"));
        // Removes the accepted trip so it can't redirect a later launch.
        Host.clearTrips(key);
    }

    @Test
    public void anotherVersionShowsTheUpdateLink() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The stub always answers the app's own version, so the answer of another one is handed in.
        new SplashVersionCallback(splash).onSuccess("{\"lastVersion\":\"0.9\",\"link\":\"https://x.example/app.apk\"}");
        // The callback shows the dialog at once, so the latest dialog is the update dialog.
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof UpdateDialog && update.isShowing());
        assertEquals("https://x.example/app.apk", ((TextView) update.findViewById(R.id.UpdateDialog_linktv)).getText().toString());
        update.findViewById(R.id.UpdateDialog_updatebutton).performClick();
        Intent open = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://x.example/app.apk"), open.getData());
        // Opening the link leaves the splash screen running.
        assertFalse(splash.isFinishing());

        // Answers that can't be read open the retry screen, as a failed request does.
        new SplashVersionCallback(splash).onSuccess("{}");
        assertStarted(ErrorConectActivity.class, Host.nextStarted());
        new SplashDeliveryCallback(splash).onSuccess("{}");
        assertStarted(ErrorConectActivity.class, Host.nextStarted());
    }

    @Test
    public void aKeyTheServerNoLongerKnowsShowsItsMessage() throws Exception {
        Host.login(Host.PHONE);
        // Overwrites the stored key with one the server doesn't know, while the login itself stays
        // in place.
        RuntimeEnvironment.getApplication().getSharedPreferences("userpreferences", 0).edit()
                .putString("securityKey", "expired").commit();
        splash();
        // The expected text is the Persian toast telling the user the key is invalid and asking
        // them to log in again.
        Host.waitUntil(() -> "کلید امنیتی نامعتبر است. دوباره وارد شوید.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failureOpensTheRetryScreenAndSplashAsksAgain() throws Exception {
        Host.network(false);
        SplashActivity splash = splash();
        Intent error = Host.waitForStarted();
        assertStarted(ErrorConectActivity.class, error);

        ErrorConectActivity retry = Robolectric.buildActivity(ErrorConectActivity.class, error).setup().get();
        // The retry button has no id looked up here; it is the second child of the layout's root
        // view, so reordering that layout breaks this line.
        View button = ((ViewGroup) ((ViewGroup) retry.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        button.performClick();
        // While offline, a retry shows the loading dialog, hides it once the request fails, and
        // leaves the screen open.
        assertTrue(retry.loadingDialog.isShowing());
        Host.waitUntil(() -> !retry.loadingDialog.isShowing());
        assertFalse(retry.isFinishing());

        Host.network(true);
        button.performClick();
        Host.waitUntil(retry::isFinishing);
        // A successful retry closes the screen with RESULT_CANCELED and no other code.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(retry).getResultCode());
        // The test built the retry activity itself rather than having splash start it, so splash
        // receives its result by hand; it then asks again and, with no login in this test, routes
        // to login.
        shadowOf(splash).receiveResult(error, shadowOf(retry).getResultCode(), shadowOf(retry).getResultIntent());
        assertStarted(LoginActivity.class, Host.waitForStarted());
    }
}
