package navigation;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * A fragment shown inside one of MainActivity's tabs. When it attaches it takes the tab that is
 * current as its containerId, and the activity as the config that its navigation actions go to.
 */
public class BaseFragment extends Fragment {

    /**
     * The tab key ("tab_order", "tab_report" or "tab_profile") that MainActivity shows now.
     */
    public static String currentTab;

    public String containerId;
    public BaseFragmentConfig config;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        containerId = currentTab;
        if (context instanceof BaseFragmentConfig) {
            config = (BaseFragmentConfig) context;
        }
    }

    public interface BaseFragmentConfig {
        void onFragmentAction(Bundle result, Bundle arguments);
    }
}
