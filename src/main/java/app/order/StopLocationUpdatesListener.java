package app.order;

import android.util.Log;

import com.welnodex.peyk.ui.order.RequestActivity;

/**
 * Runs once onPause has removed the location updates. There is nothing left to do but note it.
 */
public class StopLocationUpdatesListener implements t3.b_2<Void> {

    public final RequestActivity activity;

    @Override
    public void a(t3.o_2<Void> task) {
        Log.e("customerror", "location updates stopped");
    }

    public StopLocationUpdatesListener(final RequestActivity activity) {
        this.activity = activity;
    }
}
