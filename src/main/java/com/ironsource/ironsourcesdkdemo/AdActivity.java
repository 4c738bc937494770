/*
 * Shows the activity_ad layout and forwards its resume, pause and destroy lifecycle steps to a
 * Progress object created in onCreate.
 */
package com.ironsource.ironsourcesdkdemo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.Welrilio.Craftsman4.R;

public class AdActivity extends Activity {
    private Progress progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        // Инициализируем Progress
        progress = new Progress(this);

        // Логируем успешный запуск
        Log.d("AdActivity", "AdActivity started");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (progress != null) {
            progress.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Progress is told to pause before super.onPause and to be destroyed before
        // super.onDestroy, the reverse of onResume where the base class runs first.
        if (progress != null) {
            progress.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (progress != null) {
            progress.onDestroy();
        }
        super.onDestroy();
    }
}
