package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone that hosts the app: starts the app's LAUNCHER activity from the manifest under
 * Robolectric, with the stand-in server (reached through the http.proxyHost/http.proxyPort setting) and the
 * stand-in address book, lets the splash and the first-run guide run, reaches the main screen, prints each
 * screen's activity and visible texts and saves a PNG of each screen to target/screens/.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    int shot = 0;

    @Test
    public void start() throws Exception {
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware");
        StandInServer server = new StandInServer(2, "http://www.server-a.example/voicecall-2.apk");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start()));
        ContactsProviderStandIn.install();
        // 手机连着Wi-Fi
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
            Activity activity = open(launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name));
            for (int i = 0; i < 20 && activity != null; i++) {
                show(activity);
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null && activity.getClass().getSimpleName().equals("WhatsnewActivity")) {
                    // 引导页：翻到最后一页再点按钮，如同用户
                    android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) ((ViewGroup) activity
                            .findViewById(android.R.id.content)).getChildAt(0);
                    for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                        pager.setCurrentItem(page, false);
                        settle(200);
                        show(activity);
                    }
                    View button = pager.getChildAt(pager.getChildCount() - 1).findViewById(
                            activity.getResources().getIdentifier("guide_start", "id", activity.getPackageName()));
                    System.out.println("  [tap] " + ((TextView) button).getText());
                    button.performClick();
                    next = shadowOf(activity).getNextStartedActivity();
                }
                if (next == null)
                    break;
                activity = open(next);
            }
            System.out.println("server: reports " + server.reports() + ", records " + server.records());
        } finally {
            server.stop();
        }
    }

    Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(2500);
        return activity;
    }

    /** Runs the main looper for ms of clock time, while background threads finish. */
    static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    void show(Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getName());
        StringBuilder texts = new StringBuilder();
        View root = activity.getWindow().getDecorView();
        collect(root, texts);
        System.out.print(texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder dialogTexts = new StringBuilder();
            collect(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.print("  [dialog]\n" + dialogTexts);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // 按硬件渲染截屏：每个视图在自己大小的画布上绘制，如同真机
        PixelCopy.request(activity.getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("  [screen] " + file.getPath());
    }

    static void collect(View view, StringBuilder texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
