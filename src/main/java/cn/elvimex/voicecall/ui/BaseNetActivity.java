/*
 * Base screen holding a pending-request flag; subclass handlers check it, so replies that arrive
 * after cancelRequest are dropped.
 */
package cn.elvimex.voicecall.ui;

import android.app.Activity;

/**
 * 带网络请求的界面基类：取消进度框后，等待中的请求回复被丢弃
 */
public class BaseNetActivity extends Activity {

    /** Set while a request started from this screen waits for its reply. */
    boolean requestPending = false;

    public void cancelRequest() {
        requestPending = false;
    }
}
