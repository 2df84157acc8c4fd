package cn.elvimex.voicecall.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import cn.elvimex.voicecall.R;

/**
 * Adds one home-screen shortcut for the app. It asks the launcher's favorites provider for an
 * entry titled with the app name. Only if it finds none does it broadcast an install request whose
 * launch intent opens ContactListActivity, and then it stores 1 under "count" in the "startup"
 * preferences.
 */
final class ShortcutInstaller implements Runnable {
    final ContactListActivity activity;

    ShortcutInstaller(ContactListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ContentResolver resolver = activity.getContentResolver();
        Uri uri;
        String projection[];
        String selectionArgs[];
        Cursor cursor;
        boolean shortcutExists;
        Intent intent;
        Intent launchIntent;
        // Queries the launcher2 provider on API level 8 (Froyo) and later, and the older launcher
        // provider before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            uri = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
        else
            uri = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
        projection = new String[2];
        projection[0] = "title";
        projection[1] = "iconResource";
        selectionArgs = new String[1];
        selectionArgs[0] = activity.getString(R.string.app_name);
        // Matches rows whose title equals the app name exactly.
        cursor = resolver.query(uri, projection, "title=?", selectionArgs, null);
        shortcutExists = false;
        // A null cursor counts as no shortcut found, so the install broadcast is still sent.
        if (cursor != null) {
            shortcutExists = cursor.getCount() > 0;
            cursor.close();
        }
        if (!shortcutExists) {
            // The install request carries the same app name, so a matching title is found on the
            // next run.
            intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            intent.putExtra("android.intent.extra.shortcut.NAME", activity.getResources().getString(R.string.app_name));
            intent.putExtra("android.intent.extra.shortcut.ICON", android.content.Intent.ShortcutIconResource.fromContext(activity.getApplicationContext(), R.drawable.ic_launcher));
            // "duplicate" set to false asks the launcher not to add a second icon with the same
            // name.
            intent.putExtra("duplicate", false);
            intent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", android.content.Intent.ShortcutIconResource.fromContext(activity, R.drawable.ic_launcher));
            // Builds the same MAIN action and LAUNCHER category intent that a launcher icon sends,
            // aimed at ContactListActivity.
            launchIntent = new Intent("android.intent.action.MAIN");
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            launchIntent.addCategory("android.intent.category.LAUNCHER");
            launchIntent.setClass(activity.getApplicationContext(), ContactListActivity.class);
            intent.putExtra("android.intent.extra.shortcut.INTENT", launchIntent);
            activity.getApplicationContext().sendBroadcast(intent);
            // This is the same count written by StartupCountListener; apply saves it without
            // blocking.
            SharedPreferences.Editor editor = activity.getSharedPreferences("startup", Context.MODE_PRIVATE).edit();
            editor.putInt("count", 1);
            editor.apply();
        }
    }
}
