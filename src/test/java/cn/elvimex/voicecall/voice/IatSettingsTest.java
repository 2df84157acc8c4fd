package cn.elvimex.voicecall.voice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.speech.RecognizerIntent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import cn.elvimex.voicecall.R;

@RunWith(RobolectricTestRunner.class)
public class IatSettingsTest {
    @Test
    public void vadFieldsPersistAndReachTheOnlineIntent() {
        IatSettings screen = Robolectric.buildActivity(IatSettings.class).setup().get();
        String[][] edits = { { "iat_vadbos_preference", "3000" }, { "iat_vadeos_preference", "1500" } };
        for (int i = 0; i < 2; i++) {
            EditTextPreference field = (EditTextPreference) screen.findPreference(edits[i][0]);
            screen.getPreferenceScreen().onItemClick(null, null, i, 0);
            field.getEditText().setText("12a");
            TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
            assertEquals("请输入0到10000之间的整数（毫秒）", "" + toast.getText());
            field.getEditText().setText(edits[i][1]);
            assertEquals(edits[i][1], field.getSummary());
            ((AlertDialog) field.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(edits[i][1],
                    screen.getSharedPreferences("com.iflytek.setting", 0).getString(edits[i][0], null));
        }
        new OnlineEngine(new RecordingCallback(), new Handler(Looper.getMainLooper())).startRecognition();
        Intent intent = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent();
        assertEquals(3000L, intent.getLongExtra(OnlineEngine.EXTRA_VAD_BOS, 0));
        assertEquals(1500L, intent.getLongExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 0));
    }
}
