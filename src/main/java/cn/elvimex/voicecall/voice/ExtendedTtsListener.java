package cn.elvimex.voicecall.voice;

/**
 * 扩展播放监听类
 */
public interface ExtendedTtsListener extends TtsListener {

}
