package cn.elvimex.voicecall.voice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import cn.elvimex.voicecall.log.AppLog;

/**
 * 文本朗读调度器;
 * 用来调度TTS引擎
 * 内部维护当前的ReadTask
 */
public final class TextReadManager implements ExtendedTtsListener {
    private Handler handler = new TextReadHandler(this);
    private SharedPreferences preferences;
    private ReadTask currentTask;
    Context context;
    TtsEngine ttsEngine;
    /**
     * Set when a read task runs or speech starts. Cleared by every finishing callback, by
     * clearBusy and by stopPlayText.
     */
    boolean busy = false;
    
    public TextReadManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        AppLog.info("tts.TextReadManager", "register broadcast in constructor");
    }
    
    public final void stopPlayText() {
        AppLog.verbose("tts.TextReadManager.stopPlayText", "currentReadTask: " + currentTask);
        
        // Pauses the engine and drops a read that is still waiting to run; the listener is not
        // told. With currentTask cleared, later engine callbacks reach no listener.
        try {
            handler.removeCallbacksAndMessages(null);
            if (ttsEngine != null) {
            	ttsEngine.pause();
            }
            
            currentTask = null;
            busy = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * 调度器安排播报任务
     * @param delay 延迟发出
     * @param task 播报任务
     */
    public final synchronized void scheduleRead(int delay, ReadTask task) {
        // Idle: the task is posted after delay milliseconds, in place of one still waiting. Busy
        // with the same listener: the reading is stopped and nothing new is queued. Busy with
        // another listener: stop, then post the new task.
        if (!busy) {
            handler.removeCallbacksAndMessages(null);
            currentTask = task;
            handler.postDelayed(new ReadTaskRunnable(this, task), delay);
        } else if ((currentTask != null) && (currentTask.getSecond() == task.getSecond())) {
            stopPlayText();
        } else {
            stopPlayText();
            currentTask = task;
            handler.postDelayed(new ReadTaskRunnable(this, task), delay);
        }
    }

    @Override
    public final void onError(String errorMsg) {
        busy = false;
        AppLog.verbose("tts.TextReadManager.onTextReadException", "currentReadObject: " + currentTask);
        
        if ((currentTask != null) && (currentTask.getSecond() != null)) {
            TtsListener listener = (TtsListener) currentTask.getSecond();
            // currentTask is cleared before the listener runs, so a task the listener schedules
            // from this callback is not wiped afterwards.
            currentTask = null;
            listener.onError(errorMsg);
        }
    }
    
    public final void clearBusy() {
        busy = false;
    }

    @Override
    public final void onComplete() {
        busy = false;
        AppLog.verbose("tts.TextReadManager.onTextReadComplete", "currentReadTask: " + currentTask);

        if ((currentTask != null) && (currentTask.getSecond() != null)) {
            TtsListener listener = (TtsListener) currentTask.getSecond();
            currentTask = null;
            listener.onComplete();
            return;
        }
    }

    @Override
    public final void onStart() {
        busy = true;
        AppLog.verbose("tts.TextReadManager.onTextReadStart", "currentReadTask: " + currentTask);
        
        // currentTask stays set here, since the finish, error or cancel event still has to reach
        // its listener.
        if ((currentTask != null) && (currentTask.getSecond() != null)) {
            TtsListener listener = (TtsListener) currentTask.getSecond();
            listener.onStart();
            return;
        }
    }

    @Override
    public final void onCancel() {
        busy = false;
        AppLog.verbose("tts.TextReadManager.onTextReadCanceled", "currentReadTask: " + currentTask);

        if ((currentTask != null) && (currentTask.getSecond() != null)) {
            TtsListener listener = (TtsListener) currentTask.getSecond();
            currentTask = null;
            listener.onCancel();
            return;
        }
    }
}
