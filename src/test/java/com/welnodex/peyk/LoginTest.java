/*
 * Drives LoginActivity under Robolectric against the stub backend, through the phone step and then
 * the code step. The code typed in is whichever one the stub logged as sent by SMS. phoneStep
 * builds the activity and must run before codeFragment, which reads that activity's fragment
 * manager. codeStep returns only once the code fragment has a view. Tests that must end on
 * MainActivity first log in directly and clear the driver's trips. tearDown restores the network
 * and destroys the activity.
 */
package com.welnodex.peyk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Telephony;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.welnodex.peyk.Login.LoginActivity;
import com.welnodex.peyk.Public.MainActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.login.LoginCodeFragment;
import app.login.LoginPhoneFragment;
import data.VolleyQueue;
import dialog.PrivacyDialog;

/** The login screen's phone step and code step, against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Kept so tearDown can destroy the activity; it stays null in any test that never built one.
     */
    private ActivityController<LoginActivity> controller;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        // The user has allowed SMS, so the phone step asks nothing.
        shadowOf(Host.start()).grantPermissions(Manifest.permission.RECEIVE_SMS);
    }

    @After
    public void tearDown() throws Exception {
        // Restored first, for tests that cut HTTPS and failed before restoring it.
        Host.network(true);
        if (controller != null) controller.destroy();
    }

    /** The login screen, on its phone step. */
    private LoginPhoneFragment phoneStep() {
        // setup runs the activity through resume, so the phone fragment is attached when looked up
        // by its class-name tag.
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
        return (LoginPhoneFragment) login.getSupportFragmentManager().findFragmentByTag(LoginPhoneFragment.class.getName());
    }

    private LoginCodeFragment codeFragment() {
        return (LoginCodeFragment) login.getSupportFragmentManager().findFragmentByTag(LoginCodeFragment.class.getName());
    }

    /** Types the text on the soft keyboard, as key events. */
    private static void type(TextView field, String text) {
        // A KeyEvent built from a whole string is an ACTION_MULTIPLE event, so the field receives
        // the text as key input rather than through setText.
        field.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), text, KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
    }

    /** Types the phone, ticks the terms box, presses next and waits for the code step. */
    private LoginCodeFragment codeStep(LoginPhoneFragment phone, String number) throws Exception {
        // Cleared so a second code step on the same fragment does not append to the earlier
        // number.
        phone.phoneEditText.getText().clear();
        type(phone.phoneEditText, number);
        phone.termsCheckBox.setChecked(true);
        phone.nextButton.performClick();
        // Waits for the view as well, since callers reach into the fragment's views at once.
        Host.waitUntil(() -> codeFragment() != null && codeFragment().getView() != null);
        return codeFragment();
    }

    /** Logs the driver in through the backend and clears its trips, so that login leads to MainActivity. */
    private static void driverWithoutTrips() throws Exception {
        Host.clearTrips(Host.login(Host.PHONE));
    }

    @Test
    public void phoneStepSendsAsciiDigitsAndOpensCodeStep() throws Exception {
        LoginPhoneFragment phone = phoneStep();
        List<Request<?>> sent = new ArrayList<>();
        // Records each finished request so the phone request's body can be checked; removed right
        // after so later requests are not added.
        RequestQueue.RequestFinishedListener<Object> record = sent::add;
        VolleyQueue.getInstance(login).requestQueue.addRequestFinishedListener(record);
        // The number is typed in other digits than ASCII. The request body must still carry ASCII
        // digits and the trailing ampersand the app writes after its one parameter.
        codeStep(phone, "۰۹۱۲۰۰۰۰۰۰۱");
        VolleyQueue.getInstance(login).requestQueue.removeRequestFinishedListener(record);
        assertTrue(sent.get(0).getUrl().endsWith("/send-verify-code"));
        assertEquals("phone=09120000001&", new String(sent.get(0).getBody(), StandardCharsets.UTF_8));
        // The code step receives the normalised phone as its argument.
        assertEquals(Host.PHONE, codeFragment().getArguments().getString("phone"));
    }

    @Test
    public void phoneStepChecksInputShowsTermsAndRetriesAfterErrors() throws Exception {
        LoginPhoneFragment phone = phoneStep();
        // An empty phone is refused locally with a toast, before any request.
        phone.nextButton.performClick();
        assertEquals("لطفا شماره موبایل خود را وارد نمایید", ShadowToast.getTextOfLatestToast());
        phone.phoneEditText.setText("09129999999");
        // A phone without the terms ticked is refused the same way. The privacy text then opens
        // the terms dialog.
        phone.nextButton.performClick();
        assertEquals("لطفا قوانین و مقررات را مطالعه و تیک تایید را بزنید", ShadowToast.getTextOfLatestToast());
        phone.privacyText.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);

        // An unknown phone: the backend refuses it, and the app says why and stays.
        phone.termsCheckBox.setChecked(true);
        phone.nextButton.performClick();
        Host.waitUntil(() -> !phone.loadingDialog.isShowing());
        assertEquals("این شماره موبایل در سامانه ثبت نشده است.", ShadowToast.getTextOfLatestToast());
        // A refused phone opens no code step.
        assertNull(codeFragment());

        // No network: the error dialog opens, and dismissing it sends the phone again.
        Host.network(false);
        phone.phoneEditText.setText(Host.PHONE);
        phone.nextButton.performClick();
        Host.waitUntil(phone.errorDialog::isShowing);
        Host.network(true);
        // Retry sends the phone again, now online, and the code step opens.
        phone.errorDialog.findViewById(R.id.ErrorDialog_retrybutton).performClick();
        Host.waitUntil(() -> codeFragment() != null);
    }

    @Test
    public void codeStepStoresTheKeyAndRoutes() throws Exception {
        driverWithoutTrips();
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("userpreferences", 0);
        // Cleared after the direct login, so the key and city checked below can only come from
        // this code step.
        preferences.edit().clear().commit();
        LoginCodeFragment code = codeStep(phoneStep(), Host.PHONE);
        StringBuilder persian = new StringBuilder();
        // Each code digit is shifted by a fixed offset into a non-ASCII digit. The app must still
        // read them as the same code, since the login then reaches MainActivity.
        for (char digit : Host.lastCode(Host.PHONE).toCharArray()) persian.append((char) (digit + 1728));
        type(code.pinView, persian.toString());
        code.nextButton.performClick();
        Intent next = Host.waitForStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("1", preferences.getString("cityId", null));
        // The stored key must be one the backend accepts, shown by get-info answering Error
        // "false".
        assertEquals("false", Host.post("https://api.delivery.example/9e890a3c86/get-info",
                "securityKey", preferences.getString("securityKey", "")).getString("Error"));
    }

    @Test
    public void aFailedFetchAfterTheCodeIsAcceptedRetriesTheFetch() throws Exception {
        driverWithoutTrips();
        LoginCodeFragment code = codeStep(phoneStep(), Host.PHONE);
        // The network goes as the trips are asked for, once the code has been accepted.
        Host.whenQueued("/get-current-deliveries", () -> Host.network(false));
        // Set directly rather than typed. The network cut only fires when get-current-deliveries
        // is queued, after the code check, so only the fetch fails.
        code.pinView.setText(Host.lastCode(Host.PHONE));
        code.nextButton.performClick();
        Host.waitUntil(code.errorDialog::isShowing);
        Host.network(true);
        // With the network back, retry completes the fetch and routes to MainActivity.
        code.errorDialog.findViewById(R.id.ErrorDialog_retrybutton).performClick();
        assertEquals(MainActivity.class.getName(), Host.waitForStarted().getComponent().getClassName());
    }

    @Test
    public void emptyOrThriceWrongCodeAndWrongNumber() throws Exception {
        LoginPhoneFragment phone = phoneStep();
        LoginCodeFragment code = codeStep(phone, Host.PHONE);
        // An empty code is refused locally with a toast.
        code.nextButton.performClick();
        assertEquals("لطفا کد فعالسازی را وارد نمایید", ShadowToast.getTextOfLatestToast());

        code.pinView.setText("0000"); // codes have no leading zero
        // Two wrong attempts keep the same fragment open, each with the wrong-code toast.
        for (int i = 0; i < 2; i++) {
            code.nextButton.performClick();
            Host.waitUntil(() -> !code.loadingDialog.isShowing());
            assertEquals("کد تایید اشتباه است.", ShadowToast.getTextOfLatestToast());
            assertSame(code, codeFragment());
        }
        // The third wrong attempt removes the code step, with its own toast, so a new code must be
        // asked for.
        code.nextButton.performClick();
        Host.waitUntil(() -> codeFragment() == null);
        assertEquals("کد تایید سه بار اشتباه وارد شد. کد تازه بگیرید.", ShadowToast.getTextOfLatestToast());

        // The wrong-number link leaves the code step for the phone step without finishing the
        // activity.
        codeStep(phone, Host.PHONE).wrongNumberText.performClick();
        Host.waitUntil(() -> codeFragment() == null);
        assertFalse(login.isFinishing());
    }

    /** An SMS-DELIVER PDU (GSM, UCS-2 text) from 1000, as the phone receives it. */
    private static byte[] pdu(String text) {
        // The text is encoded as UTF-16 big-endian, two bytes per character. The header's last
        // byte holds that byte length, and the byte cast keeps only its low 8 bits.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        byte[] header = {0, 0x04, 4, (byte) 0x81, 0x01, 0x00, 0, 0x08, 0x52, 0x01, 0x01, 0, 0, 0, 0, (byte) body.length};
        // Header followed by body, in one array as the pdus extra carries it.
        return ByteBuffer.allocate(header.length + body.length).put(header).put(body).array();
    }

    @Test
    public void smsCodeIsFilledInAndSubmitted() throws Exception {
        driverWithoutTrips();
        LoginPhoneFragment phone = phoneStep();
        // Back from a first code step: only the open one may take the SMS.
        codeStep(phone, Host.PHONE).wrongNumberText.performClick();
        Host.waitUntil(() -> codeFragment() == null);
        // The second code step is the one open when the SMS arrives.
        LoginCodeFragment code = codeStep(phone, Host.PHONE);
        String sent = Host.lastCode(Host.PHONE);
        // Sent as a received-SMS broadcast with the PDU under "pdus". The open code step must take
        // the code from the text, fill the pin view and submit without a click.
        login.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu("کد ورود شما: " + sent)}));
        Intent next = Host.waitForStarted();
        // The pin view holds exactly the sent code, without the text around it.
        assertEquals(sent, code.pinView.getText().toString());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
