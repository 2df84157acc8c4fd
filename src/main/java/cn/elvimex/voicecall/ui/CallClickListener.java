/*
 * Handles a tap on a contact. It stops voice input if no result is shown, records the call with
 * the contact's name and call count, dials the number, shows a "calling" toast and vibrates, then
 * passes state 0 to the activity's handleStateChange.
 */
package cn.elvimex.voicecall.ui;

import android.content.Context;
import android.view.View;

import cn.elvimex.voicecall.R;
import cn.elvimex.voicecall.common.PhoneUtils;
import cn.elvimex.voicecall.model.ContactEntity;

final class CallClickListener implements android.view.View.OnClickListener {

    final ContactListActivity activity;
    final Context context;
    final ContactEntity contact;

    CallClickListener(ContactListActivity activity, ContactEntity contact, 
    Context context) {
        this.activity = activity;
        this.contact = contact;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        // stopVoice runs only while no result is shown yet.
        if (!activity.resultShown)
            ContactListActivity.stopVoice(activity);
        // The call count goes in as text, built by String.valueOf.
        activity.saveCallRecord(contact.getName(), String.valueOf(contact.getCallCount()));
        PhoneUtils.callNumber(context, contact.getPhoneNum());
        ToastHelper.show(activity, activity.getString(R.string.calling));
        PhoneUtils.vibrate(activity);
        // State 0 is passed only after the call has been started; RefreshClickListener passes 1
        // instead.
        activity.handleStateChange(0);
    }
}
