/*
 * One step of a repeating check. When the fragment is visible it posts a last-change request whose
 * answer goes to LastChangeListener. Either way it then posts a new poller on the fragment's
 * handler 15 s later, so the chain continues until that handler is cleared.
 */
package app.order;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.welnodex.peyk.Public.DeliveryApi;
import com.welnodex.peyk.Public.LastChangeErrorListener;
import com.welnodex.peyk.Public.LastChangeRequest;
import com.welnodex.peyk.Public.LastChangeResponseListener;

import data.VolleyQueue;

public class LastChangePoller implements Runnable{

    public final OrderFragment fragment;

    @Override
    public void run() {
        // onStart and onResume set this flag and onPause clears it, so a paused fragment sends no
        // request.
        if (fragment.isVisible){

            DeliveryApi deliveryApi1 = new DeliveryApi(fragment.getContext());
            LastChangeListener listener = new LastChangeListener(fragment);
            Request<String> request = new LastChangeRequest(deliveryApi1, Request.Method.POST, "https://courier.example/PATH_KEY/get-last-change",
                    new LastChangeResponseListener(deliveryApi1, listener), new LastChangeErrorListener(deliveryApi1, listener),
                    fragment.securityKey);
            // Uses the same policy as the other requests: a 0 ms initial timeout, one retry and a
            // backoff multiplier of 1.0.
            request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
            VolleyQueue.getInstance(deliveryApi1.context).addToRequestQueue(request);
        }
        // Rescheduling also happens while not visible, so polling resumes by itself once onStart
        // sets isVisible again. The fragment's handler drops the chain when its view is destroyed.
        fragment.pollHandler.postDelayed(new LastChangePoller(fragment), 15000);
    }

    public LastChangePoller(final OrderFragment fragment) {
        this.fragment = fragment;
    }
}
