// Stand-in for Play services' task executors, written from RequestActivity: a runs each command on
// the main thread.
package t3;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class g_2 {

    public static final Executor a = command -> new Handler(Looper.getMainLooper()).post(command);
}
