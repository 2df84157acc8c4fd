package cn.elvimex.voicecall.view;

/**
 * Callbacks through which VoiceView reports recording start, end, locking and sending, in the
 * order its touch handling fires them.
 */
public interface RecordListener {

    public void onRecordingStateChanged(boolean recording);

    public void onRecordingLocked(boolean locked);

    public void onRecordingSent(boolean isSent);

    public void onRecordStart();

    public void onRecordEnd();

    public void onRecordPrepare();
    
    public void onRecordStarted();
}
