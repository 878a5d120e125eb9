/*
 * Runs when a delivery dialog is dismissed and accepts that delivery through the adapter, but only
 * while the adapter's requestType is "accept_delivery"; for any other value dismissing does
 * nothing.
 */
package com.welnodex.peyk.Public;

import android.content.DialogInterface;

import data.DeliverySource;

/**
 * OnDismissListener: Triggers accept action if needed.
 */
public class AcceptDismissListener implements DialogInterface.OnDismissListener {
    public final DeliverySource delivery;
    public final ShowDeliveryAdapter adapter;

    public AcceptDismissListener(ShowDeliveryAdapter adapter, DeliverySource delivery) {
        this.adapter = adapter;
        this.delivery = delivery;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (adapter.requestType.equals("accept_delivery")) {
            adapter.acceptDelivery(delivery);
        }
    }
}
