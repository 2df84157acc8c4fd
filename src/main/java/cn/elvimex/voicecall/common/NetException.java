/*
 * Turns request failures into one checked exception that remembers which kind of failure happened,
 * and describe maps that kind to a string resource for the user. The factories set the kind; only
 * fromStatus stores a status code and only fromMessage carries text that describe may show, while
 * the causes' messages are never shown.
 */
package cn.elvimex.voicecall.common;

import android.content.Context;
import android.text.TextUtils;

import cn.elvimex.voicecall.R;

/**
 * 网络请求异常，describe给出提示给用户的文字
 */
public final class NetException extends Exception {

    // 无网络、服务器状态码、文字消息、其他错误
    private static final int NETWORK = 1, STATUS = 2, MESSAGE = 3, OTHER = 4;

    private final int kind;
    /**
     * Set only by fromStatus; 0 for every other kind.
     */
    private final int status;

    private NetException(int kind, int status, String message, Throwable cause) {
        super(message, cause);
        this.kind = kind;
        this.status = status;
    }

    public static NetException fromIo(Exception e) {
        return new NetException(OTHER, 0, e == null ? null : e.getMessage(), e);
    }

    public static NetException fromNetwork(Exception e) {
        return new NetException(NETWORK, 0, e == null ? null : e.getMessage(), e);
    }

    public static NetException fromException(Exception e) {
        return new NetException(OTHER, 0, e == null ? null : e.getMessage(), e);
    }

    public static NetException fromStatus(int status) {
        // A 404 gives the message "HTTP 404", and describe formats 404 into net_error_status.
        return new NetException(STATUS, status, "HTTP " + status, null);
    }

    public static NetException fromMessage(String message) {
        return new NetException(MESSAGE, 0, message, null);
    }

    public String describe(Context context) {
        switch (kind) {
        case NETWORK:
            return context.getString(R.string.network_not_connected);
        case STATUS:
            return context.getString(R.string.net_error_status, status);
        case MESSAGE:
            // A null or empty message falls through to the generic net_error text, as do OTHER and
            // any unknown kind.
            if (!TextUtils.isEmpty(getMessage()))
                return getMessage();
        }
        return context.getString(R.string.net_error);
    }
}
