/*
 * Opens the phone dialer with a delivery row's phone number already filled in. The listener keeps
 * the adapter and the row index it was bound with.
 */
package app.order;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class CallClickListener implements View.OnClickListener {

        public final DeliveryAdapter adapter;
        public final int position;

        @Override
        public void onClick(View view) {

            Intent intent = new Intent(Intent.ACTION_DIAL);
            // The number is read at tap time through the stored index, so phone 5550100 gives the
            // URI tel:5550100. ACTION_DIAL only fills in the dialer and places no call.
            intent.setData(Uri.parse("tel:" + adapter.deliveries.get(position).phone));
            adapter.context.startActivity(intent);

        }

        public CallClickListener(DeliveryAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }
    }
