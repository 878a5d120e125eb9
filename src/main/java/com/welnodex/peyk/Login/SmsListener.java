/*
 * Listens for incoming SMS, rebuilds the full text from all its parts, keeps only the digits and
 * posts them on the default EventBus as a MessageEvent whose bundle has action "getSms" and the
 * digits under "code"; the receiver keeps no state between broadcasts.
 */
package com.welnodex.peyk.Login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import app.login.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class SmsListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {

            Bundle bundle = intent.getExtras();
            SmsMessage[] msgs;
            if (bundle != null) {
                Object[] pdus = (Object[]) bundle.get("pdus");

                // An empty array leaves nothing to read, and msgs[0] below would fail.
                if (pdus.length == 0) {
                    return;
                }

                msgs = new SmsMessage[pdus.length];
                StringBuilder msgBody = new StringBuilder();
                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    msgBody.append(msgs[i].getMessageBody());
                }
                String sender = msgs[0].getOriginatingAddress();

                // All digit groups are joined: the body "Code: 4821, valid 2 min" gives "48212".
                String Code = msgBody.toString().replaceAll("[^0-9]", "");

                Bundle result = new Bundle();
                result.putString("action", "getSms");
                result.putString("code", Code);

                EventBus.getDefault().post(new MessageEvent(result));

            }
        }
    }
}
