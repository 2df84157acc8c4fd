/*
 * Handles the refresh button. It stops voice input unless a result is shown, then passes state 1
 * to handleStateChange.
 */
package cn.elvimex.voicecall.ui;

import android.view.View;

final class RefreshClickListener implements android.view.View.OnClickListener {

    final ContactListActivity activity;

    RefreshClickListener(ContactListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (!activity.resultShown)
            ContactListActivity.stopVoice(activity);
        activity.handleStateChange(1);
    }
}
