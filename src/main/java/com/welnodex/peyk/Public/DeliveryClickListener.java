package com.welnodex.peyk.Public;

import android.os.Bundle;
import android.view.View;

import navigation.FragmentNavigator;

import data.DeliverySource;

/**
 * OnClickListener for delivery items.
 * Handles accept or navigation depending on status.
 */
public class DeliveryClickListener implements View.OnClickListener {
    public final DeliverySource delivery;
    public final ShowDeliveryAdapter adapter;

    public DeliveryClickListener(ShowDeliveryAdapter adapter, DeliverySource delivery) {
        this.adapter = adapter;
        this.delivery = delivery;
    }

    @Override
    public void onClick(View v) {
        // A REGISTERED delivery is accepted directly; any other status opens its detail view.
        // state must not be null.
        if (delivery.state.equals("REGISTERED")) {
            adapter.acceptDelivery(delivery);
        } else {
            Bundle args = new Bundle();
            // MainActivity passes these args on to ReportDetailFragment for the "showdetail"
            // action.
            args.putInt("deliveryId", delivery.id);
            args.putString("type", delivery.type);

            FragmentNavigator.navigate(
                    "deliveryRecycler.action.showdetail",
                    adapter.origin,
                    true,
                    adapter.listener,
                    args
            );
        }
    }
}
