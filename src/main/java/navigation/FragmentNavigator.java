package navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Map;
import java.util.Stack;

/**
 * Fragment transactions on the tags that MainActivity keeps per tab
 * ("ClassName:hashCode"), and the actions that fragments send to their host.
 */
public class FragmentNavigator {

    private static String tagOf(Fragment fragment) {
        return fragment.getClass().getName() + ":" + fragment.hashCode();
    }

    /**
     * Adds a tab's root fragment over the current one, and pushes its tag on the tab's stack when
     * addToHistory is true.
     */
    public static void addTab(FragmentManager fragmentManager, Map<String, Stack<String>> tabBackStacks, String tabKey,
                              Fragment fragment, Fragment currentFragment, int containerId, boolean addToHistory) {
        fragmentManager.beginTransaction()
                .add(containerId, fragment, tagOf(fragment))
                .hide(currentFragment)
                .commit();
        if (addToHistory) {
            tabBackStacks.get(tabKey).push(tagOf(fragment));
        }
    }

    /**
     * Shows a fragment that is already added and hides the current one.
     */
    public static void showFragment(FragmentManager fragmentManager, Fragment fragment, Fragment currentFragment) {
        fragmentManager.beginTransaction()
                .hide(currentFragment)
                .show(fragment)
                .commit();
    }

    /**
     * Shows a fragment that is already added in place of the current one, which is removed.
     */
    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, Fragment currentFragment) {
        fragmentManager.beginTransaction()
                .remove(currentFragment)
                .show(fragment)
                .commit();
    }

    /**
     * Sends an action to the host: ".action" names it, ".data_key_1" is the tab whose stack takes
     * the new fragment, and ".data_key_2" says whether it is pushed there.
     */
    public static void navigate(String action, String origin, boolean addToHistory,
                                BaseFragment.BaseFragmentConfig config, Bundle arguments) {
        Bundle result = new Bundle();
        result.putString(".action", action);
        result.putString(".data_key_1", origin);
        result.putBoolean(".data_key_2", addToHistory);
        config.onFragmentAction(result, arguments);
    }
}
