/*
 * Lets a login fragment ask its host to move on, by action key.
 */
package app.login;

import android.os.Bundle;

public interface NavigationListener {
    void navigate(String actionKey, Bundle bundle);
}
