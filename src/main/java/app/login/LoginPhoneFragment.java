/*
 * First login step: it checks that a phone number is entered and the terms box is ticked, converts
 * any Arabic-Indic or Persian digits to ASCII, and posts the number to the send-verify-code
 * endpoint. On a non-error reply it hands the converted number to the host's navigator under
 * "LoginPhoneFragment.next", so the code screen can send it back together with the code. Opening
 * the view also asks for the RECEIVE_SMS permission when it is not yet granted, and the result is
 * only logged. Network failures show an error dialog, and dismissing it sends the number again.
 */
package app.login;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import dialog.ErrorDialog;
import dialog.LoadingDialog;
import dialog.PrivacyDialog;

import com.welnodex.peyk.Public.DeliveryApi;
import com.welnodex.peyk.Public.ErrorLoggingListener;
import com.welnodex.peyk.Public.PhoneRequest;
import com.welnodex.peyk.Public.ResponseForwarderThree;
import com.welnodex.peyk.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import org.json.JSONObject;

import data.VolleyQueue;

public class LoginPhoneFragment extends Fragment {


    public TextView privacyText;
    public PrivacyDialog privacyDialog;
    public CheckBox termsCheckBox;
    public RelativeLayout nextButton;
    public LoadingDialog loadingDialog;
    public ErrorDialog errorDialog;
    public EditText phoneEditText;
    /**
     * Set just before the request is queued and read in the success callback, so the next screen
     * gets exactly the number that was sent, even if the field is edited in the meantime.
     */
    public String sentPhoneNumber;
    /**
     * Used as the request's initial timeout in milliseconds.
     */
    public static final int DEFAULT_VALUE = 0;
    public static int DEFAULT_FLAGS = 0;

    /**
     * The host must assign this before a successful reply arrives; the fragment never sets it
     * itself.
     */
    public NavigationListener navigator;

    public LoginPhoneFragment() {
        // Required empty public constructor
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
        View v = inflater.inflate(R.layout.fragment_login_phone, container, false);
        privacyText = v.findViewById(R.id.PhoneFragment_PrivacyTv);
        nextButton = v.findViewById(R.id.PhoneFragment_NextButton);
        phoneEditText = v.findViewById(R.id.LoginPhoneFragment_phoneed);
        termsCheckBox = v.findViewById(R.id.PhoneFragment_checkbox);

        SpannableString privacy = new SpannableString(getResources().getString(R.string.privacy));
        // Colours and underlines characters 21 up to but not including 35; the privacy string
        // resource must be at least 35 characters long or setSpan throws.
        privacy.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), 21, 35, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacy.setSpan(new UnderlineSpan(), 21, 35, 0);
        privacyText.setText(privacy);
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on every tap rather than reused.
                privacyDialog = new PrivacyDialog(getActivity());
                privacyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                privacyDialog.show();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: an empty number is reported before the checkbox, and
                // only a non-empty number with the box ticked is sent.
                if (!phoneEditText.getText().toString().equals("")) {
                    if (termsCheckBox.isChecked()) {
                        sendPhoneNumber();
                    } else {
                        Toast.makeText(getContext(), "لطفا قوانین و مقررات را مطالعه و تیک تایید را بزنید", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "لطفا شماره موبایل خود را وارد نمایید", Toast.LENGTH_SHORT).show();
                }

            }
        });
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        errorDialog = new ErrorDialog(getActivity());
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every transport failure opens this dialog, and closing it sends the number again, so
        // failures repeat the request until one gets a reply.
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                sendPhoneNumber();
            }
        });
        // The permission is requested but not required: login goes on whether it is granted or
        // not.
        if (ContextCompat.checkSelfPermission(getContext(), "android.permission.RECEIVE_SMS")
                == PackageManager.PERMISSION_GRANTED) {
            Log.d("sami", "checkForSmsReceivePermissions: " + "Allowed");
        } else {
            Log.d("sami", "checkForSmsReceivePermissions: " + "Denied");
            // 43391 is the request code matched in onRequestPermissionsResult; calling the
            // fragment's own requestPermissions routes the result back to this fragment.
            requestPermissions(new String[]{"android.permission.RECEIVE_SMS"}, 43391);
        }
        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 43391) {
            // An empty grantResults array, which happens when the request is interrupted, counts
            // as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("sami", "Sms Receive Permissions granted");
            } else {
                Log.d("sami", "Sms Receive Permissions denied");
            }
        }
    }

    public void sendPhoneNumber() {
        loadingDialog.show();
        DeliveryApi deliveryApi = new DeliveryApi(getContext());
        DeliveryApi.Callback callback = new DeliveryApi.Callback() {
            @Override
            public void onSuccess(String result) {
                // Dismissed before parsing, so no outcome leaves the spinner showing.
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String error = jsonObject.getString("Error");
                    // An "Error" of "true" only shows the server message in a toast and stays on
                    // this screen. A reply without an "Error" key throws and is dropped by the
                    // empty catch.
                    if (error.equals("true")) {
                        Toast.makeText(getContext(), jsonObject.getString("ErrorMessage").toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        Bundle bundle = new Bundle();
                        // LoginCodeFragment reads this as its "phone" argument. It is the number
                        // the code was sent to, after digit conversion.
                        bundle.putString("phone", sentPhoneNumber);
                        navigator.navigate("LoginPhoneFragment.next", bundle);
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
        String phone_number = phoneEditText.getText().toString();
        // Convert Arabic-Indic and Persian digits to ASCII digits
        char[] convertedNum = new char[phone_number.length()];
        for (int i = 0; i < phone_number.length(); i++) {
            char numberChar = phone_number.charAt(i);
            // This is the same mapping as on the code screen: 1632 to 1641 and 1776 to 1785 become
            // 48 to 57, so a Persian 1780 turns into 52, the digit '4'.
            if (numberChar >= 1632 && numberChar <= 1641) {
                numberChar -= 1584;
            } else if (numberChar >= 1776 && numberChar <= 1785) {
                numberChar -= 1728;
            }
            convertedNum[i] = numberChar;
        }
        phone_number = new String(convertedNum);
        sentPhoneNumber = phone_number;
        // The converted number is the only payload; the response and error listeners both wrap the
        // callback above.
        Request request = new PhoneRequest(deliveryApi, Request.Method.POST,
                "https://api.delivery.example/9e890a3c86/send-verify-code",
                new ResponseForwarderThree(deliveryApi, callback),
                new ErrorLoggingListener(deliveryApi, callback), phone_number);
        // The retry count and backoff multiplier keep Volley's defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(
                DEFAULT_VALUE,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyQueue.getInstance(deliveryApi.context).addToRequestQueue(request);
    }
}
