/*
 * Lists the driver's invoices page by page, posting the stored security key, page and pageSize.
 * The first good response builds the adapter. Later pages are started by InvoiceScrollListener
 * after it raises page and sets isLoadingMore; they are appended to invoices and copied whole into
 * the adapter. A failed or unreadable response shows an error dialog whose dismissal calls
 * loadInvoices again.
 */
package app.profile;

import android.content.Context;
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
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.welnodex.peyk.Public.StringSuccessListener;
import com.welnodex.peyk.Public.ErrorListenerAdapter;
import com.welnodex.peyk.Public.DeliveryPageRequestOne;
import com.welnodex.peyk.Public.DeliveryApi;
import com.welnodex.peyk.R;

import java.util.ArrayList;

import data.VolleyQueue;
import dialog.ErrorDialog;
import navigation.BaseFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoiceListFragment extends BaseFragment implements View.OnClickListener{

    public RecyclerView invoiceRecycler;
    public InvoiceAdapter adapter;
    public LinearLayout shimmerLayout;
    public ErrorDialog loadingDialog;
    public String securityKey;
    public ArrayList<Invoice> invoices = new ArrayList<>();
    /**
     * hasMore turns false once a page comes back empty. isLoadingMore stays true from the scroll
     * listener's trigger until a later page is merged, which blocks further triggers.
     */
    public int page = 1;
    public int pageSize = 15;
    public boolean hasMore = true;
    public boolean isLoadingMore = false;
    public static int DEFAULT_FLAGS = 0;


    public InvoiceListFragment() {
        // Required empty public constructor
    }


    /**
     * Requests page number page of size pageSize. The callback builds the list on the first
     * success and merges later pages, telling the two cases apart by isLoadingMore.
     */
    public void loadInvoices() {
        invoiceRecycler.setVisibility(View.VISIBLE);
        DeliveryApi api = new DeliveryApi(getContext());
        DeliveryApi.Callback callback = new DeliveryApi.Callback() {
            public void onSuccess(String JSON) {
                try {
                    JSONObject reader = new JSONObject(JSON);
                    String error = reader.getString("Error");
                    if (error.equals("true")) {
                        Toast.makeText(getContext(), reader.getString("ErrorMessage").toString(), Toast.LENGTH_SHORT).show();
                        // A refused later page is offered again, as a failed one is.
                        if (isLoadingMore) loadingDialog.show();
                    } else {
                        shimmerLayout.setVisibility(View.GONE);
                        if (isLoadingMore) {
                            Log.e("qaqaqaqa","5");
                            // The last adapter entry is the null spinner row the scroll listener
                            // added. After it is removed, the size (for example 15 with fifteen
                            // invoices) is the index to report as removed.
                            adapter.invoices.remove(adapter.invoices.size()-1);

                            int scrollPosition = adapter.invoices.size();
                            adapter.notifyItemRemoved(scrollPosition);


                        }
                        JSONArray invoiceArray = reader.getJSONArray("bills");
                        // An empty page stops further scroll-triggered loads; the merge below
                        // still runs and clears isLoadingMore.
                        if(invoiceArray.length()==0)
                            hasMore = false;
                        for (int a = 0; a < invoiceArray.length(); a++) {
                            JSONObject driverData = invoiceArray.getJSONObject(a);
                            // Every field is read as text, so the price stays a string until the
                            // adapter parses it; a missing key throws into the catch.
                            invoices.add(new Invoice(driverData.getString("title"),
                                    driverData.getString("createDate"),
                                    driverData.getString("price"),
                                    driverData.getString("shaba"),
                                    driverData.getString("payId")));
                        }
                        if (invoices != null) {
                            if (invoices.size() > 0) {
                                // On the first page the adapter is created from the list and
                                // attached with a vertical layout manager.
                                if(!isLoadingMore) {
                                    adapter = new InvoiceAdapter(invoices, InvoiceListFragment.this.config, InvoiceListFragment.this.containerId);

                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                                    linearLayoutManager.setStackFromEnd(false);

                                    invoiceRecycler.setHasFixedSize(true);
                                    invoiceRecycler.setAdapter(adapter);
                                    invoiceRecycler.setLayoutManager(linearLayoutManager);
                                }else {
                                    // For later pages the adapter's copy is replaced with the full
                                    // list, so 15 old plus 15 new gives 30 rows. The loading flag
                                    // is then released so scrolling can fetch again.
                                    adapter.invoices.clear();
                                    adapter.invoices.addAll(invoices);
                                    adapter.notifyDataSetChanged();
                                    Log.e("qaqaqaqa","3");
                                    isLoadingMore = false;
                                }

                            } else {
                                // Nothing came back on the first page, so the list is hidden.
                                invoiceRecycler.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parsing errors are handled like a network failure: the dialog appears and
                    // its dismissal retries.
                    loadingDialog.show();
                }
            }
            @Override
            public void onFailure() {
                loadingDialog.show();
            }

        };
        Request<String> request = new DeliveryPageRequestOne(api, Request.Method.POST, "https://backend.example/9e890a3c86/get-bills",
                new StringSuccessListener(api, callback), new ErrorListenerAdapter(api, callback),
                securityKey, String.valueOf(page), String.valueOf(pageSize));
        // Volley retry policy with a timeout argument of 0, at most one retry and a backoff
        // multiplier of 1.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        VolleyQueue.getInstance(api.context).addToRequestQueue(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_invoice, container, false);
        shimmerLayout = view.findViewById(R.id.ProfileInvoiceFragment_shimmer);
        invoiceRecycler = view.findViewById(R.id.ProfileInvoiceFragment_recycler);
        // The key read here is sent with every page request; it is null if none was saved.
        SharedPreferences prefs = getContext().getSharedPreferences("userpreferences", Context.MODE_PRIVATE);
        securityKey = prefs.getString("securityKey",null);

        loadingDialog = new ErrorDialog(getActivity());
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dismissing the error dialog retries the fetch. page is not changed, so the same page is
        // requested again.
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                loadInvoices();
            }
        });
        loadInvoices();
        invoiceRecycler.addOnScrollListener(new InvoiceScrollListener(this));
        return view;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
