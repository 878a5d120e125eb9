// Stand-in for the local broadcast manager whose state OrderFragment and MyForegroundService work
// on directly, written from them: a = application context, b = records by receiver (also the
// lock), c = records by action, d = pending broadcasts, e = the main-thread handler that delivers
// them on message 1.
package l1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;

public final class a_2 {

    /** A registered receiver: a = filter, b = receiver, c = being matched, d = unregistered. */
    public static final class c_2 {
        public final IntentFilter a;
        public final BroadcastReceiver b;
        public boolean c;
        public boolean d;

        public c_2(IntentFilter filter, BroadcastReceiver receiver) {
            this.a = filter;
            this.b = receiver;
        }
    }

    /** A queued broadcast and the records it matched. */
    public static final class b_2 {
        public final Intent a;
        public final ArrayList<c_2> b;

        public b_2(Intent intent, ArrayList<c_2> receivers) {
            this.a = intent;
            this.b = receivers;
        }
    }

    private static final Object lock = new Object();
    private static a_2 instance;

    public final Context a;
    public final HashMap<BroadcastReceiver, ArrayList<c_2>> b = new HashMap<>();
    public final HashMap<String, ArrayList<c_2>> c = new HashMap<>();
    public final ArrayList<b_2> d = new ArrayList<>();
    public final Handler e;

    private a_2(Context context) {
        a = context;
        e = new Handler(context.getMainLooper(), message -> {
            if (message.what != 1) {
                return false;
            }
            deliverPending();
            return true;
        });
    }

    /** The manager of the application of context; a new application (each test's) gets a new one. */
    public static a_2 a(Context context) {
        synchronized (lock) {
            Context application = context.getApplicationContext();
            if (instance == null || instance.a != application) {
                instance = new a_2(application);
            }
            return instance;
        }
    }

    private void deliverPending() {
        while (true) {
            ArrayList<b_2> pending;
            synchronized (b) {
                if (d.isEmpty()) {
                    return;
                }
                pending = new ArrayList<>(d);
                d.clear();
            }
            for (b_2 broadcast : pending) {
                for (c_2 record : broadcast.b) {
                    if (!record.d) {
                        record.b.onReceive(a, broadcast.a);
                    }
                }
            }
        }
    }
}
