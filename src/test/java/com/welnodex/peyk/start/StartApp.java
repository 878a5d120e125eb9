package com.welnodex.peyk.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.VideoView;

import com.welnodex.peyk.Host;
import com.welnodex.peyk.Public.SplashActivity;
import com.welnodex.peyk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches SplashActivity in Robolectric, does the host's part (initialisers, looper,
 * the intro video's completion) and follows the app to the screen it reaches, then prints it.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("== " + Host.screen(splash));
        VideoView video = splash.findViewById(R.id.videoView);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Intent next = Host.waitForStarted();
        Activity reached = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        Host.waitUntil(() -> true);
        System.out.println("== " + Host.screen(reached));
    }
}
