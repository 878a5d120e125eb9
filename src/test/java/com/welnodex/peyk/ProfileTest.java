/*
 * Walks the profile tab of a logged-in MainActivity against the stub server. It covers the shown
 * fields, the paged invoice list and its retry after a refused page, and the support screen's FAQ
 * list with the dial and view intents it starts. It also covers logout through a MessageDialog.
 * Screens are reached by clicking the fragment's buttons and awaited through main.currentFragment,
 * while Host.nextStarted returns the intents started in the meantime.
 */
package com.welnodex.peyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welnodex.peyk.Login.LoginActivity;
import com.welnodex.peyk.Public.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.profile.InvoiceListFragment;
import app.profile.ProfileFragment;
import app.profile.SupportFragment;
import dialog.MessageDialog;

/** The profile tab's fields, invoices, support (FAQ, call, chat) and logout after asking. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void fieldsInvoicesSupportAndLogoutAfterConfirming() throws Exception {
        Context app = Host.start();
        String key = Host.login(Host.PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.bottomNav.setSelectedItemId(R.id.navigation_profile);
        ProfileFragment profile = (ProfileFragment) main.profileFragment;
        // The fields are filled once the profile request answers; the wait ends when the name
        // field has text.
        Host.waitUntil(() -> profile.nameText != null && profile.nameText.getText().length() > 0);
        // All text of the profile view is joined into one string and searched for each expected
        // field value.
        String fields = Host.texts(profile.getView());
        for (String field : new String[]{"علی رضایی", "09120000001", "101", "9512034", "0012345678",
                "تهران، خیابان ولیعصر، کوچه نهم، پلاک ۱۲", "IR120570028780010123456101"}) {
            assertTrue(fields, fields.contains(field));
        }

        // The bills; a bill without shaba or tracking number hides them. The key expires once the
        // first page is asked for, so the server refuses the second.
        Host.whenQueued("/get-bills", () -> ((InvoiceListFragment) main.currentFragment).securityKey = "expired");
        profile.invoiceButton.performClick();
        Host.waitUntil(() -> main.currentFragment instanceof InvoiceListFragment
                && ((InvoiceListFragment) main.currentFragment).adapter != null);
        InvoiceListFragment invoices = (InvoiceListFragment) main.currentFragment;
        // The first page holds four invoices.
        assertEquals(4, invoices.invoices.size());
        String unpaid = Host.texts(OrderListTest.row(invoices.invoiceRecycler, 0).itemView);
        assertTrue(unpaid, unpaid.contains("تسویه هفته چهارم مهر") && unpaid.contains("420000 تومان"));
        assertFalse(unpaid, unpaid.contains("شبا") || unpaid.contains("پیگیری"));
        String paid = Host.texts(OrderListTest.row(invoices.invoiceRecycler, 1).itemView);
        assertTrue(paid, paid.contains("شماره پیگیری : 73410952"));
        // The refused page is offered again, and its retry brings it (empty: the last).
        invoices.invoiceRecycler.scrollBy(0, 100_000);
        Host.waitUntil(invoices.loadingDialog::isShowing);
        // The real key is put back before the retry so that the page request succeeds.
        invoices.securityKey = key;
        invoices.loadingDialog.findViewById(R.id.ErrorDialog_retrybutton).performClick();
        Host.waitUntil(() -> !invoices.hasMore);
        // The retried page comes back empty, so hasMore turns false and the item count stays at
        // four.
        assertEquals(4, invoices.adapter.getItemCount());
        main.onBackPressed();
        Host.waitUntil(() -> main.currentFragment == profile);

        // Support: the FAQ list, a call to the support number, the chat page.
        profile.supportButton.performClick();
        Host.waitUntil(() -> main.currentFragment instanceof SupportFragment && main.currentFragment.getView() != null);
        SupportFragment support = (SupportFragment) main.currentFragment;
        assertEquals(3, support.faqRecycler.getAdapter().getItemCount());
        String faq = Host.texts(OrderListTest.row(support.faqRecycler, 0).itemView);
        assertTrue(faq, faq.contains("چگونه با پشتیبانی ارتباط بگیرم ؟"));
        support.callButton.performClick();
        Intent call = Host.nextStarted();
        // The call button starts a dial intent for the support number rather than placing the
        // call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:12345", call.getDataString());
        support.chatButton.performClick();
        Intent chat = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The chat button opens a web page through a view intent.
        assertTrue(chat.getDataString().startsWith("https://"));
        main.onBackPressed();
        Host.waitUntil(() -> main.currentFragment == profile);

        // Logout asks first: cancel keeps the key, ok clears it and opens Login.
        SharedPreferences prefs = app.getSharedPreferences("userpreferences", Context.MODE_PRIVATE);
        profile.logoutButton.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof MessageDialog && ask.isShowing());
        ask.findViewById(R.id.MessageDialog_cancelbutton).performClick();
        assertFalse(ask.isShowing());
        assertEquals(key, prefs.getString("securityKey", null));
        assertNull(Host.nextStarted());
        // Pressing the same button again shows a new dialog, which is again read as the latest
        // one.
        profile.logoutButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_okbutton).performClick();
        // The key must be removed rather than emptied, since getString has to fall back to null.
        assertNull(prefs.getString("securityKey", null));
        assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
