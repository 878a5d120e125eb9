package app.order;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.welnodex.peyk.ui.order.RequestActivity;

/**
 * Runs once onPause has removed the location updates. There is nothing left to do but note it.
 */
public class StopLocationUpdatesListener implements OnCompleteListener<Void> {

    public final RequestActivity activity;

    @Override
    public void onComplete(Task<Void> task) {
        Log.e("customerror", "location updates stopped");
    }

    public StopLocationUpdatesListener(final RequestActivity activity) {
        this.activity = activity;
    }
}
