package cn.elvimex.voicecall.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Dialog button handler that stores 1 under "count" in the private "startup" preferences whichever
 * button was pressed. ShortcutInstaller writes the same value.
 */
final class StartupCountListener implements android.content.DialogInterface.OnClickListener {
    final ContactListActivity activity;

    StartupCountListener(ContactListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("startup", Context.MODE_PRIVATE).edit();
        editor.putInt("count", 1);
        // apply saves in the background without blocking the UI thread.
        editor.apply();
    }
}
