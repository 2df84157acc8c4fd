/*
 * Starts the loading image's frame animation once the progress dialog is on screen, using
 * CustomProgressDialog's shared static image view; it does nothing when there is no view or its
 * drawable is not an AnimationDrawable.
 */
package cn.elvimex.voicecall.view;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

/**
 * 对话框显示时启动加载图片的动画
 */
final class DialogShowListener implements DialogInterface.OnShowListener {

    @Override
    public final void onShow(DialogInterface dialog) {
        if (CustomProgressDialog.loadingImageView == null)
            return;
        Drawable drawable = CustomProgressDialog.loadingImageView.getDrawable();
        if (drawable instanceof AnimationDrawable)
            ((AnimationDrawable) drawable).start();
    }
}
