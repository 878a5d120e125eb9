/*
 * Second login step: it takes a verification code, either typed by the user or delivered in an
 * EventBus MessageEvent, and posts it with the phone number received as the "phone" argument. On
 * success it stores the returned securityKey and cityId. navigateAfterLogin then fetches current
 * deliveries with that key and finishes the activity, opening RequestActivity for the first
 * delivery or MainActivity when there is none. Both requests share one loading dialog and one
 * error dialog, and the error dialog's dismiss listener decides which request a dismissal retries.
 * The host must set navigator before the wrong-number link is tapped.
 */
package app.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import dialog.ErrorDialog;
import dialog.LoadingDialog;

import com.chaos.view.PinView;
import com.welnodex.peyk.Public.DeliveryApi;
import com.welnodex.peyk.Public.ErrorForwarderOne;
import com.welnodex.peyk.Public.MainActivity;
import com.welnodex.peyk.Public.ResponseForwarderFive;
import com.welnodex.peyk.Public.VerifyCodeRequest;
import com.welnodex.peyk.R;
import com.welnodex.peyk.ui.order.RequestActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import data.VolleyQueue;

public class LoginCodeFragment extends Fragment {
    public PinView pinView;
    public TextView wrongNumberText;
    public RelativeLayout nextButton;
    public LoadingDialog loadingDialog;
    public ErrorDialog errorDialog;
    public NavigationListener navigator;
    /**
     * Filled from "userpreferences" here; navigateAfterLogin reads it again after a successful
     * verification, so the deliveries fetch uses the key that was just saved.
     */
    public String securityKey;
    public LoginCodeFragment() {
        // Required empty public constructor
    }

    /**
     * Runs on the main thread because it writes to pinView. Only events whose bundle action is
     * "getSms" count: their code replaces the pin text and is submitted at once, as if the next
     * button had been pressed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event){
        if (event.bundle.getString("action").equals("getSms")){
            String code = event.bundle.getString("code");
            pinView.setText(code);
            sendVerificationCode();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_login_code, container, false);
        // Registered here and unregistered in onDestroyView, which keeps registrations balanced
        // across view lifetimes, since EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);
        wrongNumberText = v.findViewById(R.id.CodeFragment_WrongNumberTv);
        nextButton = v.findViewById(R.id.CodeFragment_NextButton);
        pinView = v.findViewById(R.id.firstPinView);
        pinView.requestFocus();
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty pin only shows a toast; any non-empty text, of any length, is sent as
                // it is.
                if (!pinView.getText().toString().equals("")) {
                    sendVerificationCode();
                } else {
                    Toast.makeText(getContext(), "لطفا کد فعالسازی را وارد نمایید", Toast.LENGTH_SHORT).show();
                }
            }
        });
        SpannableString wrongNumber = new SpannableString(getResources().getString(R.string.wrong_number));
        // Colours and underlines characters 42 up to but not including 60; the string resource
        // must be at least 60 characters long or setSpan throws.
        wrongNumber.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), 42, 60, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wrongNumber.setSpan(new UnderlineSpan(), 42, 60, 0);
        wrongNumberText.setText(wrongNumber);
        wrongNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The bundle is empty, so the host's navigator acts on the action key alone.
                navigator.navigate("LoginCodeFragment.wrongnumber", bundle);
            }
        });
        SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("userpreferences", 0);
        securityKey = sharedPreferences.getString("securityKey", null);
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        errorDialog = new ErrorDialog(getActivity());
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every failure shows this dialog, and dismissing it re-runs verification, until
        // navigateAfterLogin points it at the deliveries fetch.
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                sendVerificationCode();
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A code step that is left (wrong number, retry) must not take the next SMS.
        EventBus.getDefault().unregister(this);
    }

    public void sendVerificationCode() {
        loadingDialog.show();
        DeliveryApi deliveryApi = new DeliveryApi(getContext());
        DeliveryApi.Callback callback = new DeliveryApi.Callback() {
            @Override
            public void onSuccess(String result) {
                // Dismissed first, so every outcome below, including a parse failure, leaves no
                // spinner open.
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String error = jsonObject.getString("Error");
                    // The server reports failure with an "Error" string of "true". Its message is
                    // shown in a toast, and when "retry" is also "true" the back press returns to
                    // the previous screen. A missing key throws into the empty catch and the
                    // screen stays as it is.
                    if (error.equals("true")) {
                        Toast.makeText(getContext(), jsonObject.getString("ErrorMessage").toString(), Toast.LENGTH_SHORT).show();
                        if (jsonObject.getString("retry").equals("true")) {
                            getActivity().onBackPressed();
                        }
                    } else {
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userpreferences", 0);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // apply writes to disk later but updates the in-memory preferences at
                        // once, so navigateAfterLogin can read the new securityKey straight away.
                        editor.putString("securityKey", jsonObject.getString("securityKey"));
                        editor.putString("cityId", jsonObject.getString("cityId"));
                        editor.apply();
                        navigateAfterLogin();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                errorDialog.show();
            }
        };
        // This is the number the previous screen sent the code to, already converted. Only the
        // code is converted below.
        String phone_number = getArguments().getString("phone");
        String code_number = pinView.getText().toString();
        // Convert Arabic-Indic and Persian digits to ASCII digits
        char[] convertedNum = new char[code_number.length()];
        for (int i = 0; i < code_number.length(); i++) {
            char numberChar = code_number.charAt(i);
            // Arabic-Indic digits are U+0660 to U+0669 and Persian digits are U+06F0 to U+06F9.
            // Subtracting 1584 or 1728 maps each onto '0' to '9': 1637 minus 1584 is 53, the
            // character '5', and 1783 minus 1728 is 55, the character '7'. Every other character
            // is copied unchanged.
            if (numberChar >= 1632 && numberChar <= 1641) {
                numberChar -= 1584;
            } else if (numberChar >= 1776 && numberChar <= 1785) {
                numberChar -= 1728;
            }
            convertedNum[i] = numberChar;
        }
        code_number = new String(convertedNum);
        // The request carries the phone number and the converted code; its response and error
        // listeners are both built around the callback above.
        Request request = new VerifyCodeRequest(deliveryApi, Request.Method.POST,
                "https://api.delivery.example/9e890a3c86/check-verify-code",
                new ResponseForwarderFive(deliveryApi, callback),
                new ErrorForwarderOne(deliveryApi, callback), phone_number, code_number);
        // Zero is the initial timeout in milliseconds; the retry count and backoff multiplier keep
        // Volley's defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue runs the request asynchronously, so the callback fires after this method has
        // returned.
        VolleyQueue.getInstance(deliveryApi.context).addToRequestQueue(request);
    }

    public void navigateAfterLogin() {
        SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("userpreferences", 0);
        securityKey = sharedPreferences.getString("securityKey", null);
        // The code is used up once verified, so a failure from here on retries only this fetch.
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                navigateAfterLogin();
            }
        });
        loadingDialog.show();
        DeliveryApi deliveryApi = new DeliveryApi(getContext());
        deliveryApi.fetchCurrentDeliveries(new DeliveryApi.Callback() {
            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String error = jsonObject.getString("Error");
                    // Error responses may carry no deliveries, so a missing field reads as null.
                    JSONArray deliveries = jsonObject.optJSONArray("currentDeliveries");
                    // A server error shows both the toast and the error dialog, and dismissing the
                    // dialog calls navigateAfterLogin again.
                    if (error.equals("true")) {
                        errorDialog.show();
                        Toast.makeText(getContext(), jsonObject.getString("ErrorMessage").toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("eeee", "1");
                        // isNull(0) is true both for an empty array and for a null first entry, so
                        // [] opens MainActivity, while [{"id":"12","type":"x"}] opens
                        // RequestActivity with deliveryId "12" and type "x". If the field is
                        // absent, deliveries is null, the call throws, and the catch shows the
                        // error dialog.
                        if (deliveries.isNull(0)) {
                            Log.e("eeee", "2");
                            Intent intent = new Intent(getContext(), MainActivity.class);
                            startActivity(intent);
                            // Finishing the login activity keeps the back button from returning to
                            // it.
                            getActivity().finish();
                        } else {
                            Intent intent = new Intent(getContext(), RequestActivity.class);
                            intent.putExtra("deliveryId", deliveries.getJSONObject(0).getString("id"));
                            intent.putExtra("type", deliveries.getJSONObject(0).getString("type"));
                            startActivity(intent);
                            getActivity().finish();
                            Log.e("eeee", "3");
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure, including a first delivery without an id or type, shows
                    // the error dialog so the fetch can be retried.
                    errorDialog.show();
                }
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                errorDialog.show();
            }
        }, securityKey);
    }
}
