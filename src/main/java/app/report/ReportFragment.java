/*
 * Shows a driver's credit, rate and a paged delivery history in a list. On creation it reads a
 * stored key from preferences and calls loadCredit, which fetches driver info, sets the credit
 * text and, only on success, calls loadHistory. loadHistory posts the current page and page size,
 * turns each returned delivery into a DeliverySource with its Destinations, and either builds the
 * adapter or refreshes it. The page, hasMore, loadingMore and orders fields are shared with
 * ReportScrollListener, which advances the page and appends a placeholder row before calling
 * loadHistory again. A network failure shows a dialog, and dismissing it restarts from loadCredit.
 */
package app.report;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnodex.peyk.Public.DeliveryApi;
import com.welnodex.peyk.Public.ErrorForwarderTwo;
import com.welnodex.peyk.Public.DeliveryPageRequestTwo;
import com.welnodex.peyk.Public.ResponseForwarderOne;
import com.welnodex.peyk.Public.ShowDeliveryAdapter;
import com.welnodex.peyk.R;

import java.util.ArrayList;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import dialog.ErrorDialog;
import navigation.BaseFragment;
import navigation.FragmentNavigator;
import data.Destination;
import data.DeliverySource;
import data.VolleyQueue;

public class ReportFragment extends BaseFragment implements View.OnClickListener
{
    public static final int DEFAULT_ID = 0;
    public RecyclerView recyclerView;
    /**
     * Accumulates the deliveries of every page loaded so far; after a follow-up page the adapter's
     * items are replaced with its whole contents.
     */
    public ArrayList<DeliverySource> orders = new ArrayList<>();
    public ShowDeliveryAdapter adapter;
    public TextView rateText , creditText,billsText;
    public String securityKey;
    /**
     * Page number sent to the server, starting at 1; the scroll listener increments it before each
     * follow-up request, and reshowing the fragment resets it.
     */
    public int page = 1;
    public int pageSize = 15;
    /**
     * Set to false once a page arrives with zero deliveries, after which the scroll listener stops
     * requesting pages.
     */
    public boolean hasMore = true;
    public LinearLayout shimmerLayout;
    /**
     * True from when the scroll listener appends its placeholder row until the next successful
     * page is merged; it makes loadHistory refresh the existing adapter instead of creating one,
     * and it stops the listener from requesting again meanwhile.
     */
    public boolean loadingMore = false;
    /**
     * Used as the retry prompt: both requests show it on failure, and its dismissal listener calls
     * loadCredit.
     */
    public ErrorDialog loadingDialog;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root=inflater.inflate(R.layout.fragment_report,container,false);
        recyclerView=root.findViewById(R.id.ReportFragment_recyclerview);
        rateText=root.findViewById(R.id.ReportFragment_ratetv);
        creditText=root.findViewById(R.id.ReportFragment_credittv);
        billsText=root.findViewById(R.id.ReportFragment_billstv);
        shimmerLayout=root.findViewById(R.id.ReportFragment_shimmer);

        SharedPreferences prefs = getContext().getSharedPreferences("userpreferences", android.content.Context.MODE_PRIVATE);
        // Null if no key was stored; the value is passed unchanged to both requests.
        securityKey=prefs.getString("securityKey",null);

        loadingDialog=new ErrorDialog(getActivity());
        // A transparent window background leaves only the dialog's own layout visible.
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Retries the whole chain: credit first, then history for the current page value.
                loadCredit();
            }
        });

        billsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Navigates through the named action into this fragment's container, passing an
                // empty bundle.
                FragmentNavigator.navigate("reportfragment.action.invoice", containerId, true, config, bundle);
            }
        });

        loadCredit();



        // The listener holds this fragment and reads and writes its paging fields directly.
        recyclerView.addOnScrollListener(new ReportScrollListener(ReportFragment.this));

        return root;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Runs only when the fragment becomes visible again. The paging state is reset only if an
        // adapter exists, that is, if a history page was shown before. Credit is reloaded in every
        // case.
        if (!hidden) {
            if (adapter != null) {
                recyclerView.removeAllViews();
                orders.clear();
                page = 1;
                hasMore = true;
            }
            loadCredit();
        }
    }

    public void loadCredit()
    {
        // The shimmer stays visible until a history page succeeds, because only that path hides
        // it.
        shimmerLayout.setVisibility(View.VISIBLE);
        DeliveryApi api= new DeliveryApi(getContext());
        api.fetchInfo(new DeliveryApi.Callback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonrespons=new JSONObject(response);
                    // The error flag is compared as the string "true". An error shows the server's
                    // message and skips the history request.
                    if (jsonrespons.getString("Error").equals("true"))
                        Toast.makeText(getContext(),jsonrespons.getString("ErrorMessage").toString(),Toast.LENGTH_SHORT).show();
                    else
                    {
                        JSONObject jsonDriver=jsonrespons.getJSONObject("driver");
                        creditText.setText(String.valueOf(jsonDriver.getString("credit")));
                        // History is requested only after the credit succeeds, so a failed credit
                        // fetch never loads the list.
                        loadHistory();
                    }
                }catch (Exception e){}
            }

            @Override
            public void onFailure() {
                loadingDialog.show();
            }
        },securityKey);
    }

    public void loadHistory()
    {
        recyclerView.setVisibility(View.VISIBLE);
        DeliveryApi api= new DeliveryApi(getContext());
        DeliveryApi.Callback callback = new DeliveryApi.Callback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonrespons = new JSONObject(response);
                    if (jsonrespons.getString("Error").equals("true")) {
                        Toast.makeText(getContext(), jsonrespons.getString("ErrorMessage").toString(), Toast.LENGTH_SHORT).show();
                        // A refused follow-up page is offered again, as a failed one is.
                        if (loadingMore) loadingDialog.show();
                    }
                    else {
                        // An error result leaves the shimmer visible; only this successful branch
                        // hides it.
                        shimmerLayout.setVisibility(View.GONE);
                        // If a follow-up request failed, loadingMore is still true when the retry
                        // succeeds, so the placeholder row added earlier is removed here.
                        if (loadingMore) {
                            Log.e("qaqaqaqa","5");
                            // drop the loading placeholder row added by the scroll listener
                            adapter.items.remove(adapter.items.size() - 1);
                            // After the removal the size equals the removed index; for example, 15
                            // orders plus the placeholder gives 16 items, index 15 is removed, and
                            // position 15 is notified.
                            adapter.notifyItemRemoved(adapter.items.size());
                        }
                        // The rate is overwritten by every page, including follow-up pages.
                        rateText.setText(jsonrespons.getString("rate"));
                        JSONArray jsondeliveries = jsonrespons.getJSONArray("deliveries");
                        // An empty page ends paging, but it still falls through to the adapter
                        // update below.
                        if(jsondeliveries.length()==0)
                        {
                            hasMore=false;
                        }

                        for (int i = 0; i < jsondeliveries.length(); i++) {
                            JSONObject jsondelivery = jsondeliveries.getJSONObject(i);
                            ArrayList<Destination> destinations = new ArrayList<>();
                            // Food deliveries take their destinations from "orders". Each customer
                            // location array is read with index 0 as latitude and index 1 as
                            // longitude. Delivery types other than "food" and "box" add nothing to
                            // orders.
                            if (jsondelivery.getString("type").equals("food")) {
                                JSONArray jsonfoodOrders = jsondelivery.getJSONArray("orders");
                                // Sums each order's price; for example, orders priced 30 and 45
                                // give 75.
                                int totalPrice = 0;
                                if (jsonfoodOrders != null) {
                                    for (int j = 0; j < jsonfoodOrders.length(); j++) {
                                        JSONObject jsoncustomer = jsonfoodOrders.getJSONObject(j);
                                        int id = jsoncustomer.getInt("id");
                                        String address = jsoncustomer.getString("address");
                                        String name = jsoncustomer.getString("userName");
                                        String phone = jsoncustomer.getString("userPhone");
                                        String state = jsoncustomer.getString("state");
                                        Double userLatitude = Double.parseDouble(jsoncustomer.getJSONArray("location").get(0).toString());
                                        Double userLongitude = Double.parseDouble(jsoncustomer.getJSONArray("location").get(1).toString());
                                        // Food customers have no description, so an empty string
                                        // is passed.
                                        destinations.add(new Destination(id, address, name, phone, "", state, userLatitude, userLongitude));
                                        totalPrice += jsoncustomer.getInt("price");
                                    }

                                }
                                JSONObject jsonsource = jsondelivery.getJSONObject("shop");
                                // The shop location is passed as index 1 first and index 0 second,
                                // the reverse of the customer reading above. The payment type is
                                // fixed to "online", and the shop logo is included.
                                orders.add(new DeliverySource(jsondelivery.getInt("id"), jsonsource.getString("name"), jsonsource.getString("phone"), jsonsource.getString("logo"), jsonsource.getString("address"), ""
                                        , Double.parseDouble(jsonsource.getJSONArray("location").get(1).toString()), Double.parseDouble(jsonsource.getJSONArray("location").get(0).toString()), jsondelivery.getString("type"), jsondelivery.getString("state"), totalPrice, "online", destinations));
                            } else if (jsondelivery.getString("type").equals("box")) {
                                // Box deliveries read latitude and longitude as separate string
                                // fields.
                                JSONArray jsondestinations = jsondelivery.getJSONArray("destinations");
                                if (jsondestinations != null) {
                                    for (int j = 0; j < jsondestinations.length(); j++) {
                                        JSONObject jsoncustomer = jsondestinations.getJSONObject(j);
                                        int id = jsoncustomer.getInt("id");
                                        String address = jsoncustomer.getString("address");
                                        String name = jsoncustomer.getString("name");
                                        String phone = jsoncustomer.getString("phone");
                                        String description = jsoncustomer.getString("description");
                                        String state = jsoncustomer.getString("state");
                                        Double userLatitude = Double.parseDouble(jsoncustomer.getString("latitude"));
                                        Double userLongitude = Double.parseDouble(jsoncustomer.getString("longitude"));
                                        destinations.add(new Destination(id, address, name, phone, description, state, userLatitude, userLongitude));
                                    }

                                }
                                JSONObject jsonsource = jsondelivery.getJSONObject("source");
                                // The price is the price minus the discount; for example, 100 and
                                // 20 give 80. The payment type comes from the response, and the
                                // logo is empty.
                                orders.add(new DeliverySource(jsondelivery.getInt("id"), jsonsource.getString("name"), jsonsource.getString("phone"), "", jsonsource.getString("address"), jsonsource.getString("description")
                                        , Double.parseDouble(jsonsource.getString("latitude")), Double.parseDouble(jsonsource.getString("longitude")), jsondelivery.getString("type"), jsondelivery.getString("state"), jsondelivery.getInt("price") - jsondelivery.getInt("discount"), jsondelivery.getString("paymentType"), destinations));
                            }

                        }
                        if (orders != null) {
                            if(orders.size()>0) {
                                // On a first page a new adapter and a vertical layout manager are
                                // installed.
                                if(!loadingMore) {
                                    adapter = new ShowDeliveryAdapter(orders, config, containerId);
                                    RecyclerView.LayoutManager reader=new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false);
                                    ((LinearLayoutManager) reader).setStackFromEnd(false);
                                    recyclerView.setHasFixedSize(true);
                                    recyclerView.setAdapter(adapter);
                                    recyclerView.setLayoutManager(reader);
                                }
                                else
                                {
                                    // On a follow-up page the adapter's items are replaced
                                    // wholesale from orders, and loadingMore is cleared so the
                                    // next scroll can request again.
                                    adapter.items.clear();
                                    adapter.items.addAll(orders);
                                    adapter.notifyDataSetChanged();
                                    Log.e("qaqaqaqa","3");
                                    loadingMore=false;
                                }
                            }
                            else
                                recyclerView.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure() {
                loadingDialog.show();
            }

        };
        // Posts the key, page and page size as strings, for example "2" and "15". Responses and
        // errors are both routed to the callback above.
        Request<String> request = new DeliveryPageRequestTwo(api, Request.Method.POST, "https://delivery.example/9e890a3c86/get-history",
                new ResponseForwarderOne(api, callback), new ErrorForwarderTwo(api, callback),
                securityKey, String.valueOf(page), String.valueOf(pageSize));
        // The arguments follow DefaultRetryPolicy's order: an initial timeout of 0 ms, one retry,
        // and a backoff multiplier of 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        // Queued on a shared singleton queue, using the api's context.
        VolleyQueue.getInstance(api.context).addToRequestQueue(request);
    }

    /**
     * Has no behaviour; the bills text is handled by its own listener.
     */
    @Override
    public void onClick(View v) {

    }
}
