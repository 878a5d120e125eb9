/*
 * Drives MainActivity through Robolectric's lifecycle controller and moves the main looper's clock
 * forward while the activity is stopped. A nine-minute absence must leave the activity in place,
 * while a ten-minute one must make it launch SplashActivity with FLAG_ACTIVITY_CLEAR_TOP and
 * finish. Intents the activity launches are read back through Host.nextStarted.
 */
package com.welnodex.peyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.welnodex.peyk.Public.MainActivity;
import com.welnodex.peyk.Public.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** After 10 minutes in the background (ProcessLifecycleOwner ON_STOP), coming back restarts from Splash. */
@RunWith(RobolectricTestRunner.class)
public class MainBackgroundTest {

    @Test
    public void backAfterNineMinutesStaysAfterTenRestartsFromSplash() throws Exception {
        Host.start();
        Host.login(Host.PHONE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.waitUntil(() -> true);

        controller.pause().stop();
        // Nine minutes is under the limit, so after the resume nothing has been started and the
        // activity keeps running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        controller.restart().resume();
        Host.waitUntil(() -> true);
        assertNull(Host.nextStarted());
        assertFalse(controller.get().isFinishing());

        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // Only restart is called here, so the Splash intent and the finishing must already happen
        // on restart, before any resume.
        controller.restart();
        Intent splash = Host.nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(controller.get().isFinishing());
    }
}
