/*
 * Shows one RecyclerView row per destination of an order, with buttons to call, get directions,
 * open the row or mark it delivered. Binding a row fills its texts and attaches four click
 * listeners, each holding this adapter and the row's index. The status listener calls
 * markDelivered, which posts the deliver request with the adapter's tokens. On success the row's
 * button turns grey and the index is reported to the NavigationListener as update. On failure the
 * error dialog opens, and its DismissListener calls markDelivered again for the same row. The
 * dialogs and the security key are set up during binding, so markDelivered needs at least one bind
 * to have run.
 */
package app.order;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import com.welnodex.peyk.Public.DeliverOrderErrorListener;
import com.welnodex.peyk.Public.DeliverOrderRequest;
import com.welnodex.peyk.Public.DeliverOrderResponseListener;
import com.welnodex.peyk.Public.DeliveryApi;
import com.welnodex.peyk.R;
import com.welnodex.peyk.ui.order.RequestActivity;

import java.util.List;

import org.json.JSONObject;

import dialog.ErrorDialog;
import dialog.LoadingDialog;
import app.login.NavigationListener;
import data.Destination;
import data.VolleyQueue;

/**
 * This is a raw RecyclerView.Adapter, so both callbacks use the base ViewHolder type and binding
 * casts it to DeliveryViewHolder.
 */
public class DeliveryAdapter extends RecyclerView.Adapter{

    /**
     * Every index stored in the listeners points into this list. The listeners read the list again
     * when tapped, not when bound.
     */
    public List<Destination> deliveries;
    /**
     * Must be a RequestActivity, because binding casts it to one to build the dialogs. It is also
     * used to inflate rows, read preferences and start intents.
     */
    public Context context;
    /**
     * Receives update after a successful delivery and click when a row is tapped. Both carry the
     * row index under the key position.
     */
    public NavigationListener listener;
    /**
     * Read from the userpreferences store on every bind, and null when no key is saved. It is sent
     * with each deliver request.
     */
    public String securityKey;
    /**
     * A new dialog replaces this one on every bind, so it belongs to the row bound last until
     * markDelivered points its dismiss listener at its own row.
     */
    public ErrorDialog errorDialog;
    public LoadingDialog loadingDialog;

    /**
     * Both tokens come from the constructor and go unchanged into every deliver request.
     */
    public String sessionToken;
    public String orderToken;


    @Override
    public int getItemCount() {
        return deliveries.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View itemView = inflater.inflate(R.layout.slider_item, parent, false);

        return new DeliveryAdapter.DeliveryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        DeliveryViewHolder viewHolder = (DeliveryViewHolder) holder;

        // The key is read again on every bind, so a key saved after the adapter was built is used
        // from the next bind on.
        SharedPreferences preferences = context.getSharedPreferences("userpreferences", Context.MODE_PRIVATE);
        securityKey = preferences.getString("securityKey", null);

        // The cast throws ClassCastException unless the context is a RequestActivity. A
        // transparent window background leaves only the dialog's own layout visible.
        errorDialog =  new ErrorDialog((RequestActivity) context);
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        loadingDialog =  new LoadingDialog((RequestActivity) context);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Closing the error dialog retries the deliver request for the row bound last.
        errorDialog.setOnDismissListener(new DismissListener(this, position, viewHolder));

        viewHolder.nameText.setText(deliveries.get(position).name);
        // Labels are numbered from 1, so position 0 shows the label with 1 and position 2 shows it
        // with 3.
        viewHolder.addressNameText.setText("مقصد "+(position+1));
        viewHolder.addressText.setText(deliveries.get(position).address);

        // The DELIVERED state greys the button; other states get the layout's default look back,
        // since a recycled holder may have shown a delivered row.
        if(deliveries.get(position).state.equals("DELIVERED"))
        {
            viewHolder.changeStatusButton.setBackgroundColor(context.getResources().getColor(R.color.gray));
            viewHolder.changeStatusText.setText("تحویل داده شده");

        }
        else
        {
            viewHolder.changeStatusButton.setBackgroundColor(context.getResources().getColor(R.color.Green));
            viewHolder.changeStatusText.setText(R.string.deliver);
        }

        // Food destinations are built with an empty description, and a JSON null read with
        // getString arrives as the text null. Both cases show the placeholder text instead.
        if(deliveries.get(position).description.equals("") || deliveries.get(position).description.equals("null")){
            viewHolder.descriptionText.setText("ندارد");
        }
        else
        {
            viewHolder.descriptionText.setText(deliveries.get(position).description);
        }

        // Call and direction read the destination at tap time through the index. The status
        // listener also keeps the holder so it can recolour that row's button.
        viewHolder.callButton.setOnClickListener(new CallClickListener(this, position));
        viewHolder.directionButton.setOnClickListener(new DirectionClickListener(this, position));
        viewHolder.changeStatusButton.setOnClickListener(new ChangeStatusClickListener(this, position, viewHolder));
        viewHolder.itemView.setOnClickListener(new ItemClickListener(this, position));

    }

    /**
     * Sends the deliver request for one destination and marks the holder's button once the server
     * accepts it. Callers pass the adapter's own entry at position. The request carries
     * delivery.id, while the success path reports position.
     */
    public void markDelivered(final int position, final DeliveryViewHolder holder, Destination delivery){

        // Every bind replaces errorDialog, so its retry is pointed at this position here.
        errorDialog.setOnDismissListener(new DismissListener(this, position, holder));
        // Each callback branch below dismisses this loading dialog: both server-error branches,
        // the success branch, the catch and onFailure.
        loadingDialog.show();

        // A new DeliveryApi is made for each call. It wraps the callback for both the response
        // listener and the error listener and supplies the context for the queue.
        DeliveryApi deliveryApi = new DeliveryApi(context);
        DeliveryApi.Callback callback = new DeliveryApi.Callback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    // The server reports problems in the body, where Error holds the text true on
                    // failure. A missing key or a body that isn't JSON throws and ends in the
                    // catch below.
                    String error = response.getString("Error");

                    if(error.equals("true")){

                        // This error is handled like a successful delivery
                        if(response.getString("ErrorMessage").toString().equals("خطای ۴۲۹!")){

                            loadingDialog.dismiss();
                            holder.changeStatusButton.setBackgroundColor(context.getResources().getColor(R.color.gray));
                            holder.changeStatusText.setText("تحویل داده شده");
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", position);
                            listener.navigate("update", bundle);
                        } else {

                            // Any other server error leaves the row unchanged. The toast shows the
                            // server's message, and closing the dialog retries.
                            loadingDialog.dismiss();
                            errorDialog.show();
                            Toast.makeText(context, response.getString("ErrorMessage").toString(), Toast.LENGTH_SHORT).show();
                        }

                    }else {
                        // On acceptance the holder gets the same grey background and label that a
                        // DELIVERED row gets at bind time.
                        loadingDialog.dismiss();
                        holder.changeStatusButton.setBackgroundColor(context.getResources().getColor(R.color.gray));
                        holder.changeStatusText.setText("تحویل داده شده");

                        // The listener is told which row changed, using the same key, position,
                        // that ItemClickListener sends with click.
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        listener.navigate("update", bundle);
                    }
                } catch (Exception e){
                    loadingDialog.dismiss();
                    errorDialog.show();
                }
            }

            @Override
            public void onFailure() {

                loadingDialog.dismiss();
                errorDialog.show();

            }

        };

        // The request posts securityKey, orderToken, sessionToken and the destination id as text,
        // so id 42 is sent as "42".
        Request<String> request = new DeliverOrderRequest(deliveryApi, Request.Method.POST, "https://courier.example/PATH_KEY/deliver-order",
                new DeliverOrderResponseListener(deliveryApi, callback), new DeliverOrderErrorListener(deliveryApi, callback),
                securityKey, orderToken, sessionToken, String.valueOf(delivery.id));
        // Sets an initial timeout of 0 ms, at most one retry and a backoff multiplier of 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        VolleyQueue.getInstance(deliveryApi.context).addToRequestQueue(request);
    }


    /**
     * As an inner class, each holder keeps a reference to its adapter. The view lookups run once
     * per inflated row, and every later bind reuses them.
     */
    public class DeliveryViewHolder extends RecyclerView.ViewHolder{

        public TextView nameText;
        public TextView addressNameText;
        public TextView addressText;
        public LinearLayout changeStatusButton;
        public TextView changeStatusText;
        public LinearLayout callButton;
        public LinearLayout directionButton;
        public TextView descriptionText;

        public DeliveryViewHolder(@NonNull View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.OrderSlider_nametv);
            addressNameText = itemView.findViewById(R.id.OrderSlider_addressnametv);
            addressText = itemView.findViewById(R.id.OrderSlider_addresstv);
            changeStatusButton = itemView.findViewById(R.id.OrderSlider_changestatusbutton);
            changeStatusText = itemView.findViewById(R.id.OrderSlider_changestatustv);
            callButton = itemView.findViewById(R.id.OrderSlider_callbutton);
            directionButton = itemView.findViewById(R.id.OrderSlider_directionbutton);
            descriptionText = itemView.findViewById(R.id.OrderSlider_descriptiontv);

        }

    }


    /**
     * The list is kept by reference, not copied, so later changes to the caller's list show up in
     * getItemCount and in the listeners.
     */
    public DeliveryAdapter(List<Destination> _deliveries, NavigationListener _listener, Context mContext, String orderToken, String sessionToken ) {
        deliveries = _deliveries;
        context = mContext;
        this.sessionToken = sessionToken;
        this.orderToken = orderToken;
        listener = _listener;

    }

}
