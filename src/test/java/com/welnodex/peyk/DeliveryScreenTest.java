/*
 * Drives the trip screen, RequestActivity, under Robolectric against the running stub backend.
 * Each test creates a waiting trip and moves it between server states with direct POSTs through
 * Host. It then opens the screen, clicks its views, and checks three things: what the screen
 * shows, which intents it starts, and the state the server reports afterwards. setUp grants
 * location permissions, turns location on and logs the driver in, keeping the security key that
 * every helper POST carries. open returns only once the shimmer hides, so tests act on a loaded
 * screen. page forces the slider through a layout so its rows exist before they are clicked.
 */
package com.welnodex.peyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.welnodex.peyk.Public.MainActivity;
import com.welnodex.peyk.ui.order.RequestActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.neshan.mapsdk.MapView;
import org.neshan.mapsdk.model.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.order.DeliveryAdapter;
import app.order.LocationFailureListener;

/** The delivery screen (RequestActivity with its slider and map), against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryScreenTest {

    /**
     * Base of every trip endpoint the helpers POST to. Each call also carries the key stored in
     * setUp.
     */
    static final String API = "https://delivery-service.example/9e890a3c86/";
    /**
     * Status label a slider page shows once its destination is delivered. deliver and the retry
     * test poll for this exact text.
     */
    static final String DELIVERED = "تحویل داده شده";

    Application app;
    /**
     * Security key of the logged-in driver, fetched afresh before each test.
     */
    String key;

    @Before
    public void setUp() throws Exception {
        // Host.start blocks until both stub servers accept connections. Permissions and enabled
        // location are in place before any activity is built, so the screen finds location usable
        // unless a test calls location(false) itself.
        app = Host.start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        location(true);
        // Logging in through the backend also writes the key into the app's preferences, so the
        // screen's own requests act as the same driver as the test's POSTs.
        key = Host.login(Host.PHONE);
    }

    /**
     * Runs after every test, even a failing one, so a test that cut HTTPS cannot leave the next
     * test offline.
     */
    @After
    public void online() throws Exception {
        Host.network(true);
    }

    @Test
    public void takesThenDeliversEveryDestinationAndEnds() throws Exception {
        String id = newDelivery("box", 2);
        // Accepting server-side puts the trip where the receive button can take it.
        Host.post(API + "accept-delivery", "securityKey", key, "deliveryId", id, "type", "box");
        JSONObject d = data(id, "box");
        JSONObject source = d.getJSONObject("source");
        JSONArray dest = d.getJSONArray("destinations");
        RequestActivity a = open(id, "box");
        assertEquals(source.getString("name"), text(a, R.id.RequestActivity_nametv));
        assertEquals(source.getString("address"), text(a, R.id.RequestActivity_restaurantaddresstv));
        // The price label is price minus discount followed by the currency suffix. For example,
        // price 50000 and discount 5000 must show 45000 plus the suffix.
        assertEquals((d.getInt("price") - d.getInt("discount")) + " تومان ", text(a, R.id.RequestActivity_price));
        MapView map = a.findViewById(R.id.map);
        List<Marker> markers = map.getMarkers();
        // One marker for the source and one per destination, in that order, so index 2 is the
        // second destination.
        assertEquals(1 + dest.length(), markers.size());
        assertEquals(dest.getJSONObject(1).getDouble("longitude"), markers.get(2).getLatLng().getLongitude(), 1e-9);
        // The camera starts centred on the source at zoom 15.
        assertEquals(source.getDouble("longitude"), map.getCameraTargetPosition().getLongitude(), 1e-9);
        assertEquals(15f, map.getZoom(), 0f);

        a.findViewById(R.id.RequestActivity_recievebutton).performClick();
        // The slider appears only after the take request succeeds, so the server state is read
        // after waiting for it.
        Host.waitUntil(() -> a.findViewById(R.id.RequestActivity_sliderlayout).getVisibility() == View.VISIBLE);
        assertEquals("TAKEN", data(id, "box").getString("state"));
        // Turning to page 1 must move the camera to that destination's latitude.
        a.sliderPager.setCurrentItem(1);
        JSONObject second = dest.getJSONObject(1);
        assertEquals(second.getDouble("latitude"), map.getCameraTargetPosition().getLatitude(), 1e-9);
        page(a, 1).findViewById(R.id.OrderSlider_callbutton).performClick();
        // Each page's call button dials its own destination's phone, not the shop's or the
        // source's.
        assertEquals("tel:" + second.getString("phone"), Host.nextStarted().getDataString());
        page(a, 1).findViewById(R.id.OrderSlider_directionbutton).performClick();
        // The direction button opens a geo URI of latitude then longitude.
        assertEquals("geo:" + second.getDouble("latitude") + "," + second.getDouble("longitude"),
                Host.nextStarted().getDataString());

        // Delivers in page order. After the last one the screen ends the trip itself, starting
        // MainActivity and finishing.
        for (int i = 0; i < dest.length(); i++) deliver(a, i);
        assertEquals(MainActivity.class.getName(), Host.waitForStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals("ENDED", data(id, "box").getString("state"));
    }

    @Test
    public void callsDirectsAndCancelsOnlyAfterConfirming() throws Exception {
        String id = newDelivery("food", 1);
        Host.post(API + "accept-delivery", "securityKey", key, "deliveryId", id, "type", "food");
        JSONObject shop = data(id, "food").getJSONObject("shop");
        RequestActivity a = open(id, "food");
        // On a food trip the header buttons use the shop: ACTION_DIAL with its phone, ACTION_VIEW
        // with its position.
        a.findViewById(R.id.RequestActivity_callbutton).performClick();
        Intent call = Host.nextStarted();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + shop.getString("phone"), call.getDataString());
        a.findViewById(R.id.RequestActivity_directionbutton).performClick();
        Intent direction = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, direction.getAction());
        JSONArray at = shop.getJSONArray("location");
        // The shop's location array holds longitude first, so the geo URI takes index 1, then
        // index 0.
        assertEquals("geo:" + at.getDouble(1) + "," + at.getDouble(0), direction.getDataString());

        a.findViewById(R.id.RequestActivity_cancelbutton).performClick();
        // Declining the confirmation must leave the trip untouched.
        ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_cancelbutton).performClick();
        // The condition is already true, so this only idles the main looper once, letting any
        // request the decline queued run before the state is read.
        Host.waitUntil(() -> true);
        assertEquals("ACCEPTED", data(id, "food").getString("state"));
        a.findViewById(R.id.RequestActivity_cancelbutton).performClick();
        // Confirming cancels on the server, back to REGISTERED, and returns to MainActivity with
        // the cancel toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_okbutton).performClick();
        assertEquals(MainActivity.class.getName(), Host.waitForStarted().getComponent().getClassName());
        assertEquals("REGISTERED", data(id, "food").getString("state"));
        assertEquals("سفر با موفقیت لغو گردید", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheUserOnTheMapAndFocusesOnThem() throws Exception {
        RequestActivity a = open(newDelivery("box", 1), "box");
        MapView map = a.findViewById(R.id.map);
        // Marker count before any fix: the source plus each destination.
        int stops = map.getMarkers().size();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A simulated fix must add exactly one user marker after the stops, drawn with ic_marker,
        // without moving the camera.
        shadowOf(manager).simulateLocation(fix(35.75, 51.45));
        Host.waitUntil(() -> map.getMarkers().size() == stops + 1);
        Marker user = map.getMarkers().get(stops);
        assertEquals(51.45, user.getLatLng().getLongitude(), 1e-9);
        assertTrue(user.getStyle().getBitmap().getAndroidBitmap()
                .sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.ic_marker)));
        assertFalse(map.getCameraTargetPosition().getLatitude() == 35.75);

        // Pressing the location button centres the camera on the last fix at once, so no wait
        // comes before the assertion.
        a.findViewById(R.id.MainActivity_locationbutton).performClick();
        assertEquals(35.75, map.getCameraTargetPosition().getLatitude(), 1e-9);
        Host.waitUntil(() -> true);
        // A second fix must move the existing user marker rather than add another, so the count
        // stays stops + 1.
        shadowOf(manager).simulateLocation(fix(35.76, 51.46));
        Host.waitUntil(() -> map.getMarkers().get(stops).getLatLng().getLatitude() == 35.76);
        assertEquals(stops + 1, map.getMarkers().size());
    }

    @Test
    public void failedLocationSettingsAskToResolveOrExplain() throws Exception {
        location(false);
        // With location off, opening the screen shows the location dialog instead of starting
        // updates.
        RequestActivity a = open(newDelivery("box", 1), "box");
        Dialog gps = ShadowDialog.getLatestDialog();
        assertEquals("سیستم موقعیت یاب", ((TextView) gps.findViewById(R.id.MessageDialog_titletv)).getText().toString());
        // Confirming both starts the settings resolution for a result and opens the system
        // location settings.
        gps.findViewById(R.id.MessageDialog_okbutton).performClick();
        Host.waitUntil(() -> shadowOf(a).getLastIntentSenderRequest() != null);
        // The resolution is requested with code 123, the same code onActivityResult is answered
        // with below.
        assertEquals(123, shadowOf(a).getLastIntentSenderRequest().requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Host.nextStarted().getAction());
        assertFalse(a.gpsEnabled);
        // A RESULT_OK for code 123 is what sets gpsEnabled.
        a.onActivityResult(123, Activity.RESULT_OK, null);
        assertTrue(a.gpsEnabled);

        // SETTINGS_CHANGE_UNAVAILABLE cannot be resolved in the app, so the listener only toasts
        // and clears the gpsEnabled set just above.
        new LocationFailureListener(a).onFailure(new ApiException(
                new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, null, null)));
        assertEquals("Location settings are inadequate, and cannot be fixed here. Fix in Settings.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(a.gpsEnabled);
    }

    @Test
    public void serverErrorsThatMeanDoneLeadOnAsSuccess() throws Exception {
        String id = newDelivery("food", 1);
        Host.post(API + "accept-delivery", "securityKey", key, "deliveryId", id, "type", "food");
        RequestActivity a = open(id, "food");
        // meanwhile the trip was taken, its orders delivered and the trip ended from elsewhere
        Host.post(API + "take-delivery", "securityKey", key, "deliveryId", id, "type", "food");
        a.findViewById(R.id.RequestActivity_recievebutton).performClick();
        Host.waitUntil(() -> a.findViewById(R.id.RequestActivity_sliderlayout).getVisibility() == View.VISIBLE);
        // The take request met an already-taken trip, yet no error dialog opens and the slider
        // shows as on success.
        assertFalse(a.errorDialog.isShowing());
        JSONArray orders = data(id, "food").getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            Host.post(API + "deliver-order", "securityKey", key, "deliveryId", id, "type", "food",
                    "orderId", orders.getJSONObject(i).getString("id"));
        }
        Host.post(API + "end-delivery", "securityKey", key, "deliveryId", id, "type", "food");
        // Each delivery and the final end now hit a server that has already done them. Even so,
        // the pages show delivered and the screen ends with the success toast.
        for (int i = 0; i < orders.length(); i++) deliver(a, i);
        assertEquals(MainActivity.class.getName(), Host.waitForStarted().getComponent().getClassName());
        assertEquals("سفر با موفقیت به پایان رسید", ShadowToast.getTextOfLatestToast());

        // cancelling a trip this driver never accepted
        RequestActivity b = open(newDelivery("box", 1), "box");
        // This trip was never accepted, so the cancel request is refused. The screen still leaves
        // for MainActivity and finishes.
        b.findViewById(R.id.RequestActivity_cancelbutton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.MessageDialog_okbutton).performClick();
        assertEquals(MainActivity.class.getName(), Host.waitForStarted().getComponent().getClassName());
        assertTrue(b.isFinishing());
    }

    @Test
    public void anotherServerErrorShowsTheDialogWhoseDismissalRetries() throws Exception {
        String id = newDelivery("food", 1);
        Host.post(API + "accept-delivery", "securityKey", key, "deliveryId", id, "type", "food");
        RequestActivity a = open(id, "food");
        // Cancelling server-side makes the take request fail with an error that is not one of
        // those treated as done.
        Host.post(API + "cancel-delivery", "securityKey", key, "deliveryId", id, "type", "food");
        a.findViewById(R.id.RequestActivity_recievebutton).performClick();
        Host.waitUntil(() -> a.errorDialog.isShowing());
        assertEquals("ابتدا این سفر را قبول کنید.", ShadowToast.getTextOfLatestToast());
        // On that failure the slider stays hidden and the error toast is shown alongside the
        // dialog.
        assertEquals(View.GONE, a.findViewById(R.id.RequestActivity_sliderlayout).getVisibility());

        Host.post(API + "accept-delivery", "securityKey", key, "deliveryId", id, "type", "food");
        // After accepting again server-side, retry repeats the take, which now succeeds.
        a.errorDialog.findViewById(R.id.ErrorDialog_retrybutton).performClick();
        Host.waitUntil(() -> a.findViewById(R.id.RequestActivity_sliderlayout).getVisibility() == View.VISIBLE);
        assertEquals("TAKEN", data(id, "food").getString("state"));
    }

    @Test
    public void aFailedDeliveryRetriesItsOwnDestinationAndARowShowsItsOwnState() throws Exception {
        String id = newDelivery("box", 2);
        Host.post(API + "accept-delivery", "securityKey", key, "deliveryId", id, "type", "box");
        Host.post(API + "take-delivery", "securityKey", key, "deliveryId", id, "type", "box");
        RequestActivity a = open(id, "box");
        DeliveryAdapter adapter = (DeliveryAdapter) a.sliderPager.getAdapter();
        // Binding row 1 before the failure means a retry aimed at the last-bound row would deliver
        // destination 1; the server states below tell the two apart.
        page(a, 1); // the later row is bound after the first
        Host.network(false);
        // Offline, the deliver request fails and the adapter's own error dialog opens.
        page(a, 0).findViewById(R.id.OrderSlider_changestatusbutton).performClick();
        Host.waitUntil(adapter.errorDialog::isShowing);
        Host.network(true);
        adapter.errorDialog.findViewById(R.id.ErrorDialog_retrybutton).performClick();
        Host.waitUntil(() -> DELIVERED.equals(((TextView) page(a, 0).findViewById(R.id.OrderSlider_changestatustv)).getText().toString()));
        JSONArray dest = data(id, "box").getJSONArray("destinations");
        // Only destination 0 is delivered; destination 1 staying PENDING shows the retry used the
        // row that failed.
        assertEquals("DELIVERED", dest.getJSONObject(0).getString("state"));
        assertEquals("PENDING", dest.getJSONObject(1).getString("state"));

        // A row that showed the delivered destination, bound again to a pending one.
        DeliveryAdapter.DeliveryViewHolder row = (DeliveryAdapter.DeliveryViewHolder) adapter.onCreateViewHolder(a.sliderPager, 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        // Binding a holder that showed a delivered destination to a pending one must reset the
        // label to the deliver string, not keep the delivered text.
        assertEquals(a.getString(R.string.deliver), row.changeStatusText.getText().toString());
    }

    @Test
    public void beforeItsDataTheScreenIgnoresTapsAndARefusedEndOffersARetry() throws Exception {
        String id = newDelivery("box", 1);
        Host.post(API + "accept-delivery", "securityKey", key, "deliveryId", id, "type", "box");
        Host.network(false);
        // Built without open(), because open waits for the shimmer, which stays up while the first
        // fetch fails offline.
        RequestActivity a = Robolectric.buildActivity(RequestActivity.class, new Intent(app, RequestActivity.class)
                .putExtra("deliveryId", id).putExtra("type", "box")).setup().get();
        Host.waitUntil(a.errorDialog::isShowing);
        // With no trip data yet, the direction button and the source area must start no activity.
        a.findViewById(R.id.RequestActivity_directionbutton).performClick();
        a.findViewById(R.id.RequestActivity_mabdalayout).performClick();
        assertNull(Host.nextStarted());
        Host.network(true);
        a.errorDialog.findViewById(R.id.ErrorDialog_retrybutton).performClick();
        // Retrying with the network back loads the data and hides the shimmer.
        Host.waitUntil(() -> a.findViewById(R.id.RequestActivity_shimmer).getVisibility() == View.GONE);

        // Ending before the trip is taken: the server refuses, and the error dialog retries.
        a.endDelivery();
        Host.waitUntil(a.errorDialog::isShowing);
        // The refusal closes the progress dialog, leaving only the error dialog and its toast.
        assertFalse(a.progressDialog.isShowing());
        assertEquals("ابتدا مرسوله را از مبدأ تحویل بگیرید.", ShadowToast.getTextOfLatestToast());
        // Taking the trip and delivering every destination server-side lets the retried end
        // succeed.
        Host.post(API + "take-delivery", "securityKey", key, "deliveryId", id, "type", "box");
        JSONArray dest = data(id, "box").getJSONArray("destinations");
        for (int i = 0; i < dest.length(); i++) {
            Host.post(API + "deliver-order", "securityKey", key, "deliveryId", id, "type", "box",
                    "orderId", dest.getJSONObject(i).getString("id"));
        }
        a.errorDialog.findViewById(R.id.ErrorDialog_retrybutton).performClick();
        assertEquals(MainActivity.class.getName(), Host.waitForStarted().getComponent().getClassName());
        assertEquals("ENDED", data(id, "box").getString("state"));
    }

    /** A new waiting trip of city 1 with at least `stops` destinations. */
    String newDelivery(String type, int stops) throws Exception {
        // Keeps adding trips until one has enough stops: food trips count orders, box trips
        // destinations. With stops 2, a one-destination trip is left on the server and another is
        // added.
        while (true) {
            String id = String.valueOf(Host.addDelivery("1", type));
            if (data(id, type).getJSONArray(type.equals("food") ? "orders" : "destinations").length() >= stops) return id;
        }
    }

    /**
     * Reads the trip as the server now holds it. It supplies both the expected texts and the
     * states checked after actions.
     */
    JSONObject data(String id, String type) throws Exception {
        return Host.post(API + "get-delivery-data", "securityKey", key, "deliveryId", id, "type", type)
                .getJSONObject("delivery");
    }

    /**
     * Switches location both globally and for the GPS provider, since the screen's checks may look
     * at either.
     */
    void location(boolean on) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(on);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /**
     * A GPS-provider fix stamped with the current time.
     */
    static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Launches the screen for a trip as the order list does, and waits for its data. */
    static RequestActivity open(String id, String type) throws Exception {
        // Same extras the screen reads at launch: deliveryId and type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestActivity.class)
                .putExtra("deliveryId", id).putExtra("type", type);
        RequestActivity a = Robolectric.buildActivity(RequestActivity.class, intent).setup().get();
        // The shimmer hides once the trip data has loaded.
        Host.waitUntil(() -> a.findViewById(R.id.RequestActivity_shimmer).getVisibility() == View.GONE);
        return a;
    }

    /** Marks the destination on slider page i delivered and waits for the page to say so. */
    static void deliver(RequestActivity a, int i) throws Exception {
        // Waits on the page label rather than the server, so the next call starts only after this
        // response was handled. For the last index, this also lets the screen end the trip.
        a.sliderPager.setCurrentItem(i);
        View page = page(a, i);
        page.findViewById(R.id.OrderSlider_changestatusbutton).performClick();
        Host.waitUntil(() -> DELIVERED.equals(((TextView) page.findViewById(R.id.OrderSlider_changestatustv)).getText().toString()));
    }

    static View page(RequestActivity a, int i) {
        int exactly = View.MeasureSpec.EXACTLY;
        // Robolectric lays out nothing by itself. A fixed 1080x600 measure and layout makes the
        // inner RecyclerView bind pages; for a page still unbound,
        // findViewHolderForAdapterPosition gives null and itemView throws.
        a.sliderPager.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(600, exactly));
        a.sliderPager.layout(0, 0, 1080, 600);
        return ((RecyclerView) a.sliderPager.getChildAt(0)).findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(Activity a, int id) {
        // Visible text of a TextView found by id on the activity.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
