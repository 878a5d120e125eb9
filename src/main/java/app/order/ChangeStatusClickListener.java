/*
 * Starts the deliver request for one row when its status button is tapped. The listener keeps the
 * adapter, the bound index and the row's view holder, which markDelivered updates on success.
 */
package app.order;

import android.view.View;

public class ChangeStatusClickListener implements View.OnClickListener {

        public final DeliveryAdapter adapter;
        public final int position;
        public final DeliveryAdapter.DeliveryViewHolder holder;

        @Override
        public void onClick(View view) {

            // A row already in the DELIVERED state ignores the tap, so this button never sends a
            // delivered destination again.
            if(!adapter.deliveries.get(position).state.equals("DELIVERED")){

                adapter.markDelivered(position, holder, adapter.deliveries.get(position));

            }

        }

        public ChangeStatusClickListener(DeliveryAdapter adapter, int position, DeliveryAdapter.DeliveryViewHolder holder) {
            this.adapter = adapter;
            this.position = position;
            this.holder = holder;
        }
    }
