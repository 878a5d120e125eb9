/*
 * Fetches the signed-in driver's details with the stored security key and fills the profile text
 * views, keeping a shimmer placeholder up until a good response arrives. The three buttons are
 * routed through onClick: two navigate to the invoice and support screens, and the logout button
 * opens a confirm dialog whose answer comes back to onDialogResult. A failed request shows an
 * error dialog, and closing it runs loadProfile again. onCreateView must set prefs before the
 * first loadProfile, since each load reads the key from it.
 */
package app.profile;

import android.content.Context;
import android.content.DialogInterface;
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

import com.welnodex.peyk.Public.DeliveryApi;
import com.welnodex.peyk.R;

import org.json.JSONObject;

import navigation.BaseFragment;
import navigation.FragmentNavigator;
import dialog.ErrorDialog;
import dialog.MessageDialog;
import dialog.DialogListener;

/**
 * Driver profile screen with links to invoices and support and a logout prompt. confirmListener is
 * this fragment, so the logout dialog's answer arrives in onDialogResult.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener, DialogListener {

    public LinearLayout invoiceButton;
    public LinearLayout supportButton;
    public LinearLayout logoutButton;
    public LinearLayout shimmerLayout;

    public TextView nameText;
    public TextView phoneText;
    public TextView peykCodeText;
    public TextView natinalCodeText;
    public TextView licenseCodeText;
    public TextView addressText;
    public TextView shabaText;


    public MessageDialog logoutDialog;
    public DialogListener confirmListener;
    public ErrorDialog loadingDialog;

    public SharedPreferences prefs;
    public static int DEFAULT_FLAGS = 0;

    public ProfileFragment() {
        // Required empty public constructor
    }

    public void loadProfile() {
            // The shimmer is put back on each call, including retries started from the error
            // dialog.
            shimmerLayout.setVisibility(View.VISIBLE);
            DeliveryApi api = new DeliveryApi(getContext());
            api.fetchInfo(new DeliveryApi.Callback() {
                public void onSuccess(String JSON) {
                    try {
                        JSONObject reader = new JSONObject(JSON);
                        String error = reader.getString("Error");
                        // A reply flagged as an error only shows its message; the shimmer stays
                        // and no retry is offered.
                        if (error.equals("true")) {
                            Toast.makeText(getContext(), reader.getString("ErrorMessage").toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            shimmerLayout.setVisibility(View.GONE);
                            // Each value is read as text from the driver object. A missing key
                            // throws, and the catch leaves any views not yet set unchanged.
                            JSONObject driverData = reader.getJSONObject("driver");
                            nameText.setText(String.valueOf(driverData.getString("name")));
                            phoneText.setText(String.valueOf(driverData.getString("phone")));
                            peykCodeText.setText(String.valueOf(driverData.getString("id")));
                            licenseCodeText.setText(String.valueOf(driverData.getString("licenseCode")));
                            natinalCodeText.setText(String.valueOf(driverData.getString("nationalCode")));
                            addressText.setText(String.valueOf(driverData.getString("address")));
                            shabaText.setText(String.valueOf(driverData.getString("shaba")));

                        }
                    } catch (Exception e) {
                    }
                }
                @Override
                public void onFailure() {
                    // Only a failed request, not an error reply, shows this dialog and so leads to
                    // a retry.
                    loadingDialog.show();
                }
            }, prefs.getString("securityKey",null));
    }


    /**
     * Only the answer "ok" leads anywhere: it navigates to the named action with a one-entry
     * bundle. Any other answer leaves the screen as it is.
     */
    @Override
    public void onDialogResult(String response) {
        if (response.equals("ok")) {
            Bundle bundle = new Bundle();
            bundle.putString("key", "1234");
            FragmentNavigator.navigate("profilefragment.action.showproduct", containerId, true, config, bundle);
            return;
        }
    }

    @Override
    public void onClick(View v) {
        // Compares the id against each button in turn; the checks are separate ifs, and only the
        // matching one acts.
        if (v.getId() == R.id.ProfileFragment_invoicebutton) {
            Bundle bundle = new Bundle();
            FragmentNavigator.navigate("profilefragment.action.invoice", containerId, true, config, bundle);
        }
        if (v.getId() == R.id.ProfileFragment_supportbutton) {
            Bundle bundle = new Bundle();
            FragmentNavigator.navigate("profilefragment.action.support", containerId, true, config, bundle);
        }
        if (v.getId() == R.id.ProfileFragment_logoutbutton) {
            // The dialog is made anew on each tap and handed confirmListener, which is this
            // fragment once onCreateView has run.
            logoutDialog = new MessageDialog(getActivity(), confirmListener, "خروج از ناحیه کاربری", "آیا تمایل به خروج از ناحیه کاربری را دارید؟");
            logoutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            logoutDialog.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // This must be set before any logout tap, since the dialog is built with this value.
        confirmListener = this;
        invoiceButton = view.findViewById(R.id.ProfileFragment_invoicebutton);
        supportButton = view.findViewById(R.id.ProfileFragment_supportbutton);
        logoutButton = view.findViewById(R.id.ProfileFragment_logoutbutton);
        shimmerLayout = view.findViewById(R.id.ProfileFragment_shimmer);
        nameText = view.findViewById(R.id.ProfileFragment_nametv);
        phoneText = view.findViewById(R.id.ProfileFragment_phonetv);
        peykCodeText = view.findViewById(R.id.ProfileFragment_peykcodetv);
        natinalCodeText = view.findViewById(R.id.ProfileFragment_natinalcodetv);
        licenseCodeText = view.findViewById(R.id.ProfileFragment_licensecodetv);
        addressText = view.findViewById(R.id.ProfileFragment_addresstv);
        shabaText = view.findViewById(R.id.ProfileFragment_shabatv);

        loadingDialog = new ErrorDialog(getActivity());
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Closing the error dialog reloads, so each dismissal after a failure sends another
        // request.
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                loadProfile();
            }
        });
        // This uses the same preferences file and key as the invoice screen, and is read before
        // the loadProfile below, which depends on it.
        prefs = getActivity().getApplicationContext().getSharedPreferences("userpreferences", Context.MODE_PRIVATE);
        String securityKey = prefs.getString("securityKey",null);

        invoiceButton.setOnClickListener(this);
        supportButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        loadProfile();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
