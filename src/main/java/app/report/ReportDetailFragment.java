/*
 * Shows one delivery's details, and asks again whenever the error dialog is closed. onCreateView
 * binds four text views, wires the back action and builds the error dialog before calling
 * loadDelivery. loadDelivery reads the stored securityKey and the deliveryId and type arguments,
 * then asks DeliveryApi for the data. Its callback takes one of three paths: it toasts the
 * server's own error message, fills the views from the JSON, or shows the error dialog. Dismissing
 * that dialog calls loadDelivery again, so each failure offers one more try.
 */
package app.report;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welnodex.peyk.Public.DeliveryApi;
import com.welnodex.peyk.R;

import org.json.JSONArray;
import org.json.JSONObject;

import dialog.ErrorDialog;
import navigation.BaseFragment;
import navigation.FragmentNavigator;

/**
 * One delivery's details from get-delivery-data: its origin, price and destinations. The
 * arguments carry deliveryId (an int) and type. The back control returns to the list.
 */
public class ReportDetailFragment extends BaseFragment {
    public static int DEFAULT_ID = 0;
    public TextView nameText, addressText, priceText, destinationsText;
    public ErrorDialog errorDialog;

    public ReportDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_detail, container, false);
        nameText = view.findViewById(R.id.ReportDetailFragment_nametv);
        addressText = view.findViewById(R.id.ReportDetailFragment_addresstv);
        priceText = view.findViewById(R.id.ReportDetailFragment_pricetv);
        destinationsText = view.findViewById(R.id.ReportDetailFragment_destinationstv);
        // The back action passes containerId, the tab taken in onAttach, and false, so nothing is
        // pushed onto that tab's stack.
        view.findViewById(R.id.ReportDetailFragment_backtv).setOnClickListener(v ->
                FragmentNavigator.navigate("reportdetailfragment.action.back", containerId, false, config, new Bundle()));

        // The dialog must exist before loadDelivery runs, because onFailure shows this same field.
        errorDialog = new ErrorDialog(getActivity());
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dismissing the error dialog asks again.
        errorDialog.setOnDismissListener((DialogInterface dialog) -> loadDelivery());
        loadDelivery();
        return view;
    }

    public void loadDelivery() {
        // If no key was ever stored, this is null, and it is passed on unchanged.
        String securityKey = getContext().getSharedPreferences("userpreferences", Context.MODE_PRIVATE).getString("securityKey", null);
        // getInt gives 0 when the argument is missing, so a missing id is sent as "0".
        String deliveryId = String.valueOf(getArguments().getInt("deliveryId"));
        new DeliveryApi(getContext()).fetchDeliveryData(new DeliveryApi.Callback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    // Error is compared as the string "true", so a JSON boolean true also matches.
                    // A missing Error key throws and lands in the catch below.
                    if (response.getString("Error").equals("true")) {
                        Toast.makeText(getContext(), response.getString("ErrorMessage"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject delivery = response.getJSONObject("delivery");
                    // A food delivery starts at its shop and is paid the sum of its orders; a box
                    // delivery starts at its source and is paid its price less the discount.
                    boolean food = delivery.getString("type").equals("food");
                    JSONObject origin = delivery.getJSONObject(food ? "shop" : "source");
                    JSONArray destinations = delivery.getJSONArray(food ? "orders" : "destinations");
                    // For a box delivery with price 50000 and discount 5000, the total starts at
                    // 45000. For a food delivery it starts at 0, and orders of 30000 and 20000
                    // make it 50000.
                    int price = food ? 0 : delivery.getInt("price") - delivery.getInt("discount");
                    StringBuilder text = new StringBuilder();
                    for (int i = 0; i < destinations.length(); i++) {
                        JSONObject destination = destinations.getJSONObject(i);
                        if (food) {
                            price += destination.getInt("price");
                        }
                        // Each destination becomes one line, numbered from 1, holding its name,
                        // address and state in parentheses. Food orders read their name from
                        // userName.
                        text.append("مقصد ").append(i + 1).append(" : ")
                                .append(destination.getString(food ? "userName" : "name")).append("، ")
                                .append(destination.getString("address")).append(" (")
                                .append(destination.getString("state")).append(")\n");
                    }
                    nameText.setText(origin.getString("name"));
                    addressText.setText("مبدأ : " + origin.getString("address"));
                    priceText.setText(price + " تومان");
                    destinationsText.setText(text.toString());
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure() {
                // Closing this dialog triggers the dismiss listener set above, which sends the
                // same request again.
                errorDialog.show();
            }
        }, securityKey, deliveryId, getArguments().getString("type"));
    }
}
