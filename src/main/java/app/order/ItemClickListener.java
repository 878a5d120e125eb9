/*
 * Reports a tap on a whole row to the adapter's NavigationListener under the name click, together
 * with the tapped index.
 */
package app.order;

import android.os.Bundle;
import android.view.View;

public class ItemClickListener implements View.OnClickListener {

        public final DeliveryAdapter adapter;
        public final int position;

        @Override
        public void onClick(View view) {

            Bundle args = new Bundle();
            // The index is stored under position, the same key markDelivered uses when it sends
            // update.
            args.putInt("position", position);
            adapter.listener.navigate("click", args);

        }


        public ItemClickListener(DeliveryAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }
    }
