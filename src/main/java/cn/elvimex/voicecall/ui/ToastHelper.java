package cn.elvimex.voicecall.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.elvimex.voicecall.R;

/**
 * Shows a short toast built from the toast_style layout, with the text in its toast_text view and
 * the toast centered vertically.
 */
public final class ToastHelper {

    public static void show(Context context, String text) {
        Toast toast = new Toast(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null parent is passed because the toast itself hosts the inflated view.
        View view = inflater.inflate(R.layout.toast_style, null);
        ((TextView)view.findViewById(R.id.toast_text)).setText(text);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Zero offsets keep the toast exactly at the vertical center.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }
}
