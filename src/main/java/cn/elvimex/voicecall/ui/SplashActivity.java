/*
 * Shows the splash layout, then after 1500 ms runs SplashNavigator through a Handler bound to the
 * main looper, because onCreate runs on that thread.
 */
package cn.elvimex.voicecall.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import cn.elvimex.voicecall.R;

/**
 * 启动页：显示片刻后由SplashNavigator决定下一个界面
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        new Handler().postDelayed(new SplashNavigator(this), 1500);
    }
}
