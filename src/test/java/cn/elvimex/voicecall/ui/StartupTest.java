package cn.elvimex.voicecall.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import cn.elvimex.voicecall.R;
import standin.ContactsProviderStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContactsProviderStandIn.install();
    }

    Intent afterSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsGuideWhoseButtonOpensMainScreen() {
        // 目标版本24起，系统拒绝其他应用可写的配置文件
        app.getApplicationInfo().targetSdkVersion = 24;
        Intent guide = afterSplash();
        assertEquals(WhatsnewActivity.class.getName(), guide.getComponent().getClassName());
        assertFalse(app.getSharedPreferences("voicecall", 0).getBoolean("showNavi", true));
        assertNotNull(app.getSharedPreferences("voicecall", 0).getString("initTime", null));

        Activity whatsnew = Robolectric.buildActivity(WhatsnewActivity.class, guide).setup().get();
        ViewPager pager = (ViewPager) whatsnew.findViewById(R.id.guide_pager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        int[] art = { R.drawable.guide_main_1_new, R.drawable.guide_main_2_new, R.drawable.guide_main_3_new };
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView image = (ImageView) pager.getChildAt(i).findViewById(R.id.guide_image);
            assertTrue(contains(art, shadowOf(image.getDrawable()).getCreatedFromResId()));
        }
        pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.guide_start).performClick();
        assertEquals(ContactListActivity.class.getName(),
                shadowOf(whatsnew).getNextStartedActivity().getComponent().getClassName());
        assertTrue(whatsnew.isFinishing());
    }

    static boolean contains(int[] values, int value) {
        for (int v : values)
            if (v == value)
                return true;
        return false;
    }

    @Test
    public void laterRunOpensMainScreen() {
        app.getSharedPreferences("voicecall", 0).edit().putBoolean("showNavi", false).commit();
        assertEquals(ContactListActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    AlertDialog shortcutOffer() {
        Robolectric.buildActivity(ContactListActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.shortcut_title), shadowOf(dialog).getTitle());
        return dialog;
    }

    @Test
    public void acceptingShortcutOfferInstallsItOnce() {
        shortcutOffer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcast.getAction());
        assertEquals(app.getString(R.string.app_name), broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(1, app.getSharedPreferences("startup", 0).getInt("count", 0));

        ShadowAlertDialog.reset();
        Robolectric.buildActivity(ContactListActivity.class).setup();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again == null || !app.getString(R.string.shortcut_title).equals(shadowOf(again).getTitle()));
    }

    @Test
    public void decliningShortcutOfferOnlyCounts() {
        shortcutOffer().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        assertEquals(1, app.getSharedPreferences("startup", 0).getInt("count", 0));
    }
}
