package app.order;

import android.content.DialogInterface;

/**
 * Attached to the adapter's error dialog: closing it retries markDelivered for the position and
 * holder of the request that failed.
 */
public class DismissListener implements DialogInterface.OnDismissListener{

     public final DeliveryAdapter adapter;
     public final int position;
     public final DeliveryAdapter.DeliveryViewHolder holder;

     @Override
     public void onDismiss(DialogInterface dialogInterface) {

        adapter.markDelivered(position, holder, adapter.deliveries.get(position));

        }

     public DismissListener(DeliveryAdapter adapter, int position, DeliveryAdapter.DeliveryViewHolder holder) {
                this.adapter = adapter;
                this.position = position;
                this.holder = holder;
            }
}
