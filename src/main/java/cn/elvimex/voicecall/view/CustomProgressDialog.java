package cn.elvimex.voicecall.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elvimex.voicecall.R;

/**
 * Progress dialog held as one static instance. create builds a new dialog with its layout, centers
 * it, keeps it open on outside touches and attaches show and cancel listeners, replacing any
 * earlier instance. setMessage then changes the text of whichever dialog create made last.
 */
public class CustomProgressDialog extends Dialog {
    static ImageView loadingImageView;
    /**
     * Calling setMessage before any create finds this null and throws NullPointerException.
     */
    public static CustomProgressDialog instance = null;
    /** 上下文 */
    private Context context = null;

    /**
     * 自定义dialog
     *
     * @param context
     */
    private CustomProgressDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
    }

    /**
     * 创建dialog
     *
     * @param context
     */
    public static CustomProgressDialog create(Context context) {
        instance = new CustomProgressDialog(context);
        instance.setContentView(R.layout.customprogressdialog);
        loadingImageView = (ImageView) instance // dailog的图片
                .findViewById(R.id.loadingImageView);
        instance.setOnShowListener(new DialogShowListener());
        instance.getWindow().getAttributes().gravity = Gravity.CENTER;// 设置位置
        instance.setCanceledOnTouchOutside(false);// 触摸屏幕不消失，
        // Cancelling casts this context to BaseNetActivity, so a dialog that can be cancelled
        // needs such an activity as its context.
        instance.setOnCancelListener(new CancelDialogListener(context));
        return instance;
    }

    /**
     * 设置文字
     *
     * @param strMessage
     * @return
     */
    public static CustomProgressDialog setMessage(String strMessage) {
        TextView tvMsg = (TextView) instance
                .findViewById(R.id.id_tv_loadingmsg);
        // If the layout has no such text view, the message simply stays unchanged.
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
        return instance;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (instance == null) {
            return;
        }
    }

}
