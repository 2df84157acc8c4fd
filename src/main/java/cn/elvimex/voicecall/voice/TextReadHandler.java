/*
 * Handler kept by a TextReadManager for delayed runnables; it overrides no message handling.
 */
package cn.elvimex.voicecall.voice;

import android.os.Handler;

final class TextReadHandler extends Handler {
    final TextReadManager  owner;

    TextReadHandler(TextReadManager owner) {
        this.owner = owner;
    }
}
