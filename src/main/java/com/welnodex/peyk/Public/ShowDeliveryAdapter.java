package com.welnodex.peyk.Public;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import data.DeliverySource;
import data.Destination;
import data.DestinationAdapter;
import data.VolleyQueue;
import dialogs.ErrorDialog;
import dialogs.LoadingDialog;
import fragments.BaseFragment;
import fragments.FragmentNavigator;

/**
 * Lists delivery offers. A null entry in items is drawn as a loading row instead of a delivery
 * card.
 */
public class ShowDeliveryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;

    public ArrayList<DeliverySource> items;
    public String securityKey;
    public LoadingDialog loadingDialog;
    public ErrorDialog resultDialog;
    public String origin;
    public ArrayList<Destination> deliveries;
    public DestinationAdapter deliveryAdapter;
    public String requestType;
    public String paymentText;
    public BaseFragment.BaseFragmentConfig listener;


    /**
     * The caller's list is copied into a new ArrayList, so later changes to it show only in a new
     * adapter.
     */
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
        // Type 1 marks a null placeholder drawn as a loading row; 0 marks a real delivery.
        return items.get(position) == null ? 1 : 0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must agree with getItemViewType: 0 inflates the delivery card, any other type the
        // loading row.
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

            // context is set by the ShowDeliveryViewHolder constructor, so it is available once a
            // holder exists. The key is re-read on every bind and is null when none is stored.
            SharedPreferences sharedPreferences = context.getSharedPreferences("userpreferences", Context.MODE_PRIVATE);
            securityKey = sharedPreferences.getString("securityKey", null);

            // The host context must be a MainActivity or this cast throws ClassCastException. The
            // dialogs are rebuilt on each bind, and the fields keep only the latest pair, which
            // acceptDelivery uses.
            loadingDialog = new LoadingDialog((MainActivity) context);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            resultDialog = new ErrorDialog((MainActivity) context);
            resultDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Dismissing the result dialog passes this bind's delivery to AcceptDismissListener.
            resultDialog.setOnDismissListener(new AcceptDismissListener(this, delivery));

            if (!delivery.imageUrl.equals("")) {
                Context imageContext = context;
                // Lazily create the shared image loader instance
                if (b5.r_2.o == null) {
                    // Second null check under the lock stops two threads that both passed the
                    // first check from each creating an instance of o.
                    synchronized (b5.r_2.class) {
                        if (b5.r_2.o == null) {
                            if (imageContext == null) {
                                throw new IllegalArgumentException("Context must not be null.");
                            }
                            Context applicationContext = imageContext.getApplicationContext();
                            StringBuilder sharedBuilder = b5.d0_2.a;
                            b5.j_2 httpLoader;
                            try {
                                // Probes the classpath for OkHttp: if present, b5.q_2 is built
                                // with a cache directory, otherwise b5.b0_2 is used.
                                Class.forName("com.squareup.okhttp.OkHttpClient");
                                File cacheDir;
                                httpLoader = new b5.q_2(cacheDir = b5.d0_2.d(applicationContext), b5.d0_2.a(cacheDir));
                            } catch (ClassNotFoundException e) {
                                httpLoader = new b5.b0_2(applicationContext);
                            }
                            b5.m_2 imageStore = new b5.m_2(applicationContext);
                            b5.t_2 workerService = new b5.t_2();
                            b5.r_2.e_2 requestTransformer = b5.r_2.e_2.a;
                            b5.y_2 imageStats = new b5.y_2(imageStore);
                            b5.i_2 imageDispatcher = new b5.i_2(applicationContext, workerService, b5.r_2.n, httpLoader,
                                    imageStore, imageStats);
                            b5.r_2.o = new b5.r_2(applicationContext, imageDispatcher, imageStore, null, requestTransformer,
                                    null, imageStats, null, false, false);
                        }
                    }
                }
                b5.r_2 imageLoader = b5.r_2.o;
                String imageUrl = delivery.imageUrl;
                b5.v_2 imageRequest;
                // A null URL goes through as a null Uri. A whitespace-only URL gets past the empty
                // check above and throws IllegalArgumentException here.
                if (imageUrl == null) {
                    imageRequest = new b5.v_2(imageLoader, null, 0);
                } else {
                    if (imageUrl.trim().length() == 0) {
                        throw new IllegalArgumentException("Path must not be empty.");
                    }
                    Uri uri = Uri.parse(imageUrl);
                    imageRequest = new b5.v_2(imageLoader, uri, 0);
                }
                imageRequest.a(viewHolder.logoView, null);

            }

            viewHolder.nameText.setText(delivery.name);
            viewHolder.priceText.setText(delivery.price + " تومان");
            viewHolder.addressText.setText("مبدأ : " + delivery.origin);
            // paymentText is a field, so a type other than "online" or "cash" shows the value left
            // from an earlier bind, or null on the first one.
            if (delivery.paymentType.equals("online")) {
                paymentText = "آنلاین";
            } else if (delivery.paymentType.equals("cash")) {
                paymentText = "نقدی";
            }
            viewHolder.paymentTypeText.setText("شیوه پرداخت : " + paymentText);

            // Only "REGISTERED" offers accepting. The click handler below uses the same test, so
            // label and action stay in step.
            if (delivery.status.equals("REGISTERED")) {
                viewHolder.showText.setText("قبول سفر");

            } else {
                viewHolder.showText.setText("جزئیات سفر");
            }
            // Each item is copied field by field into a Destination for the nested list.
            deliveries = new ArrayList<>();
            for (int i = 0; i < delivery.items.size(); i++) {
                deliveries.add(new Destination(
                        delivery.items.get(i).title,
                        delivery.items.get(i).address,
                        delivery.items.get(i).phone,
                        delivery.items.get(i).latitude,
                        delivery.items.get(i).longitude,
                        delivery.items.get(i).type,
                        delivery.items.get(i).price,
                        delivery.items.get(i).status
                ));
            }

            // The nested list is set up only when the delivery has at least one item.
            if (deliveries != null && deliveries.size() > 0) {

                deliveryAdapter = new DestinationAdapter(deliveries, listener);
                LinearLayoutManager layoutManager = new LinearLayoutManager(LinearLayoutManager.VERTICAL, false);
                layoutManager.q1(false);
                viewHolder.itemsRecycler.setHasFixedSize(true);
                viewHolder.itemsRecycler.setAdapter(deliveryAdapter);
                viewHolder.itemsRecycler.setLayoutManager(layoutManager);
            }


            // REGISTERED sends the accept request first. Any other status opens the order screen
            // directly, with id and type passed as strings.
            viewHolder.showButton.setOnClickListener(view -> {

                if (delivery.status.equals("REGISTERED")) {
                    acceptDelivery(delivery);

                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("deliveryId", String.valueOf(delivery.id));
                    bundle.putString("type", delivery.type);
                    FragmentNavigator.navigate("orderfragment.action.accept",origin,true,listener,bundle);
                }


            });

        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).indicator.show();
        }
    }

    /**
     * Sends the accept request using securityKey and the dialogs from the most recent bind.
     * loadingDialog stays visible until a callback dismisses it.
     */
    public void acceptDelivery(DeliverySource delivery) {
        requestType = "accept_delivery";
        this.loadingDialog.show();
        DeliveryApi deliveryApi = new DeliveryApi(context);
        String url = "https://delivery-service.example/9e890a3c86/accept-delivery";
        DeliveryApi.Callback callback = new DeliveryApi.Callback() {
            @Override
            public void onFailure() {
                // A request error hides loading and shows the result dialog. Its dismissal goes to
                // AcceptDismissListener.
                loadingDialog.dismiss();
                resultDialog.show();

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Error is compared as the string "true". Any other value counts as success.
                    String status = jsonObject.getString("Error");
                    if (status.equals("true")) {
                        String message = jsonObject.getString("ErrorMessage").toString();
                        // These two error messages are handled like success and lead to the same
                        // order screen.
                        if (message.equals("شما این سفارش را تایید کرده اید.") || message.equals("خطای ۷۶۱!")) {
                            loadingDialog.dismiss();
                            Bundle bundle = new Bundle();
                            bundle.putString("deliveryId", String.valueOf(delivery.id));
                            bundle.putString("type", delivery.type);
                            FragmentNavigator.navigate("orderfragment.action.accept",origin,true,listener,bundle);
                        } else {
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
                }


            }
        };
        // Responses reach callback.onSuccess and request errors reach callback.onFailure through
        // the two forwarders.
        n2.n_2 request = new AcceptDeliveryRequest(deliveryApi, 1, url, new ResponseForwarderSix(deliveryApi, callback),
                new ErrorForwarderFive(deliveryApi, callback), securityKey, String.valueOf(delivery.id), delivery.type);
        request.o = new n2.f_2(0, 1, 1.0F);
        VolleyQueue.getInstance(deliveryApi.context).add(request);
    }

    public class ShowDeliveryViewHolder extends RecyclerView.ViewHolder {

        public TextView showText, nameText, addressText, priceText, paymentTypeText;
        public LinearLayout showButton;
        public ImageView logoView;
        public RecyclerView itemsRecycler;

        /**
         * Also sets the adapter's context field, which onBindViewHolder depends on.
         */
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


    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public AVLoadingIndicatorView indicator;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            indicator = itemView.findViewById(R.id.itemLoading_WaitIndicator);
        }
    }


}
