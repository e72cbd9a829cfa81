/*
 * Starts crash reporting, shows the splash layout, and after about one second on a background
 * thread routes the user. It opens MainActivity when the stored login flag is true and
 * APIDetailsActivity otherwise, then finishes so Back does not return to the splash. The flag
 * reads false when absent, so a first launch or a launch after logout goes to APIDetailsActivity.
 */
package com.zaldavan.edunialsrs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class Splash extends AppCompatActivity {
    ImageView img;
    SharedPreference preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);
        img = findViewById(R.id.img);
        preferences = new SharedPreference(this);

        // The wait runs off the main thread so the splash layout is not blocked while it shows.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    // an interrupted wait still moves on to the next screen below
                } finally {
                    if (preferences.getBoolean(Constants.loginVal))
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    else
                        startActivity(new Intent(getApplicationContext(), APIDetailsActivity.class));
                    finish();
                }


            }


        };
        thread.start();
    }
}
