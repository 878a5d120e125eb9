/*
 * Fetches the courier's active deliveries and shows them grouped by source in a RecyclerView.
 * loadDeliveries turns the JSON answer into DeliverySource entries, each holding its Destination
 * list. It runs on start, when the fragment is shown again, on a RECEIVER_INTENT local broadcast,
 * after an error dialog closes, and when the poller sees a new lastChange. onCreateView builds the
 * dialogs, reads the security key, queues the upload job and starts the 15 s polling chain, which
 * onDestroyView ends. The refresh receiver exists only between onStart and onStop.
 */
package app.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import com.welnodex.peyk.Public.DeliveriesErrorListener;
import com.welnodex.peyk.Public.DeliveriesRequest;
import com.welnodex.peyk.Public.DeliveriesResponseListener;
import com.welnodex.peyk.Public.DeliveryApi;
import com.welnodex.peyk.Public.ShowDeliveryAdapter;
import com.welnodex.peyk.R;
import com.welnodex.peyk.service.UploadWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import dialog.ErrorDialog;
import dialog.LoadingDialog;
import navigation.BaseFragment;
import data.Destination;
import data.DeliverySource;
import data.VolleyQueue;

public class OrderFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Rebuilt on each load whose answer has at least one source.
     */
    public ShowDeliveryAdapter orderAdapter;
    public RecyclerView recyclerView;
    public String securityKey;
    /**
     * Holds the lastChange value from the most recent deliveries answer. LastChangeListener
     * compares the server's current value with it.
     */
    public String lastChange;
    /**
     * The placeholder stays visible until the first answer without an error hides it.
     */
    public LinearLayout shimmerLayout;
    /**
     * Closing this dialog reloads the list, so every error shown here is followed by a retry once
     * it is dismissed.
     */
    public ErrorDialog errorDialog;
    public LoadingDialog loadingDialog;
    /**
     * Reloads the list on any RECEIVER_INTENT broadcast while it is registered, which is between
     * onStart and onStop.
     */
    public BroadcastReceiver refreshReceiver;
    /**
     * A boxed flag that stays null until onStart first sets it. LastChangePoller reads it before
     * each request.
     */
    public Boolean isVisible;
    /**
     * Bound to the looper of the thread that runs onCreateView, so every poller step runs on that
     * thread.
     */
    public Handler pollHandler;
    private List<DeliverySource> deliveries = new ArrayList<>();
    public static final int DEFAULT_INDEX = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);

        // Periodic data upload (every 15 minutes) while a network connection is available
        PeriodicWorkRequest.Builder uploadWorkBuilder = new PeriodicWorkRequest.Builder(UploadWorker.class, 900000L, TimeUnit.MILLISECONDS);
        Constraints.Builder constraintsBuilder = new Constraints.Builder();
        constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = constraintsBuilder.build();
        uploadWorkBuilder.setConstraints(constraints);
        PeriodicWorkRequest uploadWorkRequest = uploadWorkBuilder.build();
        // Throws IllegalStateException when WorkManager has not been initialised.
        WorkManager workManager = WorkManager.getInstance();
        // KEEP leaves an already queued Send Data job in place, so recreating the view doesn't
        // restart the job's period.
        workManager.enqueueUniquePeriodicWork("Send Data", ExistingPeriodicWorkPolicy.KEEP, uploadWorkRequest);

        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                intent.getStringExtra("RECEIVER_MESSAGE");

                loadingDialog.show();
                // A broadcast shows the loading dialog and reloads, like every other refresh
                // trigger.
                loadDeliveries();

            }
        };

        shimmerLayout  = view.findViewById(R.id.OrderFragment_shimmer);
        recyclerView = view.findViewById(R.id.OrderFragment_recycler);

        SharedPreferences preferences = getContext().getSharedPreferences("userpreferences", Context.MODE_PRIVATE);
        // Null when no key is saved. The key is passed to both the deliveries request and the
        // last-change request.
        securityKey = preferences.getString("securityKey", null);

        loadingDialog =  new LoadingDialog(getActivity());
        // A transparent window background leaves only the dialog's own layout visible.
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        errorDialog =  new ErrorDialog(getActivity());
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // A retry shows the loading dialog first, as every other caller of loadDeliveries
                // does.
                loadingDialog.show();
                loadDeliveries();
            }
        });

        // Starts the lastChange polling chain. The first check runs 15 s after the view is created
        // and each run schedules the next on this handler, until onDestroyView ends the chain.
        pollHandler = new Handler();
        pollHandler.postDelayed(new LastChangePoller(this), 15000);

        return view;
    }

    public OrderFragment() {
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Called when a fragment transaction shows or hides this fragment; the list is reloaded
        // only when the fragment becomes shown.
        super.onHiddenChanged(hidden);
        if(!hidden){
            loadingDialog.show();
            Log.e("zzz", "show");
            loadDeliveries();
        }
    }

    public void loadDeliveries(){

        // Made visible again on each load, because an earlier empty answer hides it.
        recyclerView.setVisibility(View.VISIBLE);
        Log.e("cvcv", "0");
        

        // A new DeliveryApi is made for each load and ties the callback to both the response
        // listener and the error listener.
        DeliveryApi deliveryApi = new DeliveryApi(getContext());
        DeliveryApi.Callback callback = new DeliveryApi.Callback() {
           @Override
           public void onSuccess(String result) {

               try {
                   JSONObject response = new JSONObject(result);
                   String error = response.getString("Error");
                   // Stored before the error check, so even an error answer updates the value the
                   // poller compares. A missing key throws into the catch.
                   lastChange = response.getString("lastChange");
                   Log.e("cvcv", "1");
                   
                   // On a server error the loading dialog is not dismissed here. Closing the error
                   // dialog starts a new load.
                   if(error.equals("true")){
                       Log.e("cvcv", "2");
                       errorDialog.show();
                       Toast.makeText(getContext(), response.getString("ErrorMessage").toString(), Toast.LENGTH_SHORT).show();
                   }else {
                       Log.e("cvcv", "3");
                       
                       // The shimmer hides and the loading dialog closes only on answers without
                       // an error.
                       shimmerLayout.setVisibility(View.GONE);
                       loadingDialog.dismiss();

                       // Each entry becomes one DeliverySource. Its type selects whether the food
                       // or the box fields are read, and entries of any other type are skipped.
                       JSONArray _deliveries = response.getJSONArray("deliveries");
                       ArrayList<DeliverySource> deliverySources = new ArrayList<>();

                       if(_deliveries != null){
                           for (int i=0; i < _deliveries.length(); i++){

                               // A new destination list is built for each source and handed to
                               // that source's DeliverySource.
                               List<Destination> deliveries = new ArrayList<>();
                               JSONObject __delivery =_deliveries.getJSONObject(i);

                               // getString throws when type is missing, which ends the whole parse
                               // in the catch, so no partial list is shown.
                               if(__delivery.getString("type").equals("food")){

                                   JSONArray _orders = __delivery.getJSONArray("orders");
                                   // A food total adds up each order's price, so orders priced 120
                                   // and 80 give 200.
                                   int paymentAmount = 0;

                                   if(_orders != null){
                                       for (int y=0; y < _orders.length(); y++){

                                           JSONObject _order =_orders.getJSONObject(y);
                                           int id = _order.getInt("id");
                                           String address = _order.getString("address");
                                           String name = _order.getString("userName");
                                           String phone = _order.getString("userPhone");
                                           String state = _order.getString("state");
                                           // For orders, location index 0 becomes the latitude and
                                           // index 1 the longitude.
                                           Double latitude = Double.parseDouble(_order.getJSONArray("location").get(0).toString());
                                           Double longitude = Double.parseDouble(_order.getJSONArray("location").get(1).toString());

                                           // Food destinations carry an empty description.
                                           deliveries.add(new Destination(id, address, name, phone, "", state, latitude, longitude));

                                           paymentAmount+=_order.getInt("price");

                                       }
                                   }

                                   // Food sources read the shop object, while box sources read the
                                   // source object.
                                   JSONObject _source =__delivery.getJSONObject("shop");
                                   int id = __delivery.getInt("id");
                                   String shopName = _source.getString("name");
                                   String shopPhone = _source.getString("phone");
                                   String shopLogo = _source.getString("logo");
                                   String shopAddress = _source.getString("address");
                                   // For the shop the indexes are swapped, so location [51.4,
                                   // 35.7] gives latitude 35.7 and longitude 51.4.
                                   Double latitude = Double.parseDouble(_source.getJSONArray("location").get(1).toString());
                                   Double longitude = Double.parseDouble(_source.getJSONArray("location").get(0).toString());
                                   String type = __delivery.getString("type");
                                   String state = __delivery.getString("state");
                                   // Food sources get no description and always use the payment
                                   // type online.
                                   deliverySources.add(new DeliverySource( id, shopName, shopPhone, shopLogo, shopAddress, "", latitude, longitude, type, state , paymentAmount, "online", deliveries));


                               }else if(__delivery.getString("type").equals("box")){

                                   // Box destinations give latitude and longitude as separate
                                   // strings. parseDouble throws on text that isn't a number,
                                   // which sends the whole load to the catch.
                                   JSONArray _orders = __delivery.getJSONArray("destinations");

                                   if(_orders != null){
                                       for (int y=0; y < _orders.length(); y++){

                                           JSONObject _order =_orders.getJSONObject(y);
                                           int id = _order.getInt("id");
                                           String address = _order.getString("address");
                                           String name = _order.getString("name");
                                           String phone = _order.getString("phone");
                                           String description = _order.getString("description");
                                           String state = _order.getString("state");
                                           Double latitude = Double.parseDouble(_order.getString("latitude"));
                                           Double longitude = Double.parseDouble(_order.getString("longitude"));

                                           deliveries.add(new Destination(id, address, name, phone, description, state, latitude, longitude));



                                       }
                                   }

                                   JSONObject _source =__delivery.getJSONObject("source");
                                   int id = __delivery.getInt("id");
                                   String sourceName = _source.getString("name");
                                   String sourcePhone = _source.getString("phone");
                                   String sourceAddress = _source.getString("address");
                                   String sourceDescription = _source.getString("description");
                                   Double latitude = Double.parseDouble(_source.getString("latitude"));
                                   Double longitude = Double.parseDouble(_source.getString("longitude"));
                                   String type = __delivery.getString("type");
                                   String state = __delivery.getString("state");
                                   // A box total is price minus discount, so 500 and 50 give 450.
                                   int paymentAmount = __delivery.getInt("price") - __delivery.getInt("discount");
                                   // Box entries carry their own payment type instead of the fixed
                                   // online used for food.
                                   String paymentType = __delivery.getString("paymentType");

                                   deliverySources.add(new DeliverySource(id, sourceName, sourcePhone, "", sourceAddress, sourceDescription, latitude, longitude, type, state, paymentAmount, paymentType, deliveries));


                               }


                           }
                       }

                        // An empty answer hides the list instead of keeping the previous adapter.
                        // The shimmer has already been hidden by then.
                        if(deliverySources.size() > 0){

                            // ShowDeliveryAdapter receives the sources together with the config
                            // and containerId inherited from BaseFragment.
                            orderAdapter = new ShowDeliveryAdapter(deliverySources, config, containerId);


                            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                            layoutManager.setStackFromEnd(false);
                            // setHasFixedSize tells RecyclerView that changes to its items don't
                            // change its own size.
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setAdapter(orderAdapter);
                            recyclerView.setLayoutManager(layoutManager);
                        } else{

                            recyclerView.setVisibility(View.GONE);
                        }


                   }

               }catch (Exception e){
                   // Malformed answers end here, such as a missing key or a coordinate that isn't
                   // a number. isAdded skips the dialog once the fragment is no longer attached.
                   if (isAdded()) errorDialog.show();
               }

           }

           @Override
           public void onFailure() {

               Log.e("cvcv", "5");
               // Network failures show the error dialog, and closing it reloads the list.
               errorDialog.show();
           }
       };

        Request<String> request = new DeliveriesRequest(deliveryApi, Request.Method.POST, "https://courier.example/PATH_KEY/get-deliveries",
                new DeliveriesResponseListener(deliveryApi, callback), new DeliveriesErrorListener(deliveryApi, callback), securityKey);
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        VolleyQueue.getInstance(deliveryApi.context).addToRequestQueue(request);

    }


    @Override
    public void onPause() {
        super.onPause();
        // While paused, the poller sends nothing but keeps rescheduling itself.
        isVisible = false;
        Log.e("zzz", "pause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set here and in onStart, so the poller sends again as soon as the fragment
        // is back in front.
        isVisible = true;
    }



    @Override
    public void onStart() {
        super.onStart();
        isVisible = true;
        Log.e("zzz", "start");
        // Every start reloads, so coming back to the screen refreshes the list.
        loadingDialog.show();
        loadDeliveries();

        // Register the refresh receiver with the local broadcast manager
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter filter = new IntentFilter("RECEIVER_INTENT");
        // Both of LocalBroadcastManager's maps, receivers and actions, are edited while the lock
        // on mReceivers is held.
        synchronized (broadcastManager.mReceivers) {
            // A single record links the filter to the receiver. That same record is added to the
            // receiver's list and to each action's list.
            LocalBroadcastManager.ReceiverRecord record = new LocalBroadcastManager.ReceiverRecord(filter, refreshReceiver);
            ArrayList<LocalBroadcastManager.ReceiverRecord> receiverRecords = broadcastManager.mReceivers.get(refreshReceiver);
            if (receiverRecords == null) {
                receiverRecords = new ArrayList<>(1);
                broadcastManager.mReceivers.put(refreshReceiver, receiverRecords);
            }
            receiverRecords.add(record);
            // The filter has one action, RECEIVER_INTENT, so this loop adds exactly one entry
            // under that action.
            for (int i = 0; i < filter.countActions(); i++) {
                String action = filter.getAction(i);
                ArrayList<LocalBroadcastManager.ReceiverRecord> actionRecords = broadcastManager.mActions.get(action);
                if (actionRecords == null) {
                    actionRecords = new ArrayList<>(1);
                    broadcastManager.mActions.put(action, actionRecords);
                }
                actionRecords.add(record);
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("zzz", "stop");

        // Unregister the refresh receiver from the local broadcast manager
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
        synchronized (broadcastManager.mReceivers) {
            // Removing the receiver's entry returns all of its records. A null result means it
            // wasn't registered, and nothing more happens.
            ArrayList<LocalBroadcastManager.ReceiverRecord> receiverRecords = broadcastManager.mReceivers.remove(refreshReceiver);
            if (receiverRecords != null) {
                // These index loops run backwards so that removals don't shift entries that
                // haven't been visited yet.
                for (int i = receiverRecords.size() - 1; i >= 0; i--) {
                    LocalBroadcastManager.ReceiverRecord record = receiverRecords.get(i);
                    record.dead = true;
                    for (int j = 0; j < record.filter.countActions(); j++) {
                        String action = record.filter.getAction(j);
                        ArrayList<LocalBroadcastManager.ReceiverRecord> actionRecords = broadcastManager.mActions.get(action);
                        if (actionRecords != null) {
                            for (int k = actionRecords.size() - 1; k >= 0; k--) {
                                LocalBroadcastManager.ReceiverRecord actionRecord = actionRecords.get(k);
                                // Only this receiver's records are removed, so other receivers
                                // registered for the same action stay.
                                if (actionRecord.receiver == refreshReceiver) {
                                    actionRecord.dead = true;
                                    actionRecords.remove(k);
                                }
                            }
                            // An action with no receivers left is removed from the map.
                            if (actionRecords.size() <= 0) {
                                broadcastManager.mActions.remove(action);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every pending runnable and message. That ends the polling chain,
        // because each poller posts the next one on this handler.
        pollHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("zzz", "destroy");
    }
}
