/*
 * Tests MyForegroundService against the stub realtime server that Host.start provides. It listens
 * on the service's socketClient for events, reads posted notifications from the shadow
 * NotificationManager, and counts refresh broadcasts sent over LocalBroadcastManager. A second
 * test sends boot and connectivity broadcasts and runs UploadWorker, counting the service starts
 * each one asks for. It then checks that none is asked for once the shadow ActivityManager lists
 * the service as running.
 */
package com.welnodex.peyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.welnodex.peyk.service.MyBroadcastReceiver;
import com.welnodex.peyk.service.MyForegroundService;
import com.welnodex.peyk.service.UploadWorker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Trip notifications: MyForegroundService on the stub realtime server, and what starts it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Holds the application returned by Host.start; setUp assigns it before each test.
     */
    Application app;
    /**
     * Only the notification test sets this; tearDown uses it to disconnect the socket.
     */
    MyForegroundService service;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        // the host's part: a device can play the notification sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void tearDown() {
        // Without this disconnect, one test's socket client would stay connected after the test
        // ends.
        if (service != null) service.socketClient.disconnect();
    }

    @Test
    public void tripOfTheDriversCityNotifiesAndEveryEventRefreshesTheList() throws Exception {
        Host.login(Host.PHONE); // stores cityId "1"
        int[] refreshes = {0};
        register(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only broadcasts whose RECEIVER_MESSAGE extra is "update" are counted. The
                // one-element array lets the anonymous receiver change the count.
                if ("update".equals(intent.getStringExtra("RECEIVER_MESSAGE"))) refreshes[0]++;
            }
        });
        service = Robolectric.buildService(MyForegroundService.class).create().startCommand(0, 1).get();
        // listeners of the test's own after the service's: each sees an event once the service has handled it
        List<JSONObject> events = new CopyOnWriteArrayList<>();
        List<Object> pongs = new CopyOnWriteArrayList<>();
        service.socketClient.on("notification", args -> events.add((JSONObject) args[0]));
        // A pong with no arguments is recorded as null, so the later check for "pong" fails
        // instead of throwing.
        service.socketClient.on("pong", args -> pongs.add(args.length > 0 ? args[0] : null));
        Host.waitUntil(() -> service.socketClient.connected());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        Host.addDelivery("2", "box");
        Host.waitUntil(() -> seen(events, "notification", "2"));
        // Login stored city "1", so a trip for city "2" reaches the socket but posts no
        // notification under id 1003.
        assertNull(shadowOf(manager).getNotification(1003));

        Host.addDelivery("1", "food");
        Host.waitUntil(() -> seen(events, "notification", "1"));
        // The city-1 trip posts a notification under that id, and its title is checked against the
        // expected text.
        Notification trip = shadowOf(manager).getNotification(1003);
        assertEquals("سفر جدید ثبت شد", trip.extras.getString(Notification.EXTRA_TITLE));

        // Once a ping event has come through, a pong carrying "pong" must have arrived as well.
        Host.waitUntil(() -> seen(events, "ping", "ping"));
        assertTrue(pongs.contains("pong"));
        // Each event must produce one refresh broadcast, so the count has to catch up with the
        // number of notification events recorded.
        Host.waitUntil(() -> refreshes[0] == events.size());
    }

    @Test
    public void bootNetworkAndWorkerStartTheServiceUnlessItRuns() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.waitUntil(() -> true);
        // Boot must ask for exactly one start of the service.
        assertEquals(1, startedServices());
        // A screen-on intent delivered straight to the receiver must ask for none.
        new MyBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(0, startedServices());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.waitUntil(() -> true);
        assertEquals(1, startedServices());
        OneTimeWorkRequest work = OneTimeWorkRequest.from(UploadWorker.class);
        WorkManager.getInstance(app).enqueue(work);
        int[] byWorker = {0};
        // startedServices drains the shadow's queue on each call, so the starts seen across polls
        // are summed in byWorker. In total, the worker must ask for exactly one.
        Host.waitUntil(() -> (byWorker[0] += startedServices()) > 0);
        assertEquals(1, byWorker[0]);
        Host.waitUntil(() -> workState(work).isFinished());
        // The worker itself must then end in SUCCEEDED.
        assertEquals(WorkInfo.State.SUCCEEDED, workState(work));

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MyForegroundService.class);
        // With the service listed as running, neither of the broadcasts below may start it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.waitUntil(() -> true);
        assertEquals(0, startedServices());
    }

    WorkInfo.State workState(OneTimeWorkRequest work) {
        try {
            // Blocks on the future for the work's info; any failure is rethrown as an
            // AssertionError so the test fails with its cause.
            return WorkManager.getInstance(app).getWorkInfoById(work.getId()).get().getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** How many starts of MyForegroundService were asked for since the last call. */
    int startedServices() {
        int count = 0;
        // Each getNextStartedService call removes the intent it returns, so a second call with no
        // new starts gives 0. Starts of other components are drained but not counted.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (MyForegroundService.class.getName().equals(started.getComponent().getClassName())) count++;
        }
        return count;
    }

    static boolean seen(List<JSONObject> events, String type, String message) {
        for (JSONObject event : events) {
            // An event matches only when both its type and its message equal the given ones; the
            // first match ends the scan.
            if (type.equals(event.optString("type")) && message.equals(event.optString("message"))) return true;
        }
        return false;
    }

    /** Registers a receiver for the refresh broadcast on the local broadcast manager, as OrderFragment does. */
    void register(BroadcastReceiver receiver) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(app);
        IntentFilter filter = new IntentFilter("RECEIVER_INTENT");
        LocalBroadcastManager.ReceiverRecord record = new LocalBroadcastManager.ReceiverRecord(filter, receiver);
        // The record goes both into the per-receiver list and into the list for the action, the
        // two maps the manager consults when sending a broadcast. Both are changed under the
        // mReceivers lock, the lock the manager itself uses for them.
        synchronized (manager.mReceivers) {
            manager.mReceivers.put(receiver, new ArrayList<>(Collections.singletonList(record)));
            manager.mActions.computeIfAbsent("RECEIVER_INTENT", action -> new ArrayList<>()).add(record);
        }
    }
}
