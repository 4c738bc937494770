/*
 * Wraps an Activity in a Runnable whose run starts AdActivity from that Activity, so the launch
 * can be handed to anything that runs Runnables.
 */
package com.ironsource.ironsourcesdkdemo;

import android.app.Activity;
import android.content.Intent;

public class AdLauncher implements Runnable {
    private final Activity activity;

    public AdLauncher(Activity activity) {
        this.activity = activity; // Сохраняем переданный Activity
    }

    @Override
    public void run() {
        // Создаем интент для запуска AdActivity
        Intent intent = new Intent(activity, AdActivity.class);
        activity.startActivity(intent);
    }
}
