package cn.elvimex.voicecall.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.elvimex.voicecall.R;

public final class ToastHelper {

    /**
     * Shows a short, vertically centred toast using the toast_style layout.
     */
    public static void show(Context context, String s) {
        Toast toast = new Toast(context);
        LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService("layout_inflater");
        View view = layoutinflater.inflate(R.layout.toast_style, null);
        ((TextView)view.findViewById(R.id.toast_text)).setText(s);
        toast.setView(view);
        // Duration 0 is Toast.LENGTH_SHORT. Gravity 16 is Gravity.CENTER_VERTICAL.
        toast.setDuration(0);
        toast.setGravity(16, 0, 0);
        toast.show();
    }
}
