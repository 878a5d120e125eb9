/*
 * Main screen with three bottom-navigation tabs, order, report and profile, each keeping its own
 * stack of fragment tags so every tab remembers how deep the user went. All fragments share one
 * frame and are shown, hidden or replaced rather than rebuilt; a tag is the class name, a colon
 * and the hashCode, so findFragmentByTag turns a stack entry back into its fragment. Tab changes
 * go through switchTab, requests from fragments arrive in onFragmentAction and are pushed by
 * pushFragment, and onBackPressed pops within a tab before moving between tabs using tabOrder and
 * recentTabs. Process lifecycle events can restart the app at SplashActivity.
 */
package com.welnodex.peyk.Public;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.order.OrderFragment;
import app.profile.InvoiceListFragment;
import app.profile.ProfileFragment;
import app.profile.SupportFragment;
import app.report.ReportDetailFragment;
import app.report.ReportFragment;

import com.welnodex.peyk.Login.LoginActivity;
import com.welnodex.peyk.R;
import com.welnodex.peyk.ui.order.RequestActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;

import androidx.appcompat.app.AppCompatActivity;

import navigation.BaseFragment;
import navigation.FragmentNavigator;

import delivery.BackgroundRunnable;

public class MainActivity extends AppCompatActivity implements BaseFragment.BaseFragmentConfig, LifecycleObserver {

    public Boolean wasBackgrounded = false;

    public String currentTab;
    /**
     * Tab key to a stack of fragment tags with the tab's root at index 0 and the visible fragment
     * on top; all three keys are put in onCreate.
     */
    public Map<String, Stack<String>> tabBackStacks;
    /**
     * The fragment now on screen; every step that shows another one hides or replaces this and
     * then updates it.
     */
    public Fragment currentFragment;

    /**
     * Root fragments of the three tabs, built once in onCreate with .extra_is_root_fragment set to
     * true, which is where popToRootFragment stops.
     */
    public Fragment orderFragment;
    public Fragment reportFragment;
    public Fragment profileFragment;

    /**
     * Visited tabs, most recent first; back at a root removes the head to return to the tab before
     * it.
     */
    public List<String> recentTabs;
    public List<String> tabOrder;

    public BottomNavigationView bottomNav;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        bottomNav = findViewById(R.id.nav_view);

        // Must be registered before setSelectedItemId below, because that call is what builds the
        // order tab through this listener.
        bottomNav.setOnNavigationItemSelectedListener(navListener);

        int requestCode = OrderFragment.DEFAULT_INDEX;
        Bundle arguments = new Bundle();
        arguments.putBoolean(".extra_is_root_fragment", true);
        orderFragment = new OrderFragment();
        orderFragment.setArguments(arguments);


        requestCode = ReportFragment.DEFAULT_ID;
        arguments = new Bundle();
        arguments.putBoolean(".extra_is_root_fragment", true);
        reportFragment = new ReportFragment();
        reportFragment.setArguments(arguments);


        requestCode = ProfileFragment.DEFAULT_FLAGS;
        arguments = new Bundle();
        arguments.putBoolean(".extra_is_root_fragment", true);
        profileFragment = new ProfileFragment();
        profileFragment.setArguments(arguments);

        tabBackStacks = new LinkedHashMap<>();
        tabBackStacks.put("tab_order", new Stack());
        tabBackStacks.put("tab_report", new Stack());
        tabBackStacks.put("tab_profile", new Stack());

        recentTabs = new ArrayList<>();
        recentTabs.add("tab_order");
        tabOrder = new ArrayList<>();
        tabOrder.add("tab_order");
        tabOrder.add("tab_report");
        tabOrder.add("tab_profile");

        bottomNav.setSelectedItemId(R.id.navigation_order);

        // Registered only after the startup selection: once a reselect listener exists, picking
        // the item already selected goes to it instead of navListener.
        bottomNav.setOnNavigationItemReselectedListener(reselectListener);
    }

    public final BottomNavigationView.OnNavigationItemSelectedListener navListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                    String tag = "none";
                    String fragmentTag = "none";
                    switch (item.getItemId()) {
                        case R.id.navigation_order:
                            tag = "tab_order";
                            // Built exactly as when the root was added, so it can be compared with
                            // the top entry of the tab's stack.
                            fragmentTag = orderFragment.getClass().getName() + ":" + orderFragment.hashCode();
                            break;
                        case R.id.navigation_report:
                            tag = "tab_report";
                            fragmentTag = reportFragment.getClass().getName() + ":" + reportFragment.hashCode();
                            break;
                        case R.id.navigation_profile:
                            tag = "tab_profile";
                            fragmentTag = profileFragment.getClass().getName() + ":" + profileFragment.hashCode();

                            break;
                    }
                    // Selecting the current tab while its root is on top (as onBackPressed does) only
                    // marks its item. On the first call currentTab is null, so peek() is never reached.
                    if (Objects.equals(tag, currentTab) && tabBackStacks.get(tag).peek().equals(fragmentTag)) {
                        return true;
                    }
                    switchTab(MainActivity.this, tag);

                    return true;
                }
            };

    public final BottomNavigationView.OnNavigationItemReselectedListener reselectListener =
            new BottomNavigationView.OnNavigationItemReselectedListener() {
                @Override
                public void onNavigationItemReselected(@NonNull MenuItem item) {
                    popToRootFragment(MainActivity.this);
                }
            };

    /**
     * Makes tag the current tab. An empty stack means its root was never shown, so the root is
     * added and pushed; otherwise the fragment named by the top of the tab's stack is shown in
     * place of currentFragment. Either way reorderTabs moves the tab to the front before
     * currentFragment is updated.
     */
    public static void switchTab(MainActivity mainactivity, String tag) {
        mainactivity.currentTab = tag;
        BaseFragment.currentTab = tag;

        if (mainactivity.tabBackStacks.get(tag).size() == 0) {
            switch (tag) {
                case "tab_order": {
                    // The order tab is added without hiding the current fragment
                    FragmentManager fragmentManager = mainactivity.getSupportFragmentManager();
                    Map<String, Stack<String>> tabBackStacks = mainactivity.tabBackStacks;
                    Fragment orderFragment = mainactivity.orderFragment;
                    // The tag given to the manager and the string pushed onto the stack next are
                    // identical, which is what lets later lookups by stack entry find this
                    // fragment.
                    fragmentManager.beginTransaction().add(R.id.frame_layout, orderFragment, orderFragment.getClass().getName() + ":" + orderFragment.hashCode())
                            .commit();
                    tabBackStacks.get("tab_order").push(orderFragment.getClass().getName() + ":" + orderFragment.hashCode());
                    Log.e("tabadd-1", orderFragment.getClass().getName());
                    mainactivity.reorderTabs(tag);
                    mainactivity.currentFragment = mainactivity.orderFragment;
                }
                break;

                case "tab_report": {
                    FragmentNavigator.addTab(mainactivity.getSupportFragmentManager(), mainactivity.tabBackStacks, "tab_report", mainactivity.reportFragment, mainactivity.currentFragment, R.id.frame_layout, true);
                    mainactivity.reorderTabs(tag);
                    mainactivity.currentFragment = mainactivity.reportFragment;
                }
                break;

                case "tab_profile": {
                    FragmentNavigator.addTab(mainactivity.getSupportFragmentManager(), mainactivity.tabBackStacks, "tab_profile", mainactivity.profileFragment, mainactivity.currentFragment, R.id.frame_layout, true);
                    mainactivity.reorderTabs(tag);
                    mainactivity.currentFragment = mainactivity.profileFragment;
                }
                break;
            }

        } else {

            // Stack is not empty, pick last fragment from the tab's stack
            Fragment selectedFragment = mainactivity.getSupportFragmentManager().findFragmentByTag(mainactivity.tabBackStacks.get(tag).lastElement());

            // Show fragment
            FragmentNavigator.showFragment(mainactivity.getSupportFragmentManager(), selectedFragment, mainactivity.currentFragment);
            mainactivity.reorderTabs(tag);
            mainactivity.currentFragment = selectedFragment;
        }
    }

    /**
     * Reselecting a tab's item pops it back to its root: fragments on top without a true
     * .extra_is_root_fragment argument are removed from the manager and popped, then the bottom
     * entry replaces currentFragment. Example: stack [report, invoice list, detail] loses detail
     * and invoice list, and the report root is shown.
     */
    public static void popToRootFragment(MainActivity mainactivity) {

        // A single entry is already the root, so nothing is popped or replaced.
        if (mainactivity.tabBackStacks.get(mainactivity.currentTab).size() == 1) {
            return;
        }

        // getBoolean returns false when the key is missing, so only fragments whose arguments set
        // the flag to true stop the loop; the three tab roots are built that way.
        while (!mainactivity.tabBackStacks.get(mainactivity.currentTab).empty() && !mainactivity.getSupportFragmentManager().findFragmentByTag(mainactivity.tabBackStacks.get(mainactivity.currentTab).peek()).getArguments().getBoolean(".extra_is_root_fragment")) {

            FragmentManager fragmentManager = mainactivity.getSupportFragmentManager();
            Fragment fragment = mainactivity.getSupportFragmentManager().findFragmentByTag(mainactivity.tabBackStacks.get(mainactivity.currentTab).peek());
            fragmentManager.beginTransaction().remove(fragment).commit();

            mainactivity.tabBackStacks.get(mainactivity.currentTab).pop();

        }

        Fragment selectedFragment = mainactivity.getSupportFragmentManager().findFragmentByTag(mainactivity.tabBackStacks.get(mainactivity.currentTab).elementAt(0));

        FragmentNavigator.replaceFragment(mainactivity.getSupportFragmentManager(), selectedFragment, mainactivity.currentFragment);

        mainactivity.currentFragment = selectedFragment;
    }

    /**
     * Moves tag to index 0 of tabOrder (held first in the local named recentTabs) and then of
     * recentTabs, adding it to recentTabs if missing, by swapping it one place left at a time so
     * the other tabs keep their order. Example: tabOrder [order, report, profile] with tag profile
     * becomes [order, profile, report], then [profile, order, report]. tag must already be in
     * tabOrder.
     */
    public final void reorderTabs(String tag) {

        List<String> recentTabs = this.tabOrder;
        while (recentTabs.indexOf(tag) != 0) {
            Collections.swap(recentTabs, recentTabs.indexOf(tag), recentTabs.indexOf(tag) - 1);
        }

        recentTabs = this.recentTabs;
        if (!recentTabs.contains(tag))
            recentTabs.add(tag);

        while (recentTabs.indexOf(tag) != 0) {
            Collections.swap(recentTabs, recentTabs.indexOf(tag), recentTabs.indexOf(tag) - 1);
        }

    }

    /**
     * Adds targetFragment over the current tab's visible fragment in one transaction: the new
     * fragment fades in and the old top is hidden. The result bundle supplies .data_key_1, the
     * stack that receives the new tag, and .data_key_2, whether the tag is recorded at all.
     */
    public final void pushFragment(Bundle arguments, Fragment targetFragment) {

        String currentTab = arguments.getString(".data_key_1");
        boolean addToHistory = arguments.getBoolean(".data_key_2");

        FragmentManager fragmentManager = getSupportFragmentManager();
        Map<String, Stack<String>> tabBackStacks = this.tabBackStacks;

        // The fragment to hide comes from the top of this.currentTab's stack, not from the local
        // currentTab read above.
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(this.tabBackStacks.get(this.currentTab).elementAt(this.tabBackStacks.get(this.currentTab).size() - 1));

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        int frameLayoutId = R.id.frame_layout;
        transaction.setCustomAnimations(R.anim.fade_in, 0, 0, 0);
        transaction.add(frameLayoutId, targetFragment, targetFragment.getClass().getName() + ":" + targetFragment.hashCode());
        transaction.show(targetFragment);
        transaction.hide(currentFragment);
        transaction.commit();

        // Without history the fragment is still shown and becomes currentFragment, but no stack
        // holds its tag.
        if (addToHistory) {
            tabBackStacks.get(currentTab).push(targetFragment.getClass().getName() + ":" + targetFragment.hashCode());
        }
        Log.e("add", targetFragment.getClass().getName());
        Log.e("hide", currentFragment.getClass().getName());

        this.currentFragment = targetFragment;


    }

    @Override
    public void onFragmentAction(Bundle result, Bundle arguments) {
        String action = result.getString(".action");
        if (action != null) {
            switch (action) {
                case "profilefragment.action.invoice": {

                    int flags = InvoiceListFragment.DEFAULT_FLAGS;
                    new Bundle().putBoolean(".extra_is_root_fragment", false);
                    Fragment targetFragment = new InvoiceListFragment();
                    targetFragment.setArguments(arguments);
                    pushFragment(result, targetFragment);
                }
                break;

                case "profilefragment.action.support": {

                    int flags = SupportFragment.DEFAULT_FLAGS;
                    new Bundle().putBoolean(".extra_is_root_fragment", false);
                    Fragment targetFragment = new SupportFragment();
                    targetFragment.setArguments(arguments);
                    pushFragment(result, targetFragment);

                }
                break;

                case "reportfragment.action.invoice": {

                    int flags = InvoiceListFragment.DEFAULT_FLAGS;
                    new Bundle().putBoolean(".extra_is_root_fragment", false);
                    Fragment targetFragment = new InvoiceListFragment();
                    targetFragment.setArguments(arguments);
                    pushFragment(result, targetFragment);

                }
                break;

                case "reportdetailfragment.action.back": {

                    onBackPressed();

                }
                break;

                case "profilefragment.action.showproduct": {
                    // putString with null removes securityKey, so SplashActivity reads null next
                    // time; login then starts and this activity is finished so back cannot return
                    // to it.
                    SharedPreferences.Editor editor = getSharedPreferences("userpreferences", MODE_PRIVATE).edit();
                    editor.putString("securityKey", null);
                    editor.apply();
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }

                case "deliveryRecycler.action.showdetail": {
                    int requestCode = ReportDetailFragment.DEFAULT_ID;
                    new Bundle().putBoolean(".extra_is_root_fragment", false);
                    Fragment targetFragment = new ReportDetailFragment();
                    targetFragment.setArguments(arguments);
                    pushFragment(result, targetFragment);

                }
                break;

                case "profileSupportfragment.action.call": {
                    // ACTION_DIAL opens the dialer with the number filled in without placing the
                    // call, so no call permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:12345"));
                    startActivity(intent);
                }
                break;

                case "profileSupportfragment.action.chat": {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.goftino.com/c/GOFTINO_CHAT_ID"));
                    startActivity(intent);
                }
                break;

                case "orderfragment.action.accept":
                    Intent intent = new Intent(getApplicationContext(), RequestActivity.class);
                    intent.putExtra("deliveryId", arguments.getString("deliveryId"));
                    intent.putExtra("type", arguments.getString("type"));
                    startActivity(intent);
                    finish();
                    break;
            }

        }
    }

    public final int getNavItemId(String tag) {
        switch (tag) {
            case "tab_order":
                return R.id.navigation_order;
            case "tab_report":
                return R.id.navigation_report;
            case "tab_profile":
                return R.id.navigation_profile;
        }
        return 0;
    }

    /**
     * Back pops within the current tab first; only at a tab's root does it change tabs. There, if
     * the tab selected before it (second in tabOrder) has pushed fragments, that tab is shown at
     * its top; otherwise the previous tab in recentTabs is restored, and with none left the
     * activity finishes.
     */
    @Override
    public void onBackPressed() {

        if (tabBackStacks.get(currentTab).size() == 1) {

            int index = 0;
            // reorderTabs keeps the latest tab at index 0 of tabOrder, so index 1 is the one
            // selected before it.
            Stack<String> currentStack = tabBackStacks.get(tabOrder.get(1));
            if (currentStack.size() > 1) {

                index = currentStack.size();

                String currentTab = tabOrder.get(0);
                String newTab = tabOrder.get(1);
                this.currentTab = newTab;
                BaseFragment.currentTab = newTab;

                bottomNav.setSelectedItemId(getNavItemId(newTab));

                Fragment selectedFragment = getSupportFragmentManager().findFragmentByTag(tabBackStacks.get(this.currentTab).lastElement());

                FragmentNavigator.showFragment(getSupportFragmentManager(), selectedFragment, this.currentFragment);

                this.currentFragment = selectedFragment;

                List<String> recentTabs = this.tabOrder;
                int index2 = 1;
                int size = recentTabs.size();
                // Moves the tab being left one place right per pass until it is last: [order,
                // report, profile] leaving order becomes [report, order, profile], then [report,
                // profile, order].
                while (recentTabs.indexOf(currentTab) != size - 1) {

                    Collections.swap(recentTabs, index2, recentTabs.indexOf(currentTab));
                    index2++;

                }

                recentTabs = this.recentTabs;
                recentTabs.remove(currentTab);

            }

            if (index <= 1) {

                if (recentTabs.size() > 1) {
                    // The head is the tab being left; removing it makes the previously visited tab
                    // current. Example: [profile, order] becomes [order], and order is shown at
                    // the top of its stack.
                    recentTabs.remove(0);
                    this.currentTab = recentTabs.get(0);
                    BaseFragment.currentTab = this.currentTab;

                    bottomNav.setSelectedItemId(getNavItemId(this.currentTab));

                    Fragment selectedFragment = getSupportFragmentManager().findFragmentByTag(tabBackStacks.get(this.currentTab).lastElement());
                    FragmentNavigator.showFragment(getSupportFragmentManager(), selectedFragment, this.currentFragment);
                    this.currentFragment = selectedFragment;

                } else {
                    finish();
                }

            }

        } else {

            // The entry under the top is read before pop; after the pop it is the new top.
            // Example: [report, invoice list, detail] shows invoice list and keeps [report,
            // invoice list].
            String lastTabTag = tabBackStacks.get(this.currentTab).elementAt(tabBackStacks.get(this.currentTab).size() - 2);
            Fragment selectedFragment = getSupportFragmentManager().findFragmentByTag(lastTabTag);

            tabBackStacks.get(currentTab).pop();

            FragmentNavigator.replaceFragment(getSupportFragmentManager(), selectedFragment, currentFragment);

            this.currentFragment = selectedFragment;
        }

    }

    /**
     * Each process stop clears wasBackgrounded and posts a BackgroundRunnable holding this
     * activity to run 600000 ms (ten minutes) later on the current thread's looper.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {

        wasBackgrounded = false;
        new Handler().postDelayed(new BackgroundRunnable(this), 600000L);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        // If wasBackgrounded is set on return, the task is cleared and the app restarts at
        // SplashActivity, which plays the intro and fetches the version again.
        if (wasBackgrounded) {
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finishAffinity();
        }
    }


}
