/*
 * Checks MainActivity's bottom navigation through its fields currentFragment, currentTab,
 * bottomNav and the per-tab map tabBackStacks. Each test launches a logged-in MainActivity and
 * then drives it with select, openBills and back. Each of these steps is followed by a
 * Host.waitUntil. The result is then checked with assertShown, which compares the top fragment,
 * its visibility, the marked tab and that tab's stack depth.
 */
package com.welnodex.peyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.welnodex.peyk.Public.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.order.OrderFragment;
import app.profile.InvoiceListFragment;
import app.profile.ProfileFragment;
import app.report.ReportFragment;

/** MainActivity's three tabs, each with its own stack; reselect and back. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    private MainActivity main;

    private void select(int itemId) throws InterruptedException {
        main.bottomNav.setSelectedItemId(itemId);
        Host.waitUntil(() -> true);
    }

    /** The fragment on top, which must be the one shown, and its tab, which the bar marks. */
    private void assertShown(Class<? extends Fragment> type, String tab, int depth) {
        // On failure, the message is the simple name of the fragment actually on top.
        assertTrue(main.currentFragment.getClass().getSimpleName(), type.isInstance(main.currentFragment));
        assertTrue(main.currentFragment.isVisible());
        assertEquals(tab, main.currentTab);
        assertEquals(main.getNavItemId(tab), main.bottomNav.getSelectedItemId());
        // Depth counts the entries in that tab's own stack: 1 means the tab's root fragment, and 2
        // means one screen opened above it.
        assertEquals(depth, main.tabBackStacks.get(tab).size());
    }

    @Test
    public void tabsKeepTheirStacksReselectPopsToRootBackWalksTabsThenFinishes() throws Exception {
        launch();
        assertShown(OrderFragment.class, "tab_order", 1);
        select(R.id.navigation_report);
        assertShown(ReportFragment.class, "tab_report", 1);
        assertTrue(main.orderFragment.isHidden());
        openBills();
        select(R.id.navigation_profile);
        assertShown(ProfileFragment.class, "tab_profile", 1);
        select(R.id.navigation_report);
        // Coming back to the report tab shows the bills screen opened earlier, at depth 2.
        // Selecting the same tab once more pops it back to its root.
        assertShown(InvoiceListFragment.class, "tab_report", 2);
        select(R.id.navigation_report);
        assertShown(ReportFragment.class, "tab_report", 1);

        openBills();
        back();
        assertShown(ReportFragment.class, "tab_report", 1);
        // Back walks the tabs in reverse order of visit: report, then profile, then order. Only a
        // back on the order tab's root finishes the activity.
        back();
        assertShown(ProfileFragment.class, "tab_profile", 1);
        back();
        assertShown(OrderFragment.class, "tab_order", 1);
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backAfterADeeperStackReturnsToTheTabVisitedBefore() throws Exception {
        launch();
        select(R.id.navigation_report);
        openBills();
        select(R.id.navigation_profile);
        // Back from profile returns to the report tab as it was left, with the bills screen still
        // on top.
        back();
        assertShown(InvoiceListFragment.class, "tab_report", 2);
        back();
        assertShown(ReportFragment.class, "tab_report", 1);
        select(R.id.navigation_profile);
        // Once the report stack is back at its root, a new visit to profile again returns to
        // report on back.
        back();
        assertShown(ReportFragment.class, "tab_report", 1);
    }

    @Test
    public void reselectingATabRemovesEveryFragmentItPops() throws Exception {
        launch();
        select(R.id.navigation_report);
        openBills();
        // A second tap opens another bills screen above the first, so the stack is three deep
        // before the reselect.
        main.findViewById(R.id.ReportFragment_billstv).performClick();
        Host.waitUntil(() -> true);
        assertShown(InvoiceListFragment.class, "tab_report", 3);
        select(R.id.navigation_report);
        assertShown(ReportFragment.class, "tab_report", 1);
        // Reselecting must remove the popped fragments from the fragment manager, not merely hide
        // them.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof InvoiceListFragment);
        }
    }

    private void launch() throws Exception {
        Host.start();
        Host.login(Host.PHONE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitUntil(() -> true);
    }

    private void openBills() throws InterruptedException {
        main.findViewById(R.id.ReportFragment_billstv).performClick();
        Host.waitUntil(() -> true);
        assertShown(InvoiceListFragment.class, "tab_report", 2);
    }

    private void back() throws InterruptedException {
        main.onBackPressed();
        Host.waitUntil(() -> true);
    }
}
