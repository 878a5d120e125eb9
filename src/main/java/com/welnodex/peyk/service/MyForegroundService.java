/*
 * Runs a long-lived foreground service that keeps a Socket.IO connection open and reacts to its
 * "notification" events. The constructor creates the socket client and the event listener.
 * onStartCommand registers that listener, connects, and promotes the service to the foreground
 * with a persistent notification. For each event, the service raises a trip notification with
 * sound when the message equals the cityId stored in preferences, or answers a ping with a pong.
 * Then, whether or not the JSON fields could be read, it posts a local "RECEIVER_INTENT" broadcast
 * carrying "update".
 */
package com.welnodex.peyk.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.welnodex.peyk.Public.MainActivity;
import com.welnodex.peyk.R;

import io.socket.client.IO;
import io.socket.client.Socket;

import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Set;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MyForegroundService extends Service {
    /**
     * Created in the constructor and shared by onStartCommand, which connects it, and by the
     * listener, which emits pongs on it.
     */
    public Socket socketClient;


    /**
     * Handler for the socket's "notification" event. It is attached in onStartCommand, so no event
     * is handled before the first start command.
     */
    public Emitter.Listener socketListener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A service's context is not attached while its constructor runs. getApplicationContext is
     * therefore only called inside the listener body, which executes later when an event arrives.
     */
    public MyForegroundService() {
        try {
            socketClient = IO.socket("https://realtime.example");
        } catch (URISyntaxException e) {
        }

        socketListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("socketio", "run socket1" );
                // Preferences are read on every event rather than cached, so a cityId saved after
                // the service started is used by the next event. A missing key yields null, which
                // no message string equals, so no trip notification is shown.
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("userpreferences", MODE_PRIVATE);
                String cityIdDefaultValue = null;
                cityId = sharedPreferences.getString("cityId", cityIdDefaultValue);
                Log.e("socketio", "run socket" );

                // The first event argument is logged and then cast to JSONObject, so a payload of
                // another type throws ClassCastException before the broadcast below is reached.
                Log.e("socketio", (String) args[0].toString());
                JSONObject data = (JSONObject) args[0];
                try {
                    // getString throws JSONException when "type" or "message" is missing. The
                    // catch below then skips both branches, but execution still reaches the
                    // broadcast.
                    String dataType = data.getString("type");
                    String dataMessage = data.getString("message");
                    // For example, with cityId "12" stored, a payload of type "notification" and
                    // message "12" shows the trip notification, while message "7" shows nothing.
                    if (dataType.equals("notification") ) {
                        // Only notify when the message is meant for this user's city
                        if (dataMessage.equals(cityId)) {
                            showNewTripNotification(MyForegroundService.this, dataMessage);
                        }

                    }
                    else if (dataType.equals("ping")) {
                        // Answers a "ping" payload with a "pong" event on the same socket, with no
                        // acknowledgement callback.
                        socketClient.emit("pong", "pong");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Built after every event whose payload cast succeeded, pings included, so
                // receivers registered for RECEIVER_INTENT are told to update each time.
                Intent intent = new Intent("RECEIVER_INTENT");
                intent.putExtra("RECEIVER_MESSAGE", "update");

                // Local broadcast delivery, done the way LocalBroadcastManager.sendBroadcast does it
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                // Collects the matching records and stays null when none match, in which case
                // nothing is queued.
                ArrayList<LocalBroadcastManager.ReceiverRecord> receivers = null;
                // The receiver map stays locked through matching and queueing, so registrations
                // from other threads cannot change the lists mid-scan.
                synchronized (broadcastManager.mReceivers) {
                    String action = intent.getAction();
                    // The type is resolved through the manager's application content resolver, so
                    // filters that declare MIME types can be matched.
                    String resolvedType = intent.resolveTypeIfNeeded(broadcastManager.mAppContext.getContentResolver());
                    Uri uri = intent.getData();
                    String scheme = intent.getScheme();
                    Set<String> categories = intent.getCategories();
                    // The intent built above sets no flags, so debug is false here and none of the
                    // Log.v branches run.
                    boolean debug = (intent.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0;
                    if (debug) {
                        Log.v("LocalBroadcastManager",
                                "Resolving type " + resolvedType + " scheme " + scheme + " of intent " + intent);
                    }
                    // Records are indexed by action. With no receiver registered for
                    // "RECEIVER_INTENT", entries is null and the broadcast is dropped.
                    ArrayList<LocalBroadcastManager.ReceiverRecord> entries = broadcastManager.mActions.get(action);
                    if (entries != null) {
                        if (debug) {
                            Log.v("LocalBroadcastManager", "Action list: " + entries);
                        }
                        for (int index = 0; index < entries.size(); index++) {
                            LocalBroadcastManager.ReceiverRecord record = entries.get(index);
                            if (debug) {
                                Log.v("LocalBroadcastManager", "Matching against filter " + record.filter);
                            }
                            // Skips a record already added earlier in this same scan, so a record
                            // listed twice under the action is queued only once.
                            if (record.broadcasting) {
                                if (debug) {
                                    Log.v("LocalBroadcastManager", "  Filter's target already added");
                                }
                            } else {
                                // A negative result means the filter rejected the intent. The
                                // debug branch below maps -4, -3, -2 and -1 to category, action,
                                // data and type.
                                int match = record.filter.match(action, resolvedType, scheme, uri, categories, "LocalBroadcastManager");
                                if (match >= 0) {
                                    if (debug) {
                                        Log.v("LocalBroadcastManager",
                                                "  Filter matched!  match=0x" + Integer.toHexString(match));
                                    }
                                    if (receivers == null) {
                                        receivers = new ArrayList<>();
                                    }
                                    receivers.add(record);
                                    // Marks the record so a later duplicate in entries is skipped
                                    // by the check above.
                                    record.broadcasting = true;
                                } else if (debug) {
                                    String reason;
                                    if (match == -4) {
                                        reason = "category";
                                    } else if (match == -3) {
                                        reason = "action";
                                    } else if (match == -2) {
                                        reason = "data";
                                    } else if (match == -1) {
                                        reason = "type";
                                    } else {
                                        reason = "unknown reason";
                                    }
                                    Log.v("LocalBroadcastManager", "  Filter did not match: " + reason);
                                }
                            }
                        }
                        if (receivers != null) {
                            // Flags are cleared before queueing, so the next broadcast starts with
                            // every record unmarked.
                            for (int index = 0; index < receivers.size(); index++) {
                                receivers.get(index).broadcasting = false;
                            }
                            // Delivery happens later on the manager's main-thread handler. A
                            // message is posted only when none is pending, because one message
                            // drains every queued broadcast.
                            broadcastManager.mPendingBroadcasts.add(new LocalBroadcastManager.BroadcastRecord(intent, receivers));
                            if (!broadcastManager.mHandler.hasMessages(LocalBroadcastManager.MSG_EXEC_PENDING_BROADCASTS)) {
                                broadcastManager.mHandler.sendEmptyMessage(LocalBroadcastManager.MSG_EXEC_PENDING_BROADCASTS);
                            }
                        }
                    }
                }

            }
        };
    }
    /**
     * Written only by the listener, from preferences, just before it is compared with the event
     * message.
     */
    public String cityId;


    /**
     * Builds and posts the trip notification under the fixed ID 1003, then plays
     * R.raw.notification. Because the ID is fixed, a second trip replaces the first notification
     * instead of stacking.
     */
    public static void showNewTripNotification(MyForegroundService mContext, String tripId) {
        NotificationManager notificationManager;
        Notification notification;
        String CHANNEL_ID = "socket channel";

        // On API 26 and above notifications need a channel. Creating a channel whose ID already
        // exists does not add a second one, so repeated calls reuse it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
            // The channel itself plays no sound, and the audible cue comes from the MediaPlayer at
            // the end of this method.
            channel.setSound(null, null);
            notificationManager = mContext.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

            Intent i = new Intent(mContext, MainActivity.class);
            // Tapping opens MainActivity. A mutability flag such as FLAG_IMMUTABLE is required for
            // PendingIntents on API 31 and above.
            PendingIntent pi = PendingIntent.getActivity(mContext, 0, i, PendingIntent.FLAG_IMMUTABLE);

            Notification.Builder b = new Notification.Builder(mContext, CHANNEL_ID)
                    .setSmallIcon(R.drawable.welnodex)
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .setContentText("\u062c\u0647\u062a \u0645\u0634\u0627\u0647\u062f\u0647 \u06a9\u0644\u06cc\u06a9 \u0628\u0641\u0631\u0645\u0627\u06cc\u06cc\u062f")
                    .setContentTitle("\u0633\u0641\u0631 \u062c\u062f\u06cc\u062f \u062b\u0628\u062a \u0634\u062f");
            notification = b.build();
        } else {
            notificationManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);

            Intent i = new Intent(mContext, MainActivity.class);
            PendingIntent pi = PendingIntent.getActivity(mContext, 0, i, PendingIntent.FLAG_IMMUTABLE);

            // Below API 26 there are no channels, so the builder is created without a channel ID.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            // small icon
            builder.setSmallIcon(R.drawable.welnodex);
            // auto cancel
            builder.setAutoCancel(true);
            // content intent
            builder.setContentIntent(pi);
            // content text
            builder.setContentText("\u062c\u0647\u062a \u0645\u0634\u0627\u0647\u062f\u0647 \u06a9\u0644\u06cc\u06a9 \u0628\u0641\u0631\u0645\u0627\u06cc\u06cc\u062f");
            // content title
            builder.setContentTitle("\u0633\u0641\u0631 \u062c\u062f\u06cc\u062f \u062b\u0628\u062a \u0634\u062f");
            notification = builder.build();
        }

        final int NOTIFICATION_ID = 1003;
        notificationManager.notify(NOTIFICATION_ID, notification);
        // A new player is created for each notification and released by its completion listener
        // once playback ends, so overlapping trips each play their own instance.
        MediaPlayer ring= MediaPlayer.create(mContext, R.raw.notification);
        ring.setOnCompletionListener(MediaPlayer::release);
        ring.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The listener is registered before connecting, so an event that arrives right after the
        // connection opens is not missed.
        socketClient.on("notification", socketListener);
        // Connect the socket on its event thread
        socketClient.connect();

        Notification notification;
        // This ID differs from the trip notifications' "socket channel", and unlike that channel
        // it keeps the default sound settings.
        String CHANNEL_ID = "Foreground Service ID";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    new NotificationChannel(
                            CHANNEL_ID,
                            CHANNEL_ID,
                            NotificationManager.IMPORTANCE_DEFAULT
                    );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder b =
                    new Notification.Builder(this, CHANNEL_ID)
                            .setContentTitle("\u067e\u06cc\u06a9 \u0646\u0645\u0648\u0646\u0647")
                            .setContentText("\u0633\u0631\u0648\u06cc\u0633 \u062f\u0631 \u062d\u0627\u0644 \u0627\u062c\u0631\u0627")
                            .setSmallIcon(R.drawable.welnodex)
                            .setContentIntent(pendingIntent);
            notification = b.build();
        } else {
            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            // small icon
            builder.setSmallIcon(R.drawable.welnodex);
            // content title
            builder.setContentTitle("\u067e\u06cc\u06a9 \u0646\u0645\u0648\u0646\u0647");
            // content text
            builder.setContentText("\u0633\u0631\u0648\u06cc\u0633 \u062f\u0631 \u062d\u0627\u0644 \u0627\u062c\u0631\u0627");
            // content intent
            builder.setContentIntent(pendingIntent);
            notification = builder.build();
        }
        // startForeground must follow startForegroundService, which the receivers and worker use
        // on API 26 and above. ID 1001 differs from the trip ID 1003, so trip notifications never
        // replace this ongoing one.
        startForeground(1001, notification);

        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent, which this method never reads.
        return START_STICKY;
    }
}
