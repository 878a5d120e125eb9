/*
 * Shows one delivery job to a courier. It loads the job from the server, draws its origin and
 * destinations on a map, and lets the courier take, cancel or finish it. onCreate reads the stored
 * security key and the intent extras, then calls fetchDeliveryData; a successful load fills
 * sourceList and destinationList and then calls bindDeliveryData and setupSlider. Each network
 * call writes its name into pendingRequest before sending, and the error dialog's dismiss listener
 * uses that name to resend the same call. Location updates store lastLocation and redraw the user
 * marker, and onPause stops them.
 */
package com.welnodex.peyk.ui.order;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.carto.styles.AnimationStyle;
import com.carto.styles.AnimationStyleBuilder;
import com.carto.styles.AnimationType;
import com.carto.styles.MarkerStyle;
import com.carto.styles.MarkerStyleBuilder;
import com.carto.utils.BitmapUtils;
import com.welnodex.peyk.Public.CancelDeliveryErrorListener;
import com.welnodex.peyk.Public.CancelDeliveryListener;
import com.welnodex.peyk.Public.CancelDeliveryRequest;
import com.welnodex.peyk.Public.DeliveryApi;
import com.welnodex.peyk.Public.EndDeliveryErrorListener;
import com.welnodex.peyk.Public.EndDeliveryListener;
import com.welnodex.peyk.Public.EndDeliveryRequest;
import com.welnodex.peyk.Public.MainActivity;
import com.welnodex.peyk.Public.TakeDeliveryErrorListener;
import com.welnodex.peyk.Public.TakeDeliveryListener;
import com.welnodex.peyk.Public.TakeDeliveryRequest;
import com.welnodex.peyk.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import app.login.NavigationListener;
import app.order.CameraIdleListener;
import app.order.DeliveryAdapter;
import app.order.LocationFailureListener;
import app.order.LocationSuccessListener;
import app.order.MarkerClickListener;
import app.order.StopLocationUpdatesListener;

import data.DeliverySource;
import data.Destination;
import data.VolleyQueue;

import dialog.DialogListener;
import dialog.ErrorDialog;
import dialog.LoadingDialog;
import dialog.MessageDialog;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.neshan.common.model.LatLng;
import org.neshan.mapsdk.MapView;
import org.neshan.mapsdk.model.Marker;

/**
 * Acts as the click handler for its own buttons, as the DialogListener for its confirmation
 * dialogs, and as the NavigationListener that the destination slider's adapter calls back.
 */
public class RequestActivity extends AppCompatActivity implements View.OnClickListener, DialogListener, NavigationListener {
    public ViewPager2 sliderPager;

    /**
     * Read once in onCreate from the private "userpreferences" store and sent with every server
     * request; it is null if nothing was stored under "securityKey".
     */
    public String securityKey;
    /**
     * Holds the confirmation dialog shown last, either the location prompt or the cancel prompt;
     * pendingAction records which one so onDialogResult knows what an "ok" means.
     */
    public MessageDialog currentDialog;
    public ErrorDialog errorDialog;
    public LoadingDialog progressDialog;

    /**
     * Taken from the "deliveryId" extra and forwarded unchanged to every request and to the slider
     * adapter.
     */
    public String deliveryId;
    public LinearLayout callButton, directionButton, receiveButton, cancelButton, originLayout;
    public DialogListener dialogListener;
    public TextView restaurantAddressTv, nameTv, paymentTypeTv, priceTv, descriptionTv;

    public LinearLayout sliderLayout, firstLayout, shimmerLayout, descriptionLayout;
    /**
     * deliveryType comes from the "type" extra, and phoneNumber and paymentTypeText are filled by
     * bindDeliveryData from the first source entry.
     */
    public String phoneNumber, paymentTypeText, deliveryType;
    /**
     * Stays null until bindDeliveryData runs, which is why the direction and origin click handlers
     * check it before using it.
     */
    public LatLng sourceLatLng;
    /**
     * Rebuilt on each successful load with one entry; only index 0 is read, and its state, price
     * and payment type drive the header views.
     */
    public ArrayList<DeliverySource> sourceList;
    public ArrayList<Destination> destinationList;

    /**
     * Either "gps" or "cancel", set right after the matching dialog is shown and read by
     * onDialogResult.
     */
    public String pendingAction;
    /**
     * Name of the network call started last: "get_delivery_data", "take_delivery",
     * "cancel_delivery" or "end_delivery"; the error dialog's dismiss listener dispatches on it to
     * resend that call.
     */
    public String pendingRequest;
    /**
     * Always this activity, handed to DeliveryAdapter so that slider items can call navigate with
     * "update" or "click".
     */
    public NavigationListener itemListener;
    public MapView mapView;

    public AnimationStyle markerAnimationStyle;
    /**
     * The single marker for the courier's own position; updateUserMarker removes it and adds a new
     * one on every location result.
     */
    public Marker userMarker;
    public LocationRequest locationRequest;
    public LocationSettingsRequest locationSettingsRequest;
    public SettingsClient settingsClient;
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    /**
     * The most recent position from the location callback; it stays null until the first result
     * arrives, so focusOnUserLocation cannot recentre before then.
     */
    public Location lastLocation;
    /**
     * Set in onStart from the system location switch, set to true when a resolution returns
     * RESULT_OK, and set to false by onLocationSettingsFailure.
     */
    public Boolean gpsEnabled;
    /**
     * Lets a permanent permission denial open the app settings page only once, until
     * focusOnUserLocation sets it back to true.
     */
    public Boolean canShowPermissionToast = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        // Both listener fields point at the activity itself so that anonymous inner classes and
        // dialogs can pass it on without an outer-class reference.
        dialogListener = this;
        itemListener = this;
        callButton = findViewById(R.id.RequestActivity_callbutton);
        directionButton = findViewById(R.id.RequestActivity_directionbutton);
        sliderLayout = findViewById(R.id.RequestActivity_sliderlayout);
        firstLayout = findViewById(R.id.RequestActivity_firstLayout);
        receiveButton = findViewById(R.id.RequestActivity_recievebutton);
        cancelButton = findViewById(R.id.RequestActivity_cancelbutton);
        restaurantAddressTv = findViewById(R.id.RequestActivity_restaurantaddresstv);
        descriptionLayout = findViewById(R.id.RequestActivity_descriptionlayout);
        descriptionTv = findViewById(R.id.RequestActivity_descriptiontv);
        FloatingActionButton locationFab = findViewById(R.id.MainActivity_locationbutton);
        nameTv = findViewById(R.id.RequestActivity_nametv);
        originLayout = findViewById(R.id.RequestActivity_mabdalayout);
        paymentTypeTv = findViewById(R.id.RequestActivity_paymentType);
        priceTv = findViewById(R.id.RequestActivity_price);
        shimmerLayout = findViewById(R.id.RequestActivity_shimmer);
        SharedPreferences authPreferences = getApplicationContext().getSharedPreferences("userpreferences",
                Context.MODE_PRIVATE);
        securityKey = authPreferences.getString("securityKey", null);

        // Both dialogs get a transparent window background so only their own layout is drawn;
        // requireNonNull throws at once if a dialog has no window.
        errorDialog = new ErrorDialog(RequestActivity.this);
        Objects.requireNonNull(errorDialog.getWindow())
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog = new LoadingDialog(RequestActivity.this);
        Objects.requireNonNull(progressDialog.getWindow())
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // dismissing the error dialog retries the request that failed last
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (pendingRequest.equals("get_delivery_data")) {
                    fetchDeliveryData();
                } else if (pendingRequest.equals("take_delivery")) {
                    takeDelivery();
                } else if (pendingRequest.equals("cancel_delivery")) {
                    cancelDelivery();
                } else if (pendingRequest.equals("end_delivery")) {
                    endDelivery();
                }
            }
        });

        Intent intent = getIntent();
        // The launching intent must carry both the "deliveryId" and "type" extras; each network
        // call and the adapter receive them.
        deliveryId = intent.getExtras().getString("deliveryId");
        deliveryType = intent.getExtras().getString("type");
        sliderPager = findViewById(R.id.RequestActivity_slider);
        // The destination slider stays hidden until a take succeeds or the loaded delivery is
        // already in the TAKEN state.
        sliderLayout.setVisibility(View.GONE);
        callButton.setOnClickListener(this);
        directionButton.setOnClickListener(this);
        receiveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        originLayout.setOnClickListener(this);
        // First load of the delivery; the shimmer placeholder stays visible until a successful
        // response hides it.
        fetchDeliveryData();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 123 is handled: RESULT_OK marks location as on, and a cancel leaves
        // gpsEnabled unchanged.
        if (requestCode == 123) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Log.e("customerror", "ok gps");
                    gpsEnabled = true;
                    break;
                case Activity.RESULT_CANCELED:
                    Log.e("customerror", "no gps");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // گرفتن آبجکت MapView و مقداردهی به آن
        mapView = findViewById(R.id.map);
        // Marker clicks and camera-idle events go to separate listener classes, each constructed
        // with this activity.
        mapView.setOnMarkerClickListener(new MarkerClickListener(this));
        mapView.setOnCameraIdleListener(new CameraIdleListener(this));
        Context applicationContext = getApplicationContext();
        int locationMode = 0;

        // From API 28 the LocationManager reports the master location switch directly; older
        // releases read Settings.Secure.LOCATION_MODE, which defaults to 0 (LOCATION_MODE_OFF)
        // when missing, and any other mode counts as on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager lm = (LocationManager) applicationContext.getSystemService(Context.LOCATION_SERVICE);
            gpsEnabled = lm.isLocationEnabled();
        } else {
            locationMode = Settings.Secure.getInt(applicationContext.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
            boolean isLocationOn = locationMode != Settings.Secure.LOCATION_MODE_OFF;
            gpsEnabled = isLocationOn;
        }


        // Runs before either branch, so locationClient and locationCallback exist for onPause even
        // when the user declines the location prompt.
        initLocationRequest();
        // If location is off, the user is asked first; an "ok" comes back through onDialogResult
        // with pendingAction "gps", which then requests permission.
        if (!gpsEnabled) {
            currentDialog = new MessageDialog(this, dialogListener,
                    "سیستم موقعیت یاب",
                    "آیا مایل هستید موقعیت مکانی خود را فعال کنید؟");
            Objects.requireNonNull(currentDialog.getWindow())
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            currentDialog.show();
            pendingAction = "gps";
        } else {
            requestLocationPermission();
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        // Removes updates registered with the current locationCallback object; the result of that
        // removal is delivered to StopLocationUpdatesListener on this activity.
        Task<Void> voidTask = locationClient.removeLocationUpdates(locationCallback);
        StopLocationUpdatesListener stopLocationUpdatesListener = new StopLocationUpdatesListener(this);
        voidTask.addOnCompleteListener(this, stopLocationUpdatesListener);
    }


    @Override
    public void onDialogResult(String message) {
        // Any message other than "ok" is ignored, so a declined prompt does nothing.
        if (message.equals("ok")) {
            if (pendingAction.equals("cancel")) {
                cancelDelivery();
            } else if (pendingAction.equals("gps")) {
                // The "gps" branch runs the same pair of calls that onStart uses when location is
                // already on.
                initLocationRequest();
                requestLocationPermission();
            }
        }
    }


    public void setupSlider() {

        ArrayList<Destination> images = new ArrayList<>();

        // The adapter receives the same destinationList object that is used for markers, so state
        // changes made in navigate are visible to both.
        DeliveryAdapter sliderAdapter = new DeliveryAdapter(destinationList, itemListener, this, deliveryId, deliveryType);
        sliderPager.setAdapter(sliderAdapter);
        sliderPager.setCurrentItem(0);
        // Clipping is turned off so neighbouring pages can show at the edges, and up to three
        // pages on each side are kept built.
        sliderPager.setClipToPadding(false);
        sliderPager.setClipChildren(false);
        sliderPager.setOffscreenPageLimit(3);
        // ViewPager2's first child is its internal RecyclerView, and turning overscroll off there
        // removes the edge glow.
        sliderPager.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);

        CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
        // Adds a 40-pixel gap between pages before the scale transform is applied.
        compositePageTransformer.addTransformer(new MarginPageTransformer(40));
        compositePageTransformer.addTransformer(new ViewPager2.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // r is 1 for the centred page and falls to 0 one page away. For example, position
                // 0 gives scaleY 1.0, position ±0.5 gives 0.925 and position ±1 gives 0.85.
                float r = 1 - Math.abs(position);
                page.setScaleY(0.85f + r * 0.15f);
            }
        });

        sliderPager.setPageTransformer(compositePageTransformer);
        // The map follows the slider. onPageScrolled fires repeatedly during a drag with the index
        // of the leftmost visible page, and onPageSelected fires once the page settles.
        sliderPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                moveCameraTo(new LatLng(destinationList.get(position).latitude, destinationList.get(position).longitude));

            }

            @Override
            public void onPageSelected(int position) {
                moveCameraTo(new LatLng(destinationList.get(position).latitude, destinationList.get(position).longitude));

            }
        });

    }

    @Override
    public void onClick(View view) {
        // The checks are independent, but a view has only one id, so at most one branch runs.
        // Cancelling only asks for confirmation here; the request is sent from onDialogResult.
        if (view.getId() == R.id.RequestActivity_cancelbutton) {
            currentDialog = new MessageDialog(this, dialogListener,
                    "لغو سفر",
                    "آیا برای لغو سفر اطمینان دارید؟");
            Objects.requireNonNull(currentDialog.getWindow())
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            currentDialog.show();
            pendingAction = "cancel";
        }
        if (view.getId() == R.id.RequestActivity_callbutton) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL opens the dialer with the source phone number filled in, without placing
            // the call.
            intent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        }
        if (view.getId() == R.id.RequestActivity_directionbutton && sourceLatLng != null) {
            // Builds a geo URI such as "geo:35.7,51.4" from the source coordinates and hands it to
            // any app that can show a map location.
            String l = "geo:" + sourceLatLng.getLatitude() + "," + sourceLatLng.getLongitude();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(l)));
        }
        if (view.getId() == R.id.RequestActivity_recievebutton) {
            takeDelivery();
        }
        if (view.getId() == R.id.RequestActivity_mabdalayout && sourceLatLng != null) {
            // Recentres on the first source entry; the sourceLatLng check ensures data has been
            // loaded, since both come from the same entry.
            moveCameraTo(new LatLng(sourceList.get(0).latitude, sourceList.get(0).longitude));
        }

    }

    public void takeDelivery() {
        // pendingRequest is set before anything else so that a failure, which shows errorDialog,
        // resends take_delivery when that dialog is dismissed.
        pendingRequest = "take_delivery";
        progressDialog.show();
        DeliveryApi deliveryApi = new DeliveryApi(RequestActivity.this);
        DeliveryApi.Callback callback = new DeliveryApi.Callback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    // The server signals an error with the string "true" in the Error field rather
                    // than with an HTTP status.
                    if (jsonResponse.getString("Error").equals("true")) {
                        // One specific ErrorMessage text is handled exactly like success: the
                        // progress dialog closes and the screen switches from the first layout to
                        // the slider.
                        if (jsonResponse.getString("ErrorMessage").toString().equals("خطای ۶۲۹!")) {
                            progressDialog.dismiss();
                            sliderLayout.setVisibility(View.VISIBLE);
                            firstLayout.setVisibility(View.GONE);
                        } else {
                            progressDialog.dismiss();
                            errorDialog.show();
                            Toast.makeText(getApplicationContext(), jsonResponse.getString("ErrorMessage").toString(),
                                    Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        progressDialog.dismiss();
                        sliderLayout.setVisibility(View.VISIBLE);
                        firstLayout.setVisibility(View.GONE);

                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure() {
                progressDialog.dismiss();
                errorDialog.show();
            }
        };
        // POSTs the security key, delivery id and type; the listener and error listener both
        // report back through the callback above.
        Request<String> request = new TakeDeliveryRequest(deliveryApi, Request.Method.POST, "https://courier.example/9e890a3c86/take-delivery",
                new TakeDeliveryListener(deliveryApi, callback), new TakeDeliveryErrorListener(deliveryApi, callback),
                securityKey, deliveryId, deliveryType);
        // Sets an initial timeout of 0 ms, at most one retry and a backoff multiplier of 1.0; the
        // cancel and end calls use the same policy.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // Requests go through the shared VolleyQueue instance, reached through the context stored
        // in DeliveryApi, which here is this activity.
        VolleyQueue.getInstance(deliveryApi.context).addToRequestQueue(request);

    }

    public void cancelDelivery() {
        pendingRequest = "cancel_delivery";
        progressDialog.show();
        DeliveryApi deliveryApi = new DeliveryApi(RequestActivity.this);
        DeliveryApi.Callback callback = new DeliveryApi.Callback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    if (jsonResponse.getString("Error").equals("true")) {
                        // One specific ErrorMessage text is also treated as a completed cancel,
                        // with the same return to MainActivity as the success branch.
                        if (jsonResponse.getString("ErrorMessage").toString().equals("سفری که تایید نکرده اید را نمی توانید لغو کنید!")) {
                            progressDialog.dismiss();
                            // Starting MainActivity and then calling finish removes this screen
                            // from the back stack, so Back cannot reopen the cancelled job.
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(intent);
                            finish();
                            Toast.makeText(getApplicationContext(),
                                    "سفر با موفقیت لغو گردید", Toast.LENGTH_SHORT).show();

                        } else {
                            progressDialog.dismiss();
                            // Other errors leave the user here with errorDialog, whose dismissal
                            // sends cancel_delivery again.
                            errorDialog.show();
                            Toast.makeText(getApplicationContext(), jsonResponse.getString("ErrorMessage").toString(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        progressDialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        finish();
                        Toast.makeText(getApplicationContext(),
                                "سفر با موفقیت لغو گردید", Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure() {
                progressDialog.dismiss();
                errorDialog.show();
            }
        };
        Request<String> request = new CancelDeliveryRequest(deliveryApi, Request.Method.POST, "https://courier.example/9e890a3c86/cancel-delivery",
                new CancelDeliveryListener(deliveryApi, callback), new CancelDeliveryErrorListener(deliveryApi, callback),
                securityKey, deliveryId, deliveryType);
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        VolleyQueue.getInstance(deliveryApi.context).addToRequestQueue(request);

    }

    public void endDelivery() {
        pendingRequest = "end_delivery";
        progressDialog.show();
        DeliveryApi deliveryApi = new DeliveryApi(RequestActivity.this);
        DeliveryApi.Callback callback = new DeliveryApi.Callback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    if (jsonResponse.getString("Error").equals("true")) {
                        // One specific ErrorMessage text is treated as a finished delivery and
                        // follows the same path as success.
                        if (jsonResponse.getString("ErrorMessage").toString().equals("خطای ۴۲۹!")) {
                            progressDialog.dismiss();
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(intent);
                            finish();
                            Toast.makeText(getApplicationContext(),
                                    "سفر با موفقیت به پایان رسید", Toast.LENGTH_SHORT).show();

                        } else {
                            // Other server errors close the progress dialog and open the error
                            // dialog, whose dismissal retries end_delivery.
                            progressDialog.dismiss();
                            errorDialog.show();
                            Toast.makeText(getApplicationContext(), jsonResponse.getString("ErrorMessage").toString(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        progressDialog.dismiss();
                        // On success the app returns to MainActivity and closes this screen, then
                        // confirms with a toast.
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        finish();
                        Toast.makeText(getApplicationContext(),
                                "سفر با موفقیت به پایان رسید", Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure() {
                progressDialog.dismiss();
                errorDialog.show();
            }
        };
        Request<String> request = new EndDeliveryRequest(deliveryApi, Request.Method.POST, "https://courier.example/9e890a3c86/end-delivery",
                new EndDeliveryListener(deliveryApi, callback), new EndDeliveryErrorListener(deliveryApi, callback),
                securityKey, deliveryId, deliveryType);
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        VolleyQueue.getInstance(deliveryApi.context).addToRequestQueue(request);

    }

    public void fetchDeliveryData() {
        // The shimmer placeholder stays visible through server errors and is hidden only once a
        // response parses as a success.
        shimmerLayout.setVisibility(View.VISIBLE);
        pendingRequest = "get_delivery_data";
        // This call uses the application context, whereas the take, cancel and end calls build
        // DeliveryApi with the activity.
        new DeliveryApi(getApplicationContext()).fetchDeliveryData(new DeliveryApi.Callback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    if (jsonResponse.getString("Error").equals("true")) {
                        // A server error shows errorDialog, and dismissing it calls
                        // fetchDeliveryData again because pendingRequest is "get_delivery_data".
                        errorDialog.show();
                        Toast.makeText(getApplicationContext(), jsonResponse.getString("ErrorMessage").toString(),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        shimmerLayout.setVisibility(View.GONE);
                        // Both lists are recreated on every successful load, so a retry replaces
                        // earlier entries instead of adding to them.
                        sourceList = new ArrayList<>();
                        destinationList = new ArrayList<>();
                        JSONObject deliveryObject = jsonResponse.getJSONObject("delivery");
                        // A "food" delivery takes its destinations from "orders", with user name
                        // and phone and an empty description. The total is the sum of the order
                        // prices, so orders of 20000 and 15000 give 35000.
                        if (deliveryObject.getString("type").equals("food")) {
                            int price = 0;

                            // location arrays hold longitude first, then latitude
                            JSONArray deliveriesArray = deliveryObject.getJSONArray("orders");
                            if (deliveriesArray != null) {
                                for (int i = 0; i < deliveriesArray.length(); i++) {
                                    JSONObject resultObject = deliveriesArray.getJSONObject(i);
                                    // Index 1 of the location array becomes the latitude and index
                                    // 0 the longitude, so [51.4, 35.7] is stored as latitude 35.7
                                    // and longitude 51.4.
                                    destinationList.add(new Destination(resultObject.getInt("id"),
                                            resultObject.getString("address"), resultObject.getString("userName"), resultObject.getString("userPhone"), "",
                                            resultObject.getString("state"), Double.parseDouble(resultObject.getJSONArray("location").get(1).toString()),
                                            Double.parseDouble(resultObject.getJSONArray("location").get(0).toString())));
                                    price += resultObject.getInt("price");
                                }
                            }
                            // The shop becomes the single source, with its logo, an empty
                            // description and a payment type fixed to "online".
                            JSONObject resultObject = deliveryObject.getJSONObject("shop");
                            sourceList.add(new DeliverySource(deliveryObject.getInt("id"),
                                    resultObject.getString("name"), resultObject.getString("phone"), resultObject.getString("logo"),
                                    resultObject.getString("address"), ""
                                    , Double.parseDouble(resultObject.getJSONArray("location").get(1).toString()),
                                    Double.parseDouble(resultObject.getJSONArray("location").get(0).toString()), deliveryObject.getString("type"),
                                    deliveryObject.getString("state"), price, "online", destinationList));
                        } else if (deliveryObject.getString("type").equals("box")) {
                            JSONArray deliveriesArray = deliveryObject.getJSONArray("destinations");

                            if (deliveriesArray != null) {
                                for (int i = 0; i < deliveriesArray.length(); i++) {
                                    JSONObject resultObject = deliveriesArray.getJSONObject(i);
                                    destinationList.add(new Destination(resultObject.getInt("id"),
                                            resultObject.getString("address"), resultObject.getString("name"), resultObject.getString("phone"), resultObject.getString("description"),
                                            resultObject.getString("state"), Double.parseDouble(resultObject.getString("latitude")),
                                            Double.parseDouble(resultObject.getString("longitude"))));
                                }
                            }
                            JSONObject resultObject = deliveryObject.getJSONObject("source");
                            // The source carries its own description and the server's paymentType.
                            // The price is price minus discount, so 50000 with a 5000 discount
                            // shows 45000.
                            sourceList.add(new DeliverySource(deliveryObject.getInt("id"),
                                    resultObject.getString("name"), resultObject.getString("phone"), ""
                                    , resultObject.getString("address"), resultObject.getString("description")
                                    , Double.parseDouble(resultObject.getString("latitude")),
                                    Double.parseDouble(resultObject.getString("longitude")), deliveryObject.getString("type"),
                                    deliveryObject.getString("state"), deliveryObject.getInt("price") - deliveryObject.getInt("discount"),
                                    deliveryObject.getString("paymentType"), destinationList));
                        }
                        // Must run after both lists are filled: bindDeliveryData reads
                        // sourceList.get(0), and setupSlider builds the adapter over
                        // destinationList.
                        bindDeliveryData();
                        setupSlider();

                    }
                } catch (Exception e) {
                    // Any parsing exception, such as a missing key or a non-numeric coordinate,
                    // shows errorDialog, and dismissing it reloads the data.
                    errorDialog.show();
                }
            }

            @Override
            public void onFailure() {
                errorDialog.show();
            }
        }, securityKey, deliveryId, deliveryType);

    }

    public void bindDeliveryData() {
        // A delivery already in the TAKEN state opens straight onto the slider, matching the
        // layout switch after a successful take.
        if (sourceList.get(0).state.equals("TAKEN")) {
            sliderLayout.setVisibility(View.VISIBLE);
            firstLayout.setVisibility(View.GONE);
        }
        // The description is hidden when it is empty or holds the text "null", which is what
        // org.json's getString returns on Android for a JSON null.
        if (sourceList.get(0).description.equals("") || sourceList.get(0).description.equals("null")) {
            descriptionLayout.setVisibility(View.GONE);
        } else {
            descriptionTv.setText(sourceList.get(0).description);
        }
        nameTv.setText(sourceList.get(0).name);
        restaurantAddressTv.setText(sourceList.get(0).address);
        sourceLatLng = new LatLng(sourceList.get(0).latitude, sourceList.get(0).longitude);
        phoneNumber = sourceList.get(0).phone;
        // Only "online" and "cash" are translated; any other value leaves paymentTypeText as it
        // was before.
        if (sourceList.get(0).paymentType.equals("online")) {
            paymentTypeText = "آنلاین";
        } else if (sourceList.get(0).paymentType.equals("cash")) {
            paymentTypeText = "نقدی";
        }
        paymentTypeTv.setText("شیوه پرداخت : " + paymentTypeText);
        priceTv.setText(sourceList.get(0).price + " تومان ");
        // The camera starts on the origin. Stop markers follow, with -1 for the origin and each
        // destination's list index for the rest.
        moveCameraTo(new LatLng(sourceList.get(0).latitude, sourceList.get(0).longitude));
        addStopMarker(new LatLng(sourceList.get(0).latitude, sourceList.get(0).longitude), -1);
        for (int i = 0; i < destinationList.size(); i++) {
            addStopMarker(new LatLng(destinationList.get(i).latitude, destinationList.get(i).longitude), i);

        }

    }

    // index -1 is the origin, 0 to 2 are the destinations
    public final Marker addStopMarker(LatLng latLng, int index) {
        // A new animation style is built on every call and stored in markerAnimationStyle.
        AnimationStyleBuilder animationStyleBuilder = new AnimationStyleBuilder();
        animationStyleBuilder.setFadeAnimationType(AnimationType.ANIMATION_TYPE_SMOOTHSTEP);
        animationStyleBuilder.setSizeAnimationType(AnimationType.ANIMATION_TYPE_SPRING);
        animationStyleBuilder.setPhaseInDuration(0.5f);
        animationStyleBuilder.setPhaseOutDuration(0.5f);
        markerAnimationStyle = animationStyleBuilder.buildStyle();
        MarkerStyleBuilder markStCr = new MarkerStyleBuilder();
        // Stop markers are drawn at size 48, larger than the size-30 user marker in
        // updateUserMarker.
        markStCr.setSize(48f);

        // The bitmap is chosen by index; an index outside -1 to 2 sets no bitmap, so the builder's
        // default look is used.
        if (index == -1) {
            markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_mabda)));
        }
        if (index == 0) {
            markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_maghsad1)));
        }
        if (index == 1) {
            markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_maghsad2)));
        }
        if (index == 2) {
            markStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_maghsad3)));
        }
        // نهایی سازی استایل و ایجاد نشانگر
        MarkerStyle markSt = markStCr.buildStyle();
        Marker marker = new Marker(latLng, markSt);

        // افزودن نشانگر به نقشه
        mapView.addMarker(marker);
        // The marker is returned to the caller, but bindDeliveryData ignores the return value.
        return marker;
    }

    public void moveCameraTo(LatLng latLng) {
        // Jumps to the point with a duration of 0, then zooms to level 15 with a duration of 0.25.
        mapView.moveCamera(new LatLng(latLng.getLatitude(), latLng.getLongitude()), 0);
        mapView.setZoom(15, 0.25f);

    }

    @Override
    public void navigate(String id, Bundle bundle) {
        // "update" comes from the adapter once a destination is delivered. The matching local
        // entry is marked DELIVERED, then all entries are counted; with three destinations, two
        // already delivered, the third update makes the count 3 and calls endDelivery.
        if (id.equals("update")) {
            int destinationDelivered = 0;
            destinationList.get(bundle.getInt("position")).state = "DELIVERED";
            for (int i = 0; i < destinationList.size(); i++) {
                if (destinationList.get(i).state.equals("DELIVERED")) {
                    destinationDelivered++;
                }
            }
            // all destinations delivered: finish the whole delivery
            if (destinationDelivered == destinationList.size()) {
                endDelivery();
            }
        }
        // "click" recentres the map on the tapped destination's coordinates.
        if (id.equals("click")) {
            moveCameraTo(new LatLng(destinationList.get(bundle.getInt("position")).latitude, destinationList.get(bundle.getInt("position")).longitude));

        }

    }

    public void requestLocationPermission() {
        // Asks for fine location through Dexter. A grant moves on to the location settings check,
        // and only a permanent denial gets any handling.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        Log.e("customerror", "permision granted");

                        // check the location settings, then hand the result to the success and failure listeners
                        Task<LocationSettingsResponse> settingsTask = settingsClient.checkLocationSettings(locationSettingsRequest);

                        LocationSuccessListener locationSuccessListener = new LocationSuccessListener(RequestActivity.this);
                        settingsTask.addOnSuccessListener(RequestActivity.this, locationSuccessListener);

                        LocationFailureListener locationFailureListener = new LocationFailureListener(RequestActivity.this);
                        settingsTask.addOnFailureListener(RequestActivity.this, locationFailureListener);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // A denial that is not permanent does nothing here; the next onStart or
                        // focusOnUserLocation asks again.
                        if (response.isPermanentlyDenied()) {
                            Log.e("customerror", "permision denied");
                            if (canShowPermissionToast) {
                                // open this app's system settings page so the user can grant the permission
                                Activity activity = RequestActivity.this;
                                // Opens the system details page for the package named in the URI,
                                // in a new task, and shows a long toast asking for location
                                // access.
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", "com.welnodex.peyk", null));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                                Toast.makeText(getApplicationContext(), "لطفا اجازه دهید نرم افزار از موقعیت مکانی گوشی استفاده نماید "
                                        , Toast.LENGTH_LONG).show();

                            }
                            // Cleared after the first permanent denial, so repeated denials from
                            // onStart do not keep reopening settings until focusOnUserLocation
                            // sets it back to true.
                            canShowPermissionToast = false;

                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Continues straight to the system permission dialog without showing a
                        // custom rationale.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    public final void initLocationRequest() {
        // Each call creates fresh clients and a fresh callback, so onPause removes updates for
        // whichever callback was created most recently.
        locationClient = new FusedLocationProviderClient(this);
        settingsClient = new SettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Stores the newest position and redraws the user marker through the static
                // helper.
                lastLocation = locationResult.getLastLocation();

                DateFormat.getTimeInstance().format(new Date());
                updateUserMarker(RequestActivity.this);
            }
        };

        // The LocationRequest fields are set directly. The interval is 1000 ms, and checkInterval
        // validates the value before it is stored.
        LocationRequest locationRequest = new LocationRequest();
        this.locationRequest = locationRequest;
        LocationRequest.checkInterval(1000L);
        this.locationRequest.interval = 1000L;

        if (!this.locationRequest.explicitFastestInterval) {
            // (long)(1000 / 6.0) is 166. fastestInterval ends at 1000 either way, since the
            // next block overwrites it.
            this.locationRequest.fastestInterval = (long) (1000L / 6.0D);
        }

        LocationRequest locationRequest1 = this.locationRequest;
        Objects.requireNonNull(locationRequest1);
        LocationRequest.checkInterval(1000L);
        // Marking the fastest interval as explicit and setting it to 1000 ms means updates arrive
        // at most once per second.
        locationRequest1.explicitFastestInterval = true;
        locationRequest1.fastestInterval = 1000L;
        LocationRequest locationRequest2 = this.locationRequest;
        // High-accuracy priority, which lets the location provider use GPS.
        locationRequest2.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        ArrayList<LocationRequest> arrayList = new ArrayList<>();
        LocationRequest locationRequest3 = this.locationRequest;

        if (locationRequest3 != null) {
            arrayList.add(locationRequest3);
        }

        // Wraps the single request in the settings request that requestLocationPermission checks
        // after the permission is granted.
        this.locationSettingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(arrayList).build();
    }

    /**
     * Static helper that receives the activity explicitly; it does nothing until a position has
     * been received.
     */
    public static void updateUserMarker(RequestActivity mainActivity) {
        if (mainActivity.lastLocation != null) {
            LatLng latLng = new LatLng(mainActivity.lastLocation.getLatitude(), mainActivity.lastLocation.getLongitude());
            // The previous user marker is removed first, so the map never shows more than one
            // position marker.
            if (mainActivity.userMarker != null) {
                mainActivity.mapView.removeMarker(mainActivity.userMarker);
            }
            MarkerStyleBuilder markerStCr = new MarkerStyleBuilder();
            markerStCr.setSize(30f);
            markerStCr.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.ic_marker)));
            MarkerStyle markerSt = markerStCr.buildStyle();
            mainActivity.userMarker = new Marker(latLng, markerSt);
            mainActivity.mapView.addMarker(mainActivity.userMarker);

        }
    }

    /**
     * Called by LocationFailureListener after every failed settings check. Location is not usable,
     * so the next focusOnUserLocation asks to turn it on again; a resolution that returns OK sets
     * gpsEnabled back in onActivityResult.
     */
    public static void onLocationSettingsFailure(RequestActivity activity) {
        Log.e("customerror", "location settings failed");
        activity.gpsEnabled = false;
    }


    public void focusOnUserLocation(View view) {
        // Re-enables the settings redirect, so a user who denied permission permanently can be
        // sent to settings again by this action.
        canShowPermissionToast = true;
        // Follows the same branch as onStart: ask to turn location on if it is off, otherwise
        // rebuild the request and check the permission.
        if (!gpsEnabled) {
            currentDialog = new MessageDialog(this, dialogListener,
                    "سیستم موقعیت یاب",
                    "آیا مایل هستید موقعیت مکانی خود را فعال کنید؟");
            Objects.requireNonNull(currentDialog.getWindow())
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            currentDialog.show();
            pendingAction = "gps";
        } else {
            initLocationRequest();
            requestLocationPermission();
        }
        // Recentres in either branch, but only when a position already exists; before the first
        // location result this call only starts the location flow.
        if (lastLocation != null) {
            Log.e("customerror", "focus");
            LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            mapView.moveCamera(latLng, 0);
            mapView.setZoom(15, 0.25f);
        }
    }
}
