/*
 * Checks when OrderFragment reloads its list, and how it handles a refused key and an accept of an
 * already held trip. A request-finished listener on the Volley queue counts answers per endpoint,
 * so each wait can tell how many requests a step caused. A new ShowDeliveryAdapter instance marks
 * each reload of the list.
 */
package com.welnodex.peyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.welnodex.peyk.Public.MainActivity;
import com.welnodex.peyk.Public.ShowDeliveryAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.order.OrderFragment;
import data.VolleyQueue;

/** The order list's rules: retry after an error, reloads (broadcast, shown again, lastChange polling), an accept already held. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    /** Answers seen per endpoint. */
    private final Map<String, Integer> answered = new ConcurrentHashMap<>();

    private int answers(String endpoint) {
        // Returns zero for an endpoint that has not been answered yet.
        return answered.getOrDefault(endpoint, 0);
    }

    /** The local broadcast MyForegroundService sends after each realtime event, sent the same way. */
    private static void sendRefresh(Context context) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        synchronized (manager.mReceivers) {
            // Queues a pending broadcast for every receiver registered on RECEIVER_INTENT, then
            // posts the message that makes the manager's handler deliver them on the main looper.
            manager.mPendingBroadcasts.add(new LocalBroadcastManager.BroadcastRecord(new Intent("RECEIVER_INTENT"), new ArrayList<>(manager.mActions.get("RECEIVER_INTENT"))));
            manager.mHandler.sendEmptyMessage(LocalBroadcastManager.MSG_EXEC_PENDING_BROADCASTS);
        }
    }

    /** Waits until the fragment has built a list other than the one given. */
    private static ShowDeliveryAdapter reloaded(OrderFragment order, ShowDeliveryAdapter before) throws Exception {
        // Each reload builds a new adapter, so a changed reference with the loading dialog gone
        // means a reload finished. Passing null accepts the first list built.
        Host.waitUntil(() -> order.orderAdapter != before && !order.loadingDialog.isShowing());
        return order.orderAdapter;
    }

    @Test
    public void errorRetriesOnDismissAndTheListReloadsOnBroadcastOnShowAndOnAChangedLastChange() throws Exception {
        Context app = Host.start();
        VolleyQueue.getInstance(app).requestQueue.addRequestFinishedListener((Request<Object> r) ->
                answered.merge(r.getUrl().substring(r.getUrl().lastIndexOf('/') + 1), 1, Integer::sum));

        // A key the server refuses: the error dialog shows, and dismissing it asks again.
        app.getSharedPreferences("userpreferences", Context.MODE_PRIVATE).edit().putString("securityKey", "refused").commit();
        ActivityController<MainActivity> refused = Robolectric.buildActivity(MainActivity.class).setup();
        OrderFragment failing = (OrderFragment) refused.get().orderFragment;
        Host.waitUntil(() -> failing.errorDialog.isShowing());
        assertEquals("کلید امنیتی نامعتبر است. دوباره وارد شوید.", ShadowToast.getTextOfLatestToast());
        failing.errorDialog.findViewById(R.id.ErrorDialog_retrybutton).performClick();
        // Retry asks the server a second time, and the same refusal shows the dialog again.
        Host.waitUntil(() -> answers("get-deliveries") == 2 && failing.errorDialog.isShowing());
        refused.pause().stop();

        String key = Host.login(Host.PHONE);
        int waiting = Host.addDelivery("1", "box");
        OrderFragment order = OrderListTest.orderTab(waiting);
        MainActivity main = (MainActivity) order.getActivity();
        ShowDeliveryAdapter list = reloaded(order, null);

        sendRefresh(app);
        // The refresh broadcast builds a new list, and so does returning to the order tab after
        // visiting the report tab.
        list = reloaded(order, list);
        main.bottomNav.setSelectedItemId(R.id.navigation_report);
        Host.waitUntil(() -> true);
        main.bottomNav.setSelectedItemId(R.id.navigation_order);
        list = reloaded(order, list);

        // Polled every 15 s: the same lastChange leaves the list, a new trip reloads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Host.waitUntil(() -> answers("get-last-change") == 1);
        // An unchanged lastChange must keep the very same adapter instance.
        assertSame(list, order.orderAdapter);
        int added = Host.addDelivery("1", "food");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Host.waitUntil(() -> answers("get-last-change") == 2);
        // A trip added between polls changes lastChange, so the second poll rebuilds the list and
        // the new trip appears in it.
        reloaded(order, list);
        assertTrue(OrderListTest.position(order, added) >= 0);

        // Accepting a trip already held (here through the server itself) counts as accepted.
        Host.post(OrderListTest.API + "accept-delivery", "securityKey", key, "deliveryId", String.valueOf(waiting), "type", "box");
        OrderListTest.card(order, waiting).itemView.findViewById(R.id.ShowDeliveryRecycler_showbutton).performClick();
        // The server already holds the trip for this driver, yet the tap still opens it with its
        // id.
        Intent started = Host.waitForStarted();
        assertEquals(String.valueOf(waiting), started.getStringExtra("deliveryId"));
        Host.post(OrderListTest.API + "cancel-delivery", "securityKey", key, "deliveryId", String.valueOf(waiting), "type", "box");
    }
}
