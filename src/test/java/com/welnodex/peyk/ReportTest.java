/*
 * Drives MainActivity's report tab under Robolectric against the test host, first checking the
 * credit and rate texts and then paging the order history by scrolling the list to its end. A
 * Volley finish listener counts the finished /get-history requests, and each scroll waits until
 * that count catches up with report.page. Swapping the fragment's securityKey makes page 2 fail;
 * the key is then restored and the page retried from the error dialog. Last, the test opens the
 * bills screen and comes back, then opens a history card's details and returns through their back
 * control.
 */
package com.welnodex.peyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.Request;
import com.welnodex.peyk.Public.MainActivity;
import com.welnodex.peyk.Public.ShowDeliveryAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import app.profile.InvoiceListFragment;
import app.report.ReportDetailFragment;
import app.report.ReportFragment;
import data.DeliverySource;
import data.VolleyQueue;

/** The report tab's credit, rate and paged history, the bills link, and a history card's details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen, where a card is completely visible
public class ReportTest {

    @Test
    public void creditRateAndHistoryPagedToAnEmptyPageBillsAndDetailsWithBack() throws Exception {
        Context app = Host.start();
        String key = Host.login(Host.PHONE);
        // Volley calls this listener once a request ends, whether it succeeded or failed, so
        // refused pages are counted too.
        AtomicInteger pages = new AtomicInteger();
        VolleyQueue.getInstance(app).requestQueue.addRequestFinishedListener((Request<Object> r) -> {
            if (r.getUrl().endsWith("/get-history")) pages.incrementAndGet();
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReportFragment report = (ReportFragment) main.reportFragment;
        // The key expires once the first page is asked for, so the server refuses the second.
        Host.whenQueued("/get-history", () -> report.securityKey = "expired");
        main.bottomNav.setSelectedItemId(R.id.navigation_report);
        Host.waitUntil(() -> report.adapter != null);
        assertEquals("185000", report.creditText.getText().toString());
        assertEquals("4.6", report.rateText.getText().toString());

        // The refused page is offered again, and its retry brings it.
        report.recyclerView.scrollBy(0, 100_000);
        // The refusal shows the dialog without moving page past 2, so the same page can be asked
        // for again.
        Host.waitUntil(report.loadingDialog::isShowing);
        assertEquals(2, report.page);
        report.securityKey = key;
        report.loadingDialog.findViewById(R.id.ErrorDialog_retrybutton).performClick();
        Host.waitUntil(() -> !report.loadingMore);
        assertEquals(report.orders.size(), report.adapter.getItemCount());
        // Setting the counter to page lets the loop below read pages == page as the moment its
        // scroll's own request has finished.
        pages.set(report.page);

        // Scrolling to the end asks for the next 15 until a page comes back empty.
        for (int guard = 0; report.hasMore && guard < 10; guard++) {
            report.recyclerView.scrollBy(0, 100_000);
            Host.waitUntil(() -> !report.loadingMore && pages.get() == report.page);
        }
        int count = report.orders.size();
        // Every page before the empty one must have been asked for, plus the empty one itself:
        // with 32 orders, (32 + 14) / 15 = 3 pages with items, so page is 4.
        assertEquals((count + 14) / 15 + 1, report.page);
        assertEquals(count, report.adapter.getItemCount());
        // Scrolling away and back once paging has ended must send no further request, so pages
        // still equals page afterwards.
        report.recyclerView.scrollBy(0, -100_000);
        report.recyclerView.scrollBy(0, 100_000);
        Host.waitUntil(() -> true);
        assertEquals(report.page, pages.get());
        // Both orders must be in the loaded history, whichever page brought them.
        assertTrue(report.orders.stream().anyMatch(d -> d.id == 901));
        assertTrue(report.orders.stream().anyMatch(d -> d.id == 902));

        report.billsText.performClick();
        Host.waitUntil(() -> main.currentFragment instanceof InvoiceListFragment);
        // Coming back from the bills builds a new adapter; waiting for it keeps row 0 below from
        // being taken from the old list.
        ShowDeliveryAdapter before = report.adapter;
        main.onBackPressed();
        Host.waitUntil(() -> main.currentFragment == report && report.adapter != before);

        // A history card opens its details; their back control returns.
        DeliverySource first = report.orders.get(0);
        OrderListTest.row(report.recyclerView, 0).itemView.performClick();
        Host.waitUntil(() -> main.currentFragment instanceof ReportDetailFragment && main.currentFragment.getView() != null
                && ((ReportDetailFragment) main.currentFragment).nameText.getText().length() > 0);
        JSONObject trip = OrderListTest.trip(key, first.id, first.type);
        // Food trips name their shop, and every other type names its source.
        assertEquals(trip.getJSONObject(first.type.equals("food") ? "shop" : "source").getString("name"),
                ((ReportDetailFragment) main.currentFragment).nameText.getText().toString());
        main.currentFragment.getView().findViewById(R.id.ReportDetailFragment_backtv).performClick();
        Host.waitUntil(() -> main.currentFragment == report);
        // After the details close, the report tab's stack holds only the report itself.
        assertEquals(1, main.tabBackStacks.get("tab_report").size());
        assertFalse(report.isHidden());
    }
}
