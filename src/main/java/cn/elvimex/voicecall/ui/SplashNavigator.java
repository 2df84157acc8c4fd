package cn.elvimex.voicecall.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Picks the screen that follows the splash and then finishes the splash. On first run ("showNavi"
 * absent or true in the "voicecall" preferences) it opens WhatsnewActivity, clears the flag so the
 * guide shows only once, and saves the current local time as "initTime". Otherwise it opens
 * ContactListActivity.
 */
final class SplashNavigator implements Runnable {
    final SplashActivity activity;

    SplashNavigator(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.getSharedPreferences("voicecall", Context.MODE_PRIVATE).getBoolean("showNavi", true)) {
            Intent intent = new Intent(activity, WhatsnewActivity.class);
            activity.startActivity(intent);
            SharedPreferences.Editor editor = activity.getSharedPreferences("voicecall", Context.MODE_PRIVATE).edit();
            editor.putBoolean("showNavi", false);
            // commit writes synchronously, so the flag is stored before finish runs.
            editor.commit();
            // Stored as text in yyyy-MM-dd HH:mm:ss form, using the default locale and time zone.
            String initTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
            SharedPreferences.Editor timeEditor = activity.getSharedPreferences("voicecall", Context.MODE_PRIVATE).edit();
            timeEditor.putString("initTime", initTime);
            timeEditor.commit();
        } else {
            Intent contactIntent = new Intent(activity, ContactListActivity.class);
            // An existing ContactListActivity on top is reused.
            contactIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(contactIntent);
        }
        // Runs in both branches, so the splash is not left in the back stack.
        activity.finish();
    }
}
