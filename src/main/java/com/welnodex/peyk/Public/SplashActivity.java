/*
 * Start screen: reads the stored securityKey, plays the bundled intro video every time the
 * activity starts, and when playback ends fetches the version through DeliveryApi with a
 * SplashVersionCallback, which takes it from there. A returning result with request code 1 and
 * RESULT_CANCELED runs the same fetch at once.
 */
package com.welnodex.peyk.Public;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.welnodex.peyk.R;

import dialog.UpdateDialog;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    public UpdateDialog loader;
    public String securityKey;
    public VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations, so the video
        // can fill the display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        SharedPreferences sharedPreferences = this.getApplicationContext().getSharedPreferences("userpreferences", MODE_PRIVATE);
        // null when nothing is stored, including after MainActivity's logout writes null, which
        // removes the key.
        securityKey = sharedPreferences.getString("securityKey", null);

        LinearLayout videoLayout = this.findViewById(R.id.videoView_layout);
        videoView = this.findViewById(R.id.videoView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            DeliveryApi api = new DeliveryApi(this);
            api.fetchVersion(new SplashVersionCallback(this));
            // onStart has already replayed the intro; its end must not ask a second time.
            videoView.setOnCompletionListener(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("qrqrqr", "start");

        Uri video = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.intro);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // AUDIOFOCUS_NONE stops the intro from taking audio focus, so other audio keeps
            // playing; this setter needs API 26.
            videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        }

        videoView.setVideoURI(video);

        // Set on every start, so each completed playback triggers a version fetch.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                DeliveryApi api = new DeliveryApi(SplashActivity.this);
                api.fetchVersion(new SplashVersionCallback(SplashActivity.this));
            }
        });
        // The video surface is drawn above the window so it is not hidden behind it.
        videoView.setZOrderOnTop(true);
        videoView.start();
    }
}
