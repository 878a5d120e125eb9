/*
 * Exercises OrderFragment's trip list against the stub delivery server. Trips are added and
 * queried through Host, and each card's text is compared with the server's own delivery data. The
 * helpers orderTab, position, card, row and trip are static so OrderRulesTest and ProfileTest can
 * reuse them. The tests cover accepting a waiting trip, opening a held trip's details, a trip
 * taken away before its accept, the LastChangePoller leaving the main looper on destroy, and
 * retrying a failed accept.
 */
package com.welnodex.peyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.welnodex.peyk.Public.MainActivity;
import com.welnodex.peyk.ui.order.RequestActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.order.LastChangePoller;
import app.order.OrderFragment;
import app.report.ReportDetailFragment;

/** The order tab's cards, accepting a waiting trip, and a held trip's details. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    /**
     * Base of the stub server's endpoints; each request appends the endpoint name to it.
     */
    static final String API = "https://delivery.example/9e890a3c86/";

    /** Launches MainActivity and waits until the order tab lists the trip. */
    static OrderFragment orderTab(int deliveryId) throws Exception {
        // Every call sets up a fresh MainActivity, so calling it again after an accept gives a new
        // fragment to check.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OrderFragment order = (OrderFragment) main.orderFragment;
        // The list loads asynchronously; the wait ends once the trip's id appears in the adapter's
        // items.
        Host.waitUntil(() -> position(order, deliveryId) >= 0);
        return order;
    }

    static int position(OrderFragment order, int deliveryId) {
        // Returns -1 while the adapter is not built yet, or when no item has the id.
        if (order.orderAdapter == null) return -1;
        for (int i = 0; i < order.orderAdapter.items.size(); i++) {
            if (order.orderAdapter.items.get(i).id == deliveryId) return i;
        }
        return -1;
    }

    /** The card of the trip, scrolled into view. */
    static RecyclerView.ViewHolder card(OrderFragment order, int deliveryId) throws Exception {
        return row(order.recyclerView, position(order, deliveryId));
    }

    /** A list's row, scrolled into view and laid out. */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) throws Exception {
        // Scrolling makes the RecyclerView lay out that row. The holder is null until the layout
        // pass creates it, which is what the wait covers.
        list.scrollToPosition(position);
        Host.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    static JSONObject trip(String key, int id, String type) throws Exception {
        // Posts the key, the id as a string and the type as form pairs, and returns the server's
        // delivery object used to build the expected card text.
        return Host.post(API + "get-delivery-data", "securityKey", key, "deliveryId", String.valueOf(id), "type", type)
                .getJSONObject("delivery");
    }

    @Test
    public void cardsShowTripsAcceptStartsTheTripAndDetailsOpenForAHeldOne() throws Exception {
        Host.start();
        String key = Host.login(Host.PHONE);
        int food = Host.addDelivery("1", "food");
        int box = Host.addDelivery("1", "box");
        OrderFragment order = orderTab(box);

        JSONObject boxTrip = trip(key, box, "box");
        String boxCard = Host.texts(card(order, box).itemView);
        assertTrue(boxCard, boxCard.contains(boxTrip.getJSONObject("source").getString("name")));
        assertTrue(boxCard, boxCard.contains("مبدأ : " + boxTrip.getJSONObject("source").getString("address")));
        // The box card shows the price after the discount. For example, a price of 30000 with a
        // discount of 5000 must appear as 25000 followed by the currency word.
        assertTrue(boxCard, boxCard.contains((boxTrip.getInt("price") - boxTrip.getInt("discount")) + " تومان"));
        assertTrue(boxCard, boxCard.contains(boxTrip.getJSONArray("destinations").getJSONObject(0).getString("name")));

        JSONObject foodTrip = trip(key, food, "food");
        JSONArray orders = foodTrip.getJSONArray("orders");
        int sum = 0;
        // A food card's amount is the sum of its orders' prices; for example, orders of 40000 and
        // 15000 give 55000.
        for (int i = 0; i < orders.length(); i++) sum += orders.getJSONObject(i).getInt("price");
        RecyclerView.ViewHolder foodCard = card(order, food);
        String foodText = Host.texts(foodCard.itemView);
        assertTrue(foodText, foodText.contains(foodTrip.getJSONObject("shop").getString("name")));
        assertTrue(foodText, foodText.contains(sum + " تومان"));
        assertTrue(foodText, foodText.contains(orders.getJSONObject(0).getString("userName")));
        ImageView logo = foodCard.itemView.findViewById(R.id.ShowDeliveryRecycler_logoiv);
        // The shop logo loads asynchronously, so the check waits until the image view holds a
        // drawable.
        Host.waitUntil(() -> logo.getDrawable() != null);

        List<WorkInfo> upload = WorkManager.getInstance(order.getContext()).getWorkInfosForUniqueWork("Send Data").get();
        // By this point the unique work named "Send Data" must be enqueued and not yet run.
        assertEquals(WorkInfo.State.ENQUEUED, upload.get(0).getState());

        // Accepting the waiting trip opens it.
        foodCard.itemView.findViewById(R.id.ShowDeliveryRecycler_showbutton).performClick();
        Intent started = Host.waitForStarted();
        assertEquals(RequestActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(String.valueOf(food), started.getStringExtra("deliveryId"));
        assertEquals("food", started.getStringExtra("type"));
        // The accept opens RequestActivity with the id as a string and the trip's type, and
        // finishes the activity hosting the list.
        assertTrue(order.getActivity().isFinishing());

        // Now held, its card's details open ReportDetailFragment.
        OrderFragment again = orderTab(food);
        card(again, food).itemView.performClick();
        MainActivity main = (MainActivity) again.getActivity();
        // The wait covers the details screen being created and filled, since its name field stays
        // empty until the data arrives.
        Host.waitUntil(() -> main.currentFragment instanceof ReportDetailFragment
                && main.currentFragment.getView() != null
                && ((ReportDetailFragment) main.currentFragment).nameText.getText().length() > 0);
        assertEquals(foodTrip.getJSONObject("shop").getString("name"),
                ((ReportDetailFragment) main.currentFragment).nameText.getText().toString());
        // Cancels the held trip on the stub server at the end of the test.
        Host.post(API + "cancel-delivery", "securityKey", key, "deliveryId", String.valueOf(food), "type", "food");
    }

    @Test
    public void aTripGoneBeforeItsAcceptIsSaidAndTheLoadingCloses() throws Exception {
        Host.start();
        String key = Host.login(Host.PHONE);
        int gone = Host.addDelivery("1", "box");
        OrderFragment order = orderTab(gone);
        RecyclerView.ViewHolder gonesCard = card(order, gone);
        // Meanwhile the trip was accepted, done and ended.
        Host.post(API + "accept-delivery", "securityKey", key, "deliveryId", String.valueOf(gone), "type", "box");
        Host.post(API + "take-delivery", "securityKey", key, "deliveryId", String.valueOf(gone), "type", "box");
        Host.clearTrips(key);
        // The accept on a trip that is no longer open must end with the toast below and with the
        // loading dialog dismissed.
        gonesCard.itemView.findViewById(R.id.ShowDeliveryRecycler_showbutton).performClick();
        Host.waitUntil(() -> "این سفر دیگر در دسترس نیست.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(order.orderAdapter.loadingDialog.isShowing());
    }

    @Test
    public void theLastChangePollEndsWithTheList() throws Exception {
        Host.start();
        Host.login(Host.PHONE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Setting up MainActivity queues a LastChangePoller on the main looper, and destroying the
        // activity must take it off the queue.
        assertTrue(pollQueued());
        main.pause().stop().destroy();
        assertFalse(pollQueued());
    }

    static boolean pollQueued() {
        // Walks the main looper's pending messages as a linked list, starting from the
        // MessageQueue's mMessages head and following each Message's next field, both read by
        // reflection. A message whose callback is a LastChangePoller counts as the queued poll.
        Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; m != null; m = ReflectionHelpers.getField(m, "next")) {
            if (m.getCallback() instanceof LastChangePoller) return true;
        }
        return false;
    }

    @Test
    public void retryingAFailedAcceptAcceptsTheTappedTrip() throws Exception {
        Host.start();
        String key = Host.login(Host.PHONE);
        int tapped = Host.addDelivery("1", "box");
        int other = Host.addDelivery("1", "box");
        OrderFragment order = orderTab(other);
        RecyclerView.ViewHolder tappedCard = card(order, tapped);
        // The other card is bound after the tapped one.
        order.orderAdapter.notifyItemChanged(position(order, other));
        card(order, other);

        // With the network off, the accept fails and the result dialog shows; the retry then runs
        // with the network back on.
        Host.network(false);
        tappedCard.itemView.findViewById(R.id.ShowDeliveryRecycler_showbutton).performClick();
        Host.waitUntil(order.orderAdapter.resultDialog::isShowing);
        Host.network(true);
        order.orderAdapter.resultDialog.findViewById(R.id.ErrorDialog_retrybutton).performClick();
        // The retry must accept the tapped trip, not the card that was bound last.
        assertEquals(String.valueOf(tapped), Host.waitForStarted().getStringExtra("deliveryId"));
        Host.post(API + "cancel-delivery", "securityKey", key, "deliveryId", String.valueOf(tapped), "type", "box");
    }
}
