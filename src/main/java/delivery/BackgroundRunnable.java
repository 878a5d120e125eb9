package delivery;

import com.welnodex.peyk.Public.MainActivity;

/**
 * Runs when the app has stayed in the background for the delay MainActivity gives it, and marks
 * it so that coming back restarts from SplashActivity.
 */
public class BackgroundRunnable implements Runnable {
    public final MainActivity mainActivity;

    public BackgroundRunnable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        mainActivity.wasBackgrounded = true;
    }
}
