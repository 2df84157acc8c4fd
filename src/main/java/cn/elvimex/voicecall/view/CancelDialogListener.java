package cn.elvimex.voicecall.view;

import android.content.Context;
import android.content.DialogInterface;

import cn.elvimex.voicecall.ui.BaseNetActivity;

/**
 * When the dialog is cancelled, this cancels the pending request on the context, which must be a
 * BaseNetActivity or the cast throws ClassCastException.
 */
final class CancelDialogListener implements
        android.content.DialogInterface.OnCancelListener {
    final Context context;

    CancelDialogListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        ((BaseNetActivity) context).cancelRequest();
    }
}
