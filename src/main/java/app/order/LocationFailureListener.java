/*
 * Handles a failed location-settings check for RequestActivity by reading the status code from the
 * exception. When the user can fix the settings, it starts the system resolution dialog. When they
 * can't be fixed here, it shows a long toast. Whatever the code, it then calls
 * RequestActivity.onLocationSettingsFailure for the activity.
 */
package app.order;

import android.app.PendingIntent;
import android.content.IntentSender;
import android.util.Log;
import android.widget.Toast;

import com.welnodex.peyk.ui.order.RequestActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;

import java.util.Objects;

public class LocationFailureListener implements OnFailureListener {

    public final RequestActivity activity;

    @Override
    public void onFailure(Exception exception) {

        // The exception must be an ApiException; any other type throws ClassCastException here.
        int statusCode = ((ApiException) exception).getStatusCode();
        switch (statusCode) {
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // Location settings are not satisfied, but this can be fixed
                // by showing the user a dialog.
                Log.i("ContentValues", "Location settings are not satisfied. Attempting to upgrade location settings ");
                Log.e("customerror", "failure1");

                try {
                    // Show the resolution dialog; its result is delivered to onActivityResult().
                    ResolvableApiException resolvable = (ResolvableApiException) exception;
                    // Both the resolvable cast and this status rely on the exception being a
                    // ResolvableApiException. The status carries a PendingIntent only when
                    // hasResolution is true.
                    Status status = resolvable.getStatus();
                    if (status.hasResolution()) {
                        PendingIntent pendingIntent = status.getResolution();
                        // Throws NullPointerException with the message null reference if the
                        // status reports a resolution but returns none.
                        Objects.requireNonNull(pendingIntent, "null reference");
                        // The activity's result handling has to match request code 123. The null
                        // fill-in intent and the zero flag arguments add nothing to the sent
                        // intent.
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 123, null, 0, 0, 0);
                    }
                } catch (IntentSender.SendIntentException sie) {
                    // A failed send is only logged, and the general failure call below still runs.
                    Log.i("ContentValues", "PendingIntent unable to execute request.");
                }
                break;
            // These settings can't be changed from here, so the only feedback is the toast and the
            // logs.
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Log.e("customerror", "failure2");
                String errorMessage = "Location settings are inadequate, and cannot be " +
                        "fixed here. Fix in Settings.";
                Log.e("ContentValues", errorMessage);


                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                break;
        }
        
        // Runs for every status code: after the resolution dialog was started, after the toast,
        // and for codes neither case handles.
        RequestActivity.onLocationSettingsFailure(activity);
    }


    public LocationFailureListener(final RequestActivity activity) {
        this.activity = activity;
    }
}
