/*
 * Connection-error screen with a retry: void_refresh shows a loading dialog and fetches the
 * version through DeliveryApi. Success finishes this screen with RESULT_CANCELED, which
 * SplashActivity answers on request code 1 by fetching the version again, and failure only closes
 * the dialog so the user can retry.
 */
package com.welnodex.peyk.Public;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.welnodex.peyk.R;

import dialog.LoadingDialog;

import androidx.appcompat.app.AppCompatActivity;

public class ErrorConectActivity extends AppCompatActivity {

    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_conect);

        loadingDialog = new LoadingDialog(this);
        // A transparent window background leaves only the dialog's own layout visible.
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void void_refresh(View view) {

        loadingDialog.show();

        DeliveryApi api = new DeliveryApi(this);

        api.fetchVersion(new DeliveryApi.Callback() {
            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes the whole task, so back cannot return to the screen that opened
        // this one.
        finishAffinity();
    }
}
