/*
 * Receives the local recognizer's callbacks for one AsrEngine and turns them into engine state
 * codes and VoiceInputCallback calls. State becomes 0 when ready, 1 when speech begins, 2 when it
 * ends, 4 when results arrive and 3 on error. Final results are normalized, stripped of spaces and
 * stored in the engine's results list before that list is handed to the callback.
 */
package cn.elvimex.voicecall.voice;

import android.os.Bundle;

import com.baidu.android.speech.asr.IRecognitionListener;
import com.baidu.android.speech.asr.RecognitionResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.elvimex.voicecall.common.StringUtils;
import cn.elvimex.voicecall.log.AppLog;

final class AsrResultListener implements IRecognitionListener {
    final AsrEngine engine;

    AsrResultListener(AsrEngine asrEngine) {
        this.engine = asrEngine;
    }

    @Override
    public final void onPartialResults(List list) {
        if (list != null && list.size() > 0) {
            String allResults = "";
            // Each result is rendered as 'score:S, cmdId:C, slot:..., result:R.' plus a newline,
            // with the slot part present only when slot data exists.
            for (int i = 0; i < list.size(); ++i) {
                allResults = allResults + "score:"
                        + ((RecognitionResult) list.get(i)).confidenceScore + ", ";
                allResults = allResults + "cmdId:"
                        + ((RecognitionResult) list.get(i)).cmdId + ", ";
                if (((RecognitionResult) list.get(i)).slotDatas != null) {
                    String slot = "";
                    for (int j = 0; j < ((RecognitionResult) list.get(i)).slotDatas.size(); ++j) {
                        slot = slot + ((RecognitionResult) list.get(i)).slotDatas.get(j)
                                + "-";
                    }
                    // Slots are joined with '-' and the trailing one is cut, e.g. slots A and B
                    // give 'A-B-' and then 'A-B'. No slots leave an empty string.
                    if (slot.length() > 0) {
                        slot = slot.substring(0, slot.length() - 1);
                    }
                    allResults = allResults + "slot:" + slot + ", ";
                }
                allResults = allResults + "result:"
                        + ((RecognitionResult) list.get(i)).originalResult + ".\n";
            }
        }
    }

    @Override
    public final void onResults(List list) {
        if (list != null && list.size() > 0) {
            this.engine.state = 4;
            // The same list object is reused across results, so a list the callback kept from an
            // earlier call is cleared and refilled here.
            if (engine.results != null) {
                engine.results.clear();
            } else {
                engine.results = new ArrayList();
            }
            AppLog.debug("百度结果：", "cmdId :" + ((RecognitionResult) list.get(0)).cmdId);

            // With cmdId 101 only the top candidate is kept, even if several came back, and it is
            // also trimmed. Any other cmdId keeps every candidate in order.
            if (((RecognitionResult) list.get(0)).cmdId == 101) {
                String result = StringUtils.normalize(
                        ((RecognitionResult) list.get(0)).originalResult).replace(" ", "");
                engine.results.add(result.trim());
                AppLog.debug("百度结果：", "get(0) = " + result);
            } else {
                for (int i = 0; i < list.size(); ++i) {
                    String result = StringUtils.normalize(
                            ((RecognitionResult) list.get(i)).originalResult).replace(" ", "");
                    engine.results.add(result);
                    AppLog.debug("百度结果：", "get(" + i + ") = " + result);
                }
            }
            // Engine type 0 is passed for this engine.
            engine.callback.showResults(engine.results, 0);
        }
    }

    @Override
    public final void onVoiceLevelChanged(int level) {
        AppLog.verbose(AsrEngine.TAG, "baidu:onVoiceLevelChanged level: " + level + ",time:"
                + new Date().toLocaleString());
        engine.callback.setVoiceLevel(level);
    }

    @Override
    public final void onBeginningOfSpeech() {
        engine.state = 1;
    }

    @Override
    public final void onEndOfSpeech() {
        AppLog.debug(AsrEngine.TAG, "baidu:RecognizerEndosSpeech");
        // The callback hears of the end of speech before state becomes 2, so if it reads the state
        // it still sees the earlier value.
        engine.callback.onSpeechEnd();
        engine.state = 2;
    }

    @Override
    public final void onError(int errorCode) {
        // The callback is told of every error code, including codes the switch below does not log.
        engine.callback.showError("baidueError:" + errorCode, 0);
        AppLog.debug(AsrEngine.TAG, "baidu:errorCode:" + errorCode);
        switch (errorCode) {
        case 1:
            AppLog.debug(AsrEngine.TAG, "baidu:errorCode:" + errorCode + ",语音输入流异常");
            break;
        case 2:
            AppLog.debug(AsrEngine.TAG, "baidu:errorCode:" + errorCode + ",授权不合法");
            break;
        case 3:
            AppLog.debug(AsrEngine.TAG, "baidu:errorCode:" + errorCode + ",没有找到匹配的识别结果");
            break;
        case 4:
            AppLog.debug(AsrEngine.TAG, "baidu:errorCode:" + errorCode + ",识别引擎繁忙");
            break;
        case 5:
            AppLog.debug(AsrEngine.TAG, "baidu:errorCode:" + errorCode + ",客户端异常");
            break;
        case 6:
            AppLog.debug(AsrEngine.TAG, "baidu:errorCode:" + errorCode + ",下载安全验证文件失败，需要打开网络");
            break;
        case 7:
            AppLog.debug(AsrEngine.TAG, "baidu:errorCode:" + errorCode + ",没有检测到语音");
        }
        // State 3 is set after the callback, whatever the code.
        engine.state = 3;
    }

    @Override
    public final void onReadyForSpeech(Bundle bundle) {
        engine.state = 0;
    }
}
