/*
 * Shows deliveries as cards, drawing null entries as loading rows, and lets the user accept a
 * delivery in the REGISTERED state or open the details of any other. Binding a card fills in its
 * texts, its logo and a nested list of destinations. It also refreshes the shared fields that
 * acceptDelivery reads: the security key and the loading and result dialogs. The context field is
 * set earlier, when each ShowDeliveryViewHolder is built. acceptDelivery posts the accept request
 * through Volley and, when the accept succeeds or a known reply comes back, navigates to the order
 * fragment with the delivery's id and type. These fields always hold the values from the most
 * recent bind, so acceptDelivery needs at least one bind before it runs.
 */
package com.welnodex.peyk.Public;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnodex.peyk.R;
import com.wang.avi.AVLoadingIndicatorView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

import data.DeliverySource;
import data.Destination;
import data.DestinationAdapter;
import data.VolleyQueue;
import dialog.ErrorDialog;
import dialog.LoadingDialog;
import navigation.BaseFragment;
import navigation.FragmentNavigator;

public class ShowDeliveryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set by each ShowDeliveryViewHolder constructor from its view, and null until the first one
     * is built. The dialog casts during binding need this context to be a MainActivity.
     */
    public Context context;

    /**
     * Null entries stand for loading rows. The constructor copies the caller's list, so items
     * added to or removed from that list later do not show up here.
     */
    public ArrayList<DeliverySource> items;
    public String securityKey;
    public LoadingDialog loadingDialog;
    public ErrorDialog resultDialog;
    public String origin;
    /**
     * Rebuilt on every bind, so these fields hold only the destinations of the card that was bound
     * last.
     */
    public ArrayList<Destination> deliveries;
    public DestinationAdapter deliveryAdapter;
    public String requestType;
    public String paymentText;
    public BaseFragment.BaseFragmentConfig listener;


    public ShowDeliveryAdapter(ArrayList<DeliverySource> items, BaseFragment.BaseFragmentConfig listener, String origin) {
        this.items = new ArrayList<>();

        this.items.addAll(items);

        this.origin = origin;
        this.listener = listener;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null item gets view type 1 and is drawn as a loading row; every real delivery gets
        // type 0 and is drawn as a delivery card.
        return items.get(position) == null ? 1 : 0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_show_delivery, parent, false);
            return new ShowDeliveryViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ShowDeliveryViewHolder) {
            ShowDeliveryViewHolder viewHolder = (ShowDeliveryViewHolder) holder;
            final DeliverySource delivery = items.get(position);

            // Read again on every bind, so acceptDelivery sends the key that is currently stored;
            // the value is null when no key has been saved.
            SharedPreferences sharedPreferences = context.getSharedPreferences("userpreferences", Context.MODE_PRIVATE);
            securityKey = sharedPreferences.getString("securityKey", null);

            // New dialogs are created on every bind and stored in shared fields, so acceptDelivery
            // uses the dialogs made by the most recent bind. The casts need the context to be a
            // MainActivity.
            loadingDialog = new LoadingDialog((MainActivity) context);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            resultDialog = new ErrorDialog((MainActivity) context);
            resultDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // acceptDelivery points the dismiss listener at the delivery being accepted.
            resultDialog.setOnDismissListener(new AcceptDismissListener(this, delivery));

            if (!delivery.logo.equals("")) {
                Context imageContext = context;
                String imageUrl = delivery.logo;
                // A null URL goes through as a null Uri. A whitespace-only URL gets past the empty
                // check above and throws IllegalArgumentException here.
                // Lazily create the shared image loader instance
                Picasso.with(imageContext).load(imageUrl).into(viewHolder.logoView);

            } else {
                // A recycled card must not keep, or still receive, an earlier delivery's logo.
                Picasso.with(context).cancelRequest(viewHolder.logoView);
                viewHolder.logoView.setImageDrawable(null);
            }

            viewHolder.nameText.setText(delivery.name);
            viewHolder.priceText.setText(delivery.price + " تومان");
            viewHolder.addressText.setText("مبدأ : " + delivery.address);
            // A type other than "online" or "cash" is shown as the server names it.
            if (delivery.paymentType.equals("online")) {
                paymentText = "آنلاین";
            } else if (delivery.paymentType.equals("cash")) {
                paymentText = "نقدی";
            } else {
                paymentText = delivery.paymentType;
            }
            viewHolder.paymentTypeText.setText("شیوه پرداخت : " + paymentText);

            // Only the REGISTERED state gets the accept label. Every other state, including ones
            // this code does not know, gets the details label, which matches the click handling
            // below.
            if (delivery.state.equals("REGISTERED")) {
                viewHolder.showText.setText("قبول سفر");

            } else {
                viewHolder.showText.setText("جزئیات سفر");
            }
            // Copies each destination field by field into a new Destination, so the nested adapter
            // gets its own list; for example, three destinations give three rows.
            deliveries = new ArrayList<>();
            for (int i = 0; i < delivery.destinations.size(); i++) {
                deliveries.add(new Destination(
                        delivery.destinations.get(i).id,
                        delivery.destinations.get(i).address,
                        delivery.destinations.get(i).name,
                        delivery.destinations.get(i).phone,
                        delivery.destinations.get(i).description,
                        delivery.destinations.get(i).state,
                        delivery.destinations.get(i).latitude,
                        delivery.destinations.get(i).longitude
                ));
            }

            // The nested list is set up only when the delivery has at least one item; otherwise a
            // recycled card's earlier list is cleared.
            if (deliveries != null && deliveries.size() > 0) {

                // A new adapter and a new vertical layout manager are created on each bind, so a
                // recycled card shows only the current delivery's destinations.
                deliveryAdapter = new DestinationAdapter(deliveries, listener);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                layoutManager.setStackFromEnd(false);
                viewHolder.itemsRecycler.setHasFixedSize(true);
                viewHolder.itemsRecycler.setAdapter(deliveryAdapter);
                viewHolder.itemsRecycler.setLayoutManager(layoutManager);
            } else {
                viewHolder.itemsRecycler.setAdapter(null);
            }


            // The lambda captures this bind's delivery, so a tap always acts on the card's own
            // delivery, even after later binds have changed the shared fields.
            viewHolder.showButton.setOnClickListener(view -> {

                if (delivery.state.equals("REGISTERED")) {
                    acceptDelivery(delivery);

                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("deliveryId", String.valueOf(delivery.id));
                    bundle.putString("type", delivery.type);
                    FragmentNavigator.navigate("orderfragment.action.accept",origin,true,listener,bundle);
                }


            });
            viewHolder.itemView.setOnClickListener(new DeliveryClickListener(this, delivery));

        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).indicator.show();
        }
    }

    /**
     * Posts an accept request for the delivery using the stored security key, the delivery's id as
     * text and its type, and shows the loading dialog while waiting. An error reply carrying one
     * of two known messages is handled like a success and opens the order fragment. Any other
     * error message is shown in a toast. A network failure or a reply that cannot be read shows
     * the result dialog.
     */
    public void acceptDelivery(DeliverySource delivery) {
        requestType = "accept_delivery";
        // Every bind replaces resultDialog, so its retry is pointed at this delivery here.
        resultDialog.setOnDismissListener(new AcceptDismissListener(this, delivery));
        this.loadingDialog.show();
        DeliveryApi deliveryApi = new DeliveryApi(context);
        String url = "https://delivery-service.example/9e890a3c86/accept-delivery";
        DeliveryApi.Callback callback = new DeliveryApi.Callback() {
            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                resultDialog.show();

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("Error");
                    // getString returns "true" for both a JSON boolean and the string true, so
                    // either form is treated as an error reply.
                    if (status.equals("true")) {
                        String message = jsonObject.getString("ErrorMessage").toString();
                        // Either of these two exact messages leads to the same navigation as a
                        // success; any other message only dismisses the loading dialog and shows a
                        // toast.
                        if (message.equals("شما این سفارش را تایید کرده اید.") || message.equals("خطای ۷۶۱!")) {
                            loadingDialog.dismiss();
                            Bundle bundle = new Bundle();
                            bundle.putString("deliveryId", String.valueOf(delivery.id));
                            bundle.putString("type", delivery.type);
                            FragmentNavigator.navigate("orderfragment.action.accept",origin,true,listener,bundle);
                        } else {
                            loadingDialog.dismiss();
                            Toast.makeText(context, jsonObject.getString("ErrorMessage").toString(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        loadingDialog.dismiss();
                        Bundle bundle = new Bundle();
                        bundle.putString("deliveryId", String.valueOf(delivery.id));
                        bundle.putString("type", delivery.type);
                        FragmentNavigator.navigate("orderfragment.action.accept",origin,true,listener,bundle);

                    }
                } catch (Exception e) {
                    loadingDialog.dismiss();
                    resultDialog.show();
                }


            }
        };
        Request<String> request = new AcceptDeliveryRequest(deliveryApi, Request.Method.POST, url, new ResponseForwarderSix(deliveryApi, callback),
                new ErrorForwarderFive(deliveryApi, callback), securityKey, String.valueOf(delivery.id), delivery.type);
        // Allows one retry with a backoff multiplier of 1.0, so a failed POST may be sent a second
        // time before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        VolleyQueue.getInstance(deliveryApi.context).addToRequestQueue(request);
    }

    /**
     * Holds one delivery card's views. Its constructor also sets the adapter's shared context,
     * which later binds and acceptDelivery depend on.
     */
    public class ShowDeliveryViewHolder extends RecyclerView.ViewHolder {

        public TextView showText, nameText, addressText, priceText, paymentTypeText;
        public LinearLayout showButton;
        public ImageView logoView;
        public RecyclerView itemsRecycler;

        public ShowDeliveryViewHolder(final View itemView) {
            super(itemView);
            context = itemView.getContext();
            showText = itemView.findViewById(R.id.ShowDeliveryRecycler_showtv);
            nameText = itemView.findViewById(R.id.ShowDeliveryRecycler_nametv);
            addressText = itemView.findViewById(R.id.ShowDeliveryRecycler_addresstv);
            priceText = itemView.findViewById(R.id.ShowDeliveryRecycler_pricetv);
            showButton = itemView.findViewById(R.id.ShowDeliveryRecycler_showbutton);
            itemsRecycler = itemView.findViewById(R.id.ShowDeliveryRecycler_recycler);
            logoView = itemView.findViewById(R.id.ShowDeliveryRecycler_logoiv);
            paymentTypeText = itemView.findViewById(R.id.ShowDeliveryRecycler_paymenttype);

        }
    }


    /**
     * Row shown for a null item; binding it only starts the indicator animation.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public AVLoadingIndicatorView indicator;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            indicator = itemView.findViewById(R.id.itemLoading_WaitIndicator);
        }
    }


}
