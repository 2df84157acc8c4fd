// Stand-in for the speech recognition SDK's NoProGuard: the marker of classes kept by name.
package com.baidu.android.speech.asr;

public interface NoProGuard {
}
