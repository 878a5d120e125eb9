// Stand-in for androidx's LocalBroadcastManager, written from OrderFragment and MyForegroundService,
// which register, unregister and send by working on its state directly: mReceivers (also the lock)
// holds the records by receiver, mActions by action, mPendingBroadcasts the queued broadcasts, and
// mHandler delivers them on the main thread on MSG_EXEC_PENDING_BROADCASTS. The library keeps that
// state private, so it can't serve these callers.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;

public final class LocalBroadcastManager {

    /** A registered receiver; broadcasting marks it while a broadcast is matched, dead once it is unregistered. */
    public static final class ReceiverRecord {
        public final IntentFilter filter;
        public final BroadcastReceiver receiver;
        public boolean broadcasting;
        public boolean dead;

        public ReceiverRecord(IntentFilter filter, BroadcastReceiver receiver) {
            this.filter = filter;
            this.receiver = receiver;
        }
    }

    /** A queued broadcast and the records it matched. */
    public static final class BroadcastRecord {
        public final Intent intent;
        public final ArrayList<ReceiverRecord> receivers;

        public BroadcastRecord(Intent intent, ArrayList<ReceiverRecord> receivers) {
            this.intent = intent;
            this.receivers = receivers;
        }
    }

    public static final int MSG_EXEC_PENDING_BROADCASTS = 1;

    private static final Object lock = new Object();
    private static LocalBroadcastManager instance;

    public final Context mAppContext;
    public final HashMap<BroadcastReceiver, ArrayList<ReceiverRecord>> mReceivers = new HashMap<>();
    public final HashMap<String, ArrayList<ReceiverRecord>> mActions = new HashMap<>();
    public final ArrayList<BroadcastRecord> mPendingBroadcasts = new ArrayList<>();
    public final Handler mHandler;

    private LocalBroadcastManager(Context context) {
        mAppContext = context;
        mHandler = new Handler(context.getMainLooper(), message -> {
            if (message.what != MSG_EXEC_PENDING_BROADCASTS) {
                return false;
            }
            executePendingBroadcasts();
            return true;
        });
    }

    /** The manager of the application of context; a new application (each test's) gets a new one. */
    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (lock) {
            Context application = context.getApplicationContext();
            if (instance == null || instance.mAppContext != application) {
                instance = new LocalBroadcastManager(application);
            }
            return instance;
        }
    }

    private void executePendingBroadcasts() {
        while (true) {
            ArrayList<BroadcastRecord> pending;
            synchronized (mReceivers) {
                if (mPendingBroadcasts.isEmpty()) {
                    return;
                }
                pending = new ArrayList<>(mPendingBroadcasts);
                mPendingBroadcasts.clear();
            }
            for (BroadcastRecord broadcast : pending) {
                for (ReceiverRecord record : broadcast.receivers) {
                    if (!record.dead) {
                        record.receiver.onReceive(mAppContext, broadcast.intent);
                    }
                }
            }
        }
    }
}
