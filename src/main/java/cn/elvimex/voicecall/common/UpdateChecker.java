/*
 * Parses the update server's reply and decides whether to tell the UI about a newer build. The
 * reply is split on '&' into key=value pairs, the version is compared with this package's
 * versionCode, and the outcome is posted to the handler, so the calling thread never touches
 * views.
 */
package cn.elvimex.voicecall.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import cn.elvimex.voicecall.log.AppLog;

/**
 * 版本更新检查。服务端应答格式: version=最新版本号&url=下载地址
 */
public final class UpdateChecker {

    private static final String TAG = "UpdateChecker";

    /**
     * 在请求线程中运行，只通过handler通知界面：18 有新版本(obj为下载地址)，19 已是最新版本
     */
    public static void handleServerReply(Context context, Handler handler, String reply, boolean manual) {
        int latest = -1;
        String url = null;
        if (reply != null) {
            for (String pair : reply.trim().split("&")) {
                int index = pair.indexOf('=');
                // Pairs without '=' are skipped; only the first '=' splits, so a value may itself
                // contain '='.
                if (index < 0)
                    continue;
                String key = pair.substring(0, index).trim();
                String value = pair.substring(index + 1).trim();
                if (key.equals("version")) {
                    try {
                        latest = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        // A version that does not parse stays -1 and can never count as newer.
                        latest = -1;
                    }
                } else if (key.equals("url")) {
                    url = value;
                }
            }
        }
        int current;
        try {
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, no version counts as newer.
            current = Integer.MAX_VALUE;
        }
        AppLog.info(TAG, "current: " + current + " latest: " + latest);
        // For "version=12&url=u" with current 10, message 18 carries "u"; a missing or empty url
        // suppresses it.
        if (latest > current && url != null && url.length() > 0) {
            handler.obtainMessage(18, url).sendToTarget();
        } else if (manual) {
            handler.obtainMessage(19).sendToTarget();
        }
    }
}
