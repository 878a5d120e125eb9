// Stand-in for Play services' activity-scoped listener registry, written from RequestActivity:
// j(activity) gives a registry for that activity and k(x) records a registration in it. It only
// holds them; nothing here removes listeners when the activity stops.
package t3;

import android.app.Activity;

import java.util.ArrayList;

public class n_2 {

    public final Activity activity;
    public final ArrayList<o_2.Entry<?>> registrations = new ArrayList<>();

    private n_2(Activity activity) {
        this.activity = activity;
    }

    public static n_2 j(Activity activity) {
        return new n_2(activity);
    }

    public void k(o_2.Entry<?> registration) {
        registrations.add(registration);
    }
}
