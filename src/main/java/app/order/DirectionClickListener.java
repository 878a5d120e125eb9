/*
 * Opens the destination's coordinates in whatever app handles geo URIs. The listener keeps the
 * adapter and the index it was bound with.
 */
package app.order;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class DirectionClickListener implements View.OnClickListener {

        public final DeliveryAdapter adapter;
        public final int position;

        @Override
        public void onClick(View view) {

            // The coordinates are read at tap time, so latitude 35.7 and longitude 51.4 give
            // geo:35.7,51.4. If no app handles geo URIs, startActivity throws
            // ActivityNotFoundException.
            String geo = "geo:" + adapter.deliveries.get(position).latitude + "," + adapter.deliveries.get(position).longitude;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geo));
            adapter.context.startActivity(intent);

        }

        public DirectionClickListener(DeliveryAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }
    }
